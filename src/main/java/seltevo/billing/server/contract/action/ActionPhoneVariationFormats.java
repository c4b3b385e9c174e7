/*
 * Renders a submitted phone number in each format listed in the "phones.formats" setup value. The
 * variants are returned as numbered attributes phone1 to phoneN, plus countPhone, on a phone
 * element. Nothing is written unless pid is positive and a phone is given.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.PhoneUtils;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.PhoneParamItem;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.PhoneParamValue;
import ru.seltevo.common.Utils;

public class ActionPhoneVariationFormats
    extends ActionBase
{
    @Override
    public void doAction()
        throws Exception
    {
        int pid = getIntParameter( "pid", -1 );

        String insertedPhone = getParameter( "phone", null );

        String formats = setup.get( "phones.formats" );

        if( pid > 0 && insertedPhone != null )
        {
            Element phone = createElement( rootNode, "phone" );

            PhoneParamValue paramValue = new PhoneParamValue();
            PhoneParamItem item = new PhoneParamItem();
            item.setPhone( insertedPhone );
            paramValue.addPhoneItem( item );

            // count numbers the attributes and ends equal to the number of formats processed; it
            // stays 0 when setup has no formats, so countPhone is "0".
            int count = 0;
            if( formats != null )
            {
                String phones;
                for( String format : Utils.toList( formats ) )
                {
                    count++;
                    // The same item is reused on every pass, so its format is overwritten before
                    // each conversion.
                    item.setFormat( format );
                    phones = PhoneUtils.getPhones( paramValue, formats );
                    // A result without "(" gets "-( )" in place of its first hyphen, and then
                    // every hyphen is stripped: "123-45" becomes "123-( )45" and then "123( )45".
                    if( phones.indexOf( "(" ) == -1 )
                        phones = phones.replaceFirst( "-", "-( )" );
                    phone.setAttribute( "phone" + count, phones.replaceAll( "\\-", "" ) );
                }
            }

            phone.setAttribute( "countPhone", String.valueOf( count ) );
        }
    }
}
