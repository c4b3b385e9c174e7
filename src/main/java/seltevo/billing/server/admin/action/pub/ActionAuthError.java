/*
 * Prepares request attributes for the error.jsp page after a failed login: the error id and the
 * user name. When a lockTime Date was set, it also adds the lock's end time as text and the
 * seconds left until then.
 */
package seltevo.billing.server.admin.action.pub;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Outputs authorization error.
 */
public class ActionAuthError
    extends ActionBase
{
    public void doAction() throws SQLException, BGException
    {
        // ограничение на вход после неудачной попытки
        Date lockTime = (Date) request.getAttribute("lockTime");

        // время окончания блокировки
        if (lockTime != null)
        {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

            request.setAttribute("lockTime", sdf.format(lockTime));
            // Integer division truncates, so a lock ending 90,500 ms from now gives "90", and a
            // lock already past gives a negative number.
            request.setAttribute("lockSeconds", String.valueOf((lockTime.getTime() - (new Date()).getTime()) / 1000));
        }

        request.setAttribute("jspPage", "error.jsp");
        request.setAttribute("status", "error");
        request.setAttribute("errorId", (String)request.getAttribute("error"));
        request.setAttribute("userName", (String)request.getAttribute("userName"));
    }
}
