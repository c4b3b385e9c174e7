/*
 * Routes custom API calls under /api: a path whose first segment is 'rest' goes to the REST
 * handler, and any other non-blank path goes to the web-service handler. Both handlers are built
 * once in init() from the servlet context and are shared by every request.
 */
package ru.seltevo.bgbilling.kernel.base.server.servlet;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.server.CommonExecutor;
import ru.seltevo.bgbilling.server.api.CustomApiWsHandler;
import ru.seltevo.bgbilling.server.api.rest.CustomRestApiHandler;
import ru.seltevo.common.SerialUtils;
import ru.seltevo.common.Utils;

@WebServlet(
  name = "customApiExecuter",
  urlPatterns = "/api/*"
)
public class CustomApiExecutor extends CommonExecutor {

    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(CustomApiExecutor.class);

    private CustomApiWsHandler wsHandler = null;
    private CustomRestApiHandler restApiHandler = null;

    @Override
    public void init() throws ServletException {
        try {
            wsHandler = new CustomApiWsHandler(getServletContext());
            restApiHandler = new CustomRestApiHandler(getServletContext());
        } catch (BGException e) {
            // A BGException while building the handlers is logged by its message only, and init()
            // still returns normally.
            logger.error(e.getMessage());
        }
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        doPost(req, resp);
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        if (Utils.notBlankString(req.getPathInfo())) {
            // '/rest/users' splits to ['', 'rest', 'users'], so path[1] is the first segment. A
            // blank or missing path info writes nothing.
            String[] path = req.getPathInfo().split("/");
            if (path.length >= 2 && "rest".equals(path[1])) {
                restApiHandler.handle(req, resp);
            } else {
                wsHandler.handle(req, resp);
            }
        }
    }
}
