/*
 * Loads payment types with the admin module's ListDirectory request and turns each XML item into
 * an IdTitle entry. The module id argument is ignored, and adding or removing values does nothing.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.directory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.directory.tariff.client.DefaultDirectory;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.model.IdTitle;

public class PaymentTypesDirectory extends DefaultDirectory
{
    @Override
    protected void loadDir( int mid )
    {
        Request request = new Request();
        request.setModule( "admin" );
        request.setAction( "ListDirectory" );
        request.setAttribute( "mode", "1" );
        request.setAttribute( "dir", "unedit_contract_payment_types" );

        // A null document adds nothing, so the directory keeps whatever items it already held.
        Document doc = getDoc( request );
        if( doc != null )
        {
            // The XPath runs against the document's root element and picks every item under
            // data/directory.
            for( Element service : XMLUtils.selectElements( doc.getDocumentElement(), "/data/directory/item" ) )
            {
                IdTitle di = new IdTitle();
                di.setTitle( service.getAttribute( "title" ) );
                // The id attribute must be a decimal integer; a missing or non-numeric id makes
                // parseInt throw NumberFormatException, which ends the loop partway, leaving only
                // the earlier items added.
                di.setId( Integer.parseInt( service.getAttribute( "id" ) ) );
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
