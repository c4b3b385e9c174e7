/*
 * Adds a needElement under the response root whose need attribute is 1 or 0. It is 1 for every
 * module except ipn and phone; for those two it is 1 only when log.mode is 2, which is also the
 * value used when the setting is absent.
 */
package seltevo.billing.server.load.action;

import seltevo.billing.server.load.action.base.ActionBase;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;

public class ActionGetNeedLoadMenuItems extends ActionBase
{

    @Override
    public void doAction() throws SQLException, BGException, BGException
    {
        boolean need = true;
        if( "ipn".equals( module ) ){
            need = "2".equals( moduleSetup.get("log.mode","2" ) );
        }else if( "phone".equals( module ) ){
            need = "2".equals( moduleSetup.get("log.mode","2" ) );
        }

        Element needElement = createElement( rootNode, "needElement" );
        needElement.setAttribute("need", need ? "1":"0");
    }
}
