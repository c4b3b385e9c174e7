/*
 * Sends the tariff module's TreesWithModuleList request for a module, with showUsed set to 1, and
 * lists each returned item as an IdTitle entry. Adding and removing values do nothing.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.directory.phone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.directory.tariff.client.DefaultDirectory;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.model.IdTitle;

public class TariffTreeDirectory extends DefaultDirectory
{
    @Override
    protected void loadDir( int mid )
    {
        Request req = new Request();
        req.setModule( "tariff" );
        req.setAction( "TreesWithModuleList" );
        req.setAttribute( "mid", mid );
        req.setAttribute( "showUsed", "1" );
        // A null document skips the loop, so no items are added.
        Document doc = getDoc( req );
        if( doc != null )
        {
            // Here the XPath is evaluated against the Document itself, not against its root
            // element as the payment-types directory does.
            for( Element e : XMLUtils.selectElements( doc, "/data/list/item" ) )
            {
                IdTitle di = new IdTitle();
                di.setTitle( e.getAttribute( "title" ) );
                // The id attribute must parse as an integer; otherwise NumberFormatException stops
                // the load after the items already added.
                di.setId( Integer.parseInt( e.getAttribute( "id" ) ) );
                items.add( di );
            }
        }
    }

    @Override
    public int addValue( String value )
    {
        return -1;
    }

    @Override
    public void removeValue( int code )
    {
    }
}
