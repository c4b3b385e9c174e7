/*
 * Ends the web session by redirecting the client. The target is the session's backUrl when it is
 * non-empty, otherwise the web.exit.redirect setting, falling back to about:blank. The session is
 * only marked with an "invalidate" attribute here, not invalidated directly.
 */
package seltevo.billing.server.contract.action.web;

import seltevo.billing.server.ActionResultContentType;
import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.Utils;

public class ActionExit
    extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        String address = setup.get("web.exit.redirect", "about:blank");
        String sessionAdress = (String)request.getSession().getAttribute("backUrl");

        // A backUrl stored in the session takes precedence over the configured address.
        if (!Utils.isEmptyString(sessionAdress))
            address = sessionAdress;

    	request.getSession().setAttribute("invalidate", "invalidate");

    	try
        {
    	    request.setAttribute("contentType", ActionResultContentType.binary);
            response.sendRedirect(address);
        }
        catch (Exception e)
        {
            // A failed redirect is only printed; the action still returns normally.
            e.printStackTrace();
        }
    }
}
