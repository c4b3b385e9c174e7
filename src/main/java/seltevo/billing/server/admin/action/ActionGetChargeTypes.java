/*
 * Lists charge types from ChargeTypeDao as "el" elements with id and title under a "chargeTypes"
 * node.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.ActionBase;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.ChargeTypeDao;

@Deprecated
public class ActionGetChargeTypes
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException, BGException
    {
        ChargeTypeDao chargeTypeDao = new ChargeTypeDao( con );

        // -1 marks an absent flag and is passed to the DAO as null; any other value is passed
        // through unchanged.
        int flag = getIntParameter( "flag", -1 );

        Element ptNode = createElement( rootNode, "chargeTypes" );
        
        for( ChargeType type : chargeTypeDao.list( (flag != -1) ? flag : null, 0, false ) )
        {
            Element el = createElement( ptNode, "el" );
            el.setAttribute( "id", String.valueOf( type.getId() ) );
            el.setAttribute( "title", type.getTitle() );
        }
    }
}
