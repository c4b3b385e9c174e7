/*
 * Serves subscriber cabinet requests: GET is first offered to redirectByPath and otherwise handled
 * exactly as POST. doPost puts the setup, the response, the context path, the year, an XML root
 * element "data" with status "ok" and the content type onto the request, builds the menu for the
 * session's contract, then finds the action class named by the module and action parameters. An
 * Action subclass runs through init, doAction, commit and freeConnection, while an AbstractAction
 * subclass goes to the shared ActionHandler. Any failure is logged and written to the root node
 * with setErrorStatus. Afterwards the session is ended if an action asked for it, and an
 * uncommitted response is rendered as JSON, XML or a JSP according to the content type read back
 * from the request.
 */
package ru.seltevo.bgbilling.kernel.base.server.servlet;

import seltevo.billing.server.Action;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.admin.web.common.bean.WebMenuItem;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.WebMenuDao;
import ru.seltevo.bgbilling.kernel.base.server.CommonExecutor;
import ru.seltevo.bgbilling.kernel.container.web.action.AbstractAction;
import ru.seltevo.bgbilling.kernel.container.web.action.ActionHandler;
import ru.seltevo.bgbilling.kernel.contract.dashboard.common.bean.DashboardItem;
import ru.seltevo.bgbilling.kernel.contract.dashboard.common.bean.DashboardItemType;
import ru.seltevo.bgbilling.kernel.pc.server.BGPCServlet;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.XMLUtils;

/**
 * The subscriber cabinet at /webexecuter?module=&action=[&operation=]: BGAuthFilter has logged the subscriber in, and
 * the "web." action of the module runs on the contract of the session. The answer is the page
 * /WEB-INF/jspf/content.jsp (ct=jsp, by default), the data of the action as JSON (ct=json) or XML (ct=xml). The
 * request carries the cabinet's menu as "dashboardItems".
 */
@BGPCServlet
@WebServlet(name = "webexecuter", urlPatterns = { "/webexecuter/*" })
public class WebExecuter
    extends CommonExecutor
{
    // One handler per servlet instance, shared by every request this servlet serves that runs an
    // AbstractAction class.
    private final ActionHandler actionHandler = new ActionHandler();

    @Override
    public void init()
    {
        // Fills the inherited setup and servletContext fields that doPost and menu read, so init
        // must run before any request is served.
        setup = Setup.getSetup();
        servletContext = getServletContext();
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        // When redirectByPath returns true the request is finished here and no action runs.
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
        // The context path is taken from the setup key "context.path", with "/bgbilling" passed as
        // the default.
        request.setAttribute("contextPath", setup.get("context.path", "/bgbilling"));
        request.setAttribute("year", new GregorianCalendar().get(Calendar.YEAR));

        // The root element is created before the action runs because Action.init and ActionHandler
        // both receive it and fill it; setErrorStatus later rewrites its status.
        Document doc = XMLUtils.newDocument();
        Element rootNode = XMLUtils.createElement(doc, "data");
        rootNode.setAttribute("status", "ok");
        request.setAttribute("rootNode", rootNode);
        // The content type defaults to "jsp" and may come from the "contentType" or the "ct"
        // parameter. It is also stored as a request attribute so the action can change it before
        // rendering.
        String contentType = getRequestParameters("jsp", request, "contentType", "ct");
        request.setAttribute("contentType", contentType);

        HttpSession session = request.getSession();
        // Null when the session has no "clientid"; the menu and ActionHandler then get contract 0.
        Integer contractId = (Integer)session.getAttribute("clientid");
        request.setAttribute("dashboardItems", menu(contractId != null ? contractId : 0));

        String module = getRequestParameters("contract.dashboard", request, "module");
        String action = getRequestParameters("Dashboard", request, "action");
        // The first letter of the action is upper-cased and "Action" is put in front, so
        // action=balance looks for class ActionBalance under the module's "web." package.
        String className = "Action" + action.substring(0, 1).toUpperCase() + action.substring(1);
        Class<?> actionClass = findAction(module, "web.", className);
        try
        {
            // findAction returns null when no such class exists; the request still renders, but
            // with an error status naming the module and class.
            if(actionClass == null)
            {
                setErrorStatus(request, rootNode, "Action NOT FOUND ! module:" + module + " class: " + className);
            }
            else if(Action.class.isAssignableFrom(actionClass))
            {
                // Each request gets a new instance, made through a public no-argument constructor.
                Action actionInstance = actionClass.asSubclass(Action.class).getConstructor().newInstance();
                try
                {
                    actionInstance.init(setup, rootNode, request, response, servletContext);
                    // commit is reached only if doAction returned normally; an exception skips it
                    // and goes to the catch below.
                    actionInstance.doAction();
                    actionInstance.commit();
                }
                finally
                {
                    // Runs even when init, doAction or commit throws, so the action's connection
                    // is given back before the error is reported.
                    actionInstance.freeConnection();
                }
            }
            else if(AbstractAction.class.isAssignableFrom(actionClass))
            {
                // Passes the content type and the session's contract, or 0 without one. A class
                // that is neither an Action nor an AbstractAction runs nothing, and the root keeps
                // status "ok".
                actionHandler.handle(actionClass.asSubclass(AbstractAction.class), null, setup, contentType, rootNode, request, response,
                    servletContext, contractId != null ? contractId : 0, -1);
            }
        }
        catch(Exception e)
        {
            logger.error(e.getMessage(), e);
            // Reflection and action failures both end here; the error becomes the root's status
            // and the response below is still rendered.
            setErrorStatus(request, rootNode, e.getLocalizedMessage());
        }

        // an action (exit) asks to end the session
        if(session.getAttribute("invalidate") != null)
        {
            // The session is ended after the action has run but before rendering, so the page for
            // this request is still served.
            session.invalidate();
        }
        // An action that wrote the response itself has already committed it; forwarding or writing
        // again would throw.
        if(response.isCommitted())
        {
            return;
        }

        // Read again because the action may have changed it. If the attribute was removed,
        // String.valueOf gives "null", which matches no branch, so nothing is written.
        contentType = String.valueOf(request.getAttribute("contentType"));
        try
        {
            if("json".equals(contentType))
            {
                // LinkedHashMap keeps "status" first and "message" second in the JSON; putAll lets
                // an action's dataMap override both keys.
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("status", rootNode.getAttribute("status"));
                if(rootNode.hasAttribute("errcode"))
                {
                    // The message is the root's whole text content and is sent only when
                    // setErrorStatus has set "errcode".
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
                // getAttribute gives an empty string when the root has no "xslt" attribute.
                sendXmlWithXSLTInstuction(request, response, doc, rootNode.getAttribute("xslt"));
            }
            else if("jsp".equals(contentType))
            {
                String page = (String)request.getAttribute("page");
                // An action may name another JSP under /WEB-INF/jspf/ through the "page"
                // attribute; otherwise content.jsp is used.
                request.getRequestDispatcher("/WEB-INF/jspf/" + (page != null ? page : "content.jsp")).forward(request, response);
            }
        }
        catch(Exception e)
        {
            // Rendering errors are only logged; nothing more is sent to the client.
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * The web menu of the contract, else the default one, as dashboard items: a group is a folder, an item of type
     * "link" a link to its url, any other item the page of its module and action.
     */
    private List<DashboardItem> menu(int contractId)
    {
        // On any database or parse error the caught exception leaves this list empty, so the page
        // renders with no menu.
        List<DashboardItem> items = new ArrayList<>();
        // try-with-resources closes the DAO first and then returns the connection to the pool.
        try(Connection con = setup.getDBSlaveConnectionFromPool(); WebMenuDao webMenuDao = new WebMenuDao(con))
        {
            int id = webMenuDao.getWebMenuIdForContract(contractId);
            for(WebMenuItem webMenu : webMenuDao.list())
            {
                // Only a negative id, meaning the contract has no menu of its own, is replaced,
                // and only by the first default menu in the list: with no own menu (-1) and menus
                // 3 (plain) and 5 (default), id becomes 5.
                if(id < 0 && webMenu.isDefault())
                {
                    id = webMenu.getId();
                }
            }
            String data = webMenuDao.getData(id);
            // Null or blank menu data gives an empty menu rather than a parse error.
            if(data != null && !data.isBlank())
            {
                addItems(XMLUtils.parseDocument(data).getDocumentElement(), items);
            }
        }
        catch(Exception e)
        {
            logger.error(e.getMessage(), e);
        }
        return items;
    }

    // Walks every child element of parent, whatever its name, in document order; each becomes one
    // item, and "group" elements recurse into their own children.
    private static void addItems(Element parent, List<DashboardItem> items)
    {
        for(Element element : XMLUtils.selectElements(parent, "*"))
        {
            DashboardItem item = new DashboardItem();
            item.setKey(element.getAttribute("key"));
            item.setTitle(element.getAttribute("title"));
            item.setIcon(element.getAttribute("icon"));
            item.setDescription(element.getAttribute("description"));
            // The element name is checked before the "type" attribute, so a group marked
            // type="link" is still a folder.
            if("group".equals(element.getNodeName()))
            {
                item.setItemType(DashboardItemType.FOLDER);
                addItems(element, item.getSubItems());
            }
            else if("link".equals(element.getAttribute("type")))
            {
                item.setItemType(DashboardItemType.LINK);
                item.setAction(element.getAttribute("url"));
            }
            else
            {
                item.setItemType(DashboardItemType.PAGE);
                // Missing attributes come out empty from getAttribute: <item moduleName="contract"
                // action="balance" moduleId="1"/> gives
                // "webexecuter?module=contract&action=balance&mid=1".
                item.setAction("webexecuter?module=" + element.getAttribute("moduleName") + "&action=" + element.getAttribute("action") + "&mid="
                    + element.getAttribute("moduleId"));
            }
            items.add(item);
        }
    }
}
