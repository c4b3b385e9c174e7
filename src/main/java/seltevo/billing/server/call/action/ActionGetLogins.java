/*
 * Returns the contract's logins for an optional date range. It reads datefrom and dateto and lets
 * LoginManager fill a logins element. The manager gets the contract id cid and the two dates,
 * which are passed on as read.
 */
package seltevo.billing.server.call.action;

import seltevo.billing.server.ActionConType;
import seltevo.billing.server.call.action.base.ActionBase;
import seltevo.billing.server.call.bean.LoginManager;

import java.sql.SQLException;
import java.util.Date;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Просмотр логинов контракта
 * входные параметры - mid, cid, datefrom, dateto
 * выходные параметры - элемент logins со списком логинов
 */
@ActionConType(ActionConType.MODE_SLAVE)
public class ActionGetLogins extends ActionBase
{
    public void doAction() throws SQLException, BGException
    {

        Date dateFrom = getDateParameter("datefrom");

        Date dateTo = getDateParameter("dateto");

        LoginManager loginManager = getLoginManager();
        Element logins = createElement(rootNode, "logins");

        // The manager writes the login list directly into the logins element created above.
        loginManager.loginsList(logins, cid, dateFrom, dateTo);

    }
}
