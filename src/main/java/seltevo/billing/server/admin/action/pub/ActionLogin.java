/*
 * When the request has no contentType parameter, marks the response to render login.jsp as a JSP
 * and passes the web.show.mobile.link setting, which is false if unset. Otherwise it leaves the
 * request untouched.
 */
package seltevo.billing.server.admin.action.pub;

import seltevo.billing.server.ActionResultContentType;
import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;

public class ActionLogin
        extends ActionBase {
    public void doAction() throws SQLException, BGException {
        if (request.getParameter("contentType") == null) {
            request.setAttribute("contentType", ActionResultContentType.jsp.getType());
            request.setAttribute("showMobileLink", setup.getBoolean("web.show.mobile.link", false));
            request.setAttribute("page", "login.jsp");
        }
    }
}
