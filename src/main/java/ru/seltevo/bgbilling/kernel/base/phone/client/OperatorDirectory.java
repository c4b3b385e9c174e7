/*
 * Read-only directory of telecom operators, filled from the server by sending a base.phone
 * "Operator" request for the given module id. Each returned item element becomes an IdTitle built
 * from its id and title attributes. Adding and removing values are no-ops, so the list can change
 * only by reloading it.
 */
package ru.seltevo.bgbilling.kernel.base.phone.client;


import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.directory.tariff.client.DefaultDirectory;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.model.IdTitle;

/**
 * Справочник операторов связи.
 */
public class OperatorDirectory extends DefaultDirectory
{
	@Override
	protected void loadDir( int mid )
	{
		Request req = new Request();
		req.setModule( "base.phone" );
		req.setAction( "Operator" );
		req.setAttribute( "mid", mid );
		
		Document doc = getDoc( req );
		if( doc != null )
		{
			// Only result elements in the common.seltevo.ru namespace are read; a missing result
			// leaves the directory empty.
			Iterable<Element> elements = XMLUtils.selectElements( doc, "/data/*[namespace-uri()='http://common.seltevo.ru' and local-name()='result']/data/item" );
			for ( Element e : elements )
			{
				IdTitle di = new IdTitle();
		
				di.setTitle( e.getAttribute( "title" ) );
				// An absent id attribute yields an empty string from getAttribute, which makes
				// Integer.parseInt throw NumberFormatException.
				di.setId( Integer.parseInt( e.getAttribute( "id" ) ) );
				
				items.add( di );
			}
		}
	}
	
	@Override
    public int addValue( String value )
    {
		// Nothing is inserted, and -1 is returned in place of a new code.
		return -1;
    }

	@Override
    public void removeValue( int code )
    {
    }
}
