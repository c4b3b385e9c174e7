/*
 * Action in the contract web area whose only effect is to reset the web request counter for cid.
 * The reset happens only when the request attribute is exactly Boolean.TRUE; the string "true" or
 * any other value does nothing.
 */
package seltevo.billing.server.contract.action.web;

import seltevo.billing.server.WebRequestCounter;
import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Обнуляет счётчик веб-запросов договора, если в запросе установлен атрибут ResetLimit.
 */
@Deprecated
public class ActionResetLimit extends ActionBase{

    @Override
    public void doAction() throws SQLException, BGException {
        // Calling equals on the constant tolerates a missing, null attribute.
        if( Boolean.TRUE.equals( request.getAttribute( "ResetLimit")) ){
            WebRequestCounter requestCounter = new WebRequestCounter(setup);
            requestCounter.zeroRuestCount(cid);
        }
    }
}
