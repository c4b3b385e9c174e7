package ru.seltevo.bgbilling.kernel.base.server.servlet;

import seltevo.billing.server.Action;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.base.server.CommonExecutor;
import ru.seltevo.bgbilling.kernel.container.web.action.AbstractAction;
import ru.seltevo.bgbilling.kernel.container.web.action.ActionHandler;
import ru.seltevo.bgbilling.kernel.pc.server.BGPCServlet;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.XMLUtils;

/**
 * The subscriber cabinet at /webexecuter?module=&action=[&operation=]: BGAuthFilter has logged the subscriber in, and
 * the "web." action of the module runs on the contract of the session. The answer is the page
 * /WEB-INF/jspf/content.jsp (ct=jsp, by default), the data of the action as JSON (ct=json) or XML (ct=xml).
 */
@BGPCServlet
@WebServlet(name = "webexecuter", urlPatterns = { "/webexecuter/*" })
public class WebExecuter
    extends CommonExecutor
{
    private final ActionHandler actionHandler = new ActionHandler();

    @Override
    public void init()
    {
        setup = Setup.getSetup();
        servletContext = getServletContext();
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        if(redirectByPath(request, response))
        {
            return;
        }
        doPost(request, response);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        request.setAttribute("setup", setup);
        request.setAttribute("response", response);
        request.setAttribute("contextPath", setup.get("context.path", "/bgbilling"));
        request.setAttribute("year", new GregorianCalendar().get(Calendar.YEAR));

        Document doc = XMLUtils.newDocument();
        Element rootNode = XMLUtils.createElement(doc, "data");
        rootNode.setAttribute("status", "ok");
        request.setAttribute("rootNode", rootNode);
        String contentType = getRequestParameters("jsp", request, "contentType", "ct");
        request.setAttribute("contentType", contentType);

        HttpSession session = request.getSession();
        Integer contractId = (Integer)session.getAttribute("clientid");

        String module = getRequestParameters("contract.dashboard", request, "module");
        String action = getRequestParameters("Dashboard", request, "action");
        String className = "Action" + action.substring(0, 1).toUpperCase() + action.substring(1);
        Class<?> actionClass = findAction(module, "web.", className);
        try
        {
            if(actionClass == null)
            {
                setErrorStatus(request, rootNode, "Action NOT FOUND ! module:" + module + " class: " + className);
            }
            else if(Action.class.isAssignableFrom(actionClass))
            {
                Action actionInstance = actionClass.asSubclass(Action.class).getConstructor().newInstance();
                try
                {
                    actionInstance.init(setup, rootNode, request, response, servletContext);
                    actionInstance.doAction();
                    actionInstance.commit();
                }
                finally
                {
                    actionInstance.freeConnection();
                }
            }
            else if(AbstractAction.class.isAssignableFrom(actionClass))
            {
                actionHandler.handle(actionClass.asSubclass(AbstractAction.class), null, setup, contentType, rootNode, request, response,
                    servletContext, contractId != null ? contractId : 0, -1);
            }
        }
        catch(Exception e)
        {
            logger.error(e.getMessage(), e);
            setErrorStatus(request, rootNode, e.getLocalizedMessage());
        }

        // an action (exit) asks to end the session
        if(session.getAttribute("invalidate") != null)
        {
            session.invalidate();
        }
        if(response.isCommitted())
        {
            return;
        }

        contentType = String.valueOf(request.getAttribute("contentType"));
        try
        {
            if("json".equals(contentType))
            {
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("status", rootNode.getAttribute("status"));
                if(rootNode.hasAttribute("errcode"))
                {
                    data.put("message", rootNode.getTextContent());
                }
                Map<String, Object> dataMap = (Map<String, Object>)request.getAttribute("dataMap");
                if(dataMap != null)
                {
                    data.putAll(dataMap);
                }
                response.setContentType("application/json; charset=UTF-8");
                response.getWriter().print(new JSONObject(data));
            }
            else if("xml".equals(contentType))
            {
                sendXmlWithXSLTInstuction(request, response, doc, rootNode.getAttribute("xslt"));
            }
            else if("jsp".equals(contentType))
            {
                String page = (String)request.getAttribute("page");
                request.getRequestDispatcher("/WEB-INF/jspf/" + (page != null ? page : "content.jsp")).forward(request, response);
            }
        }
        catch(Exception e)
        {
            logger.error(e.getMessage(), e);
        }
    }
}
