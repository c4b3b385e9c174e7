/*
 * Serves the public entry point of the billing web interface. A GET is first checked for a path
 * redirect and two shortcut parameters, then handled like a POST. doPost puts the settings,
 * response, context path and year into request attributes, builds a DOM whose "data" root starts
 * with status ok, and hands it to doModule. doModule looks up an action class from the module and
 * action parameters under the "pub." prefix and runs it. The action may change the contentType,
 * page or xslt values, and only after it returns does doPost pick the output: XML, a JSP forward,
 * JSON or XSLT-rendered HTML.
 */
package ru.seltevo.bgbilling.kernel.base.server.servlet;

import seltevo.billing.server.Action;
import seltevo.billing.server.ActionResultContentType;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.dom.DOMSource;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.base.server.CommonExecutor;
import ru.seltevo.bgbilling.kernel.container.web.action.AbstractAction;
import ru.seltevo.bgbilling.kernel.container.web.action.ActionHandler;
import ru.seltevo.bgbilling.kernel.pc.server.BGPCServlet;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * setup and servletContext are not declared here and come from the superclass; init fills them
 * once, and every request then reads the same values.
 */
@BGPCServlet
@WebServlet(name = "pubexecuter", urlPatterns = { "/pubexecuter/*" })
public class PublicExecuter extends CommonExecutor
{
    // The container calls init before any request, so doPost and doModule can rely on both fields
    // being set.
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
        String l = request.getParameter( "l" );
        // A path redirect takes priority over the l shortcuts below, so a request that matches
        // both follows the path rule.
        if( redirectByPath( request, response ) ){
            return;
        }

        // The short l values only rewrite to the long query; for example ?l=DoTransaction
        // redirects to action=DoTransaction in module contract.function, which comes back as a new
        // GET without l and reaches doPost.
        if( "DoTransaction".equals( l ) ){
            response.sendRedirect( "pubexecuter?action=DoTransaction&module=contract.function" );
            return;
        }

        if( "AccessRestore".equals( l ) ){
            response.sendRedirect( "pubexecuter?action=AccessRestore&module=contract.function" );
            return;
        }
        // Any other GET, including one with an unrecognised l value, is processed exactly like a
        // POST.
        doPost( request, response );
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // These attributes are visible to the action and to any forwarded JSP; the context path
        // falls back to /bgbilling when the setting is absent.
        request.setAttribute("setup", setup);
        request.setAttribute("response", response);
        request.setAttribute("contextPath", setup.get("context.path", "/bgbilling"));
        request.setAttribute("year", new GregorianCalendar().get(Calendar.YEAR));

        rememberBackUrl( request );

        try {
            // A new namespace-aware document is built for every request. The action reaches its
            // root both through the doModule argument and through the rootNode attribute.
            DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
            dFactory.setNamespaceAware( true );
            DocumentBuilder docBuilder = dFactory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();
            Element rootNode = doc.createElement("data");
            rootNode.setAttribute("status", "ok");
            rootNode.setAttribute("contextPath", setup.get("context.path", "/bgbilling"));
            doc.appendChild(rootNode);
            request.setAttribute("rootNode", rootNode);
            // The content type is stored as an attribute and read back after doModule, so a value
            // set by the action wins over the request parameter.
            String contentType = getRequestParameters(ActionResultContentType.jsp.toString(), request, "contentType", "ct");
            request.setAttribute("contentType", contentType);
            doModule(request, response, rootNode);
            contentType = ((String) request.getAttribute("contentType"));

            // A debug parameter with any value, even an empty one, prints the whole document to
            // standard output after the action has filled it.
            if (request.getParameter("debug") != null) {
                System.out.println(XMLUtils.serializeToString(doc, false));
            }

            if ("xml".equals(contentType)) {
                // The stylesheet name comes from the root's xslt attribute, which only the action
                // can set.
                sendXmlWithXSLTInstuction(request, response, doc, rootNode.getAttribute("xslt"));
            } else if ("jsp".equals(contentType)) {
                // An action can pick a page under /WEB-INF/jspf/ through the page attribute; when
                // it sets none, pubcontent.jsp is used.
                String page = (String) request.getAttribute("page");
                request.getRequestDispatcher("/WEB-INF/jspf/" + (page != null ? page : "pubcontent.jsp")).forward(request, response);
            } else if ("json".equals(contentType)) {
                try {
                    response.setContentType("application/json; charset=UTF-8");
                    // A JSONObject stored under "json", else the data of the action; any failure
                    // here is only logged.
                    Object json = request.getAttribute("json");
                    response.getWriter().print(json != null ? json : new JSONObject((Map<?, ?>) request.getAttribute("dataMap")));
                } catch (Exception ex) {
                    logger.error(ex);
                }
            } else if ("html".equals(contentType)) {
                String xslt = rootNode.getAttribute("xslt");
                // The html output needs a stylesheet name. Without one, a fixed error page is
                // written and the writer is closed in finally, so nothing more can be appended.
                if (Utils.isEmptyString(xslt)){
                    PrintWriter out = response.getWriter();
                    try {
                        out.write("<html>Error: XSLT file - not specified.</html>");
                    } finally {
                        out.flush();
                        out.close();
                    }
                } else {
                    // The year is added to the document only on this path, so the stylesheet can
                    // read it; the JSP path gets it from the year request attribute instead.
                    rootNode.setAttribute("year", String.valueOf(new GregorianCalendar().get(Calendar.YEAR)));
                    xslManager.transformToResponse(response, xslt, new DOMSource(doc), null, "text/html", null, false);
                }
            }
        } catch (Exception e) {
            // Errors from building the document, running the action or rendering all end here and
            // are only logged. A content type outside the four handled names writes no body at
            // all.
            logger.error(e.getMessage(), e);
        }
    }

    // Runs the requested class under one of two contracts. Action objects are created by
    // reflection and driven through init, doAction, commit and freeConnection, while
    // AbstractAction subclasses are passed to ActionHandler.
    protected void doModule(HttpServletRequest request, final HttpServletResponse response, Element rootNode) throws Exception {
        String action = request.getParameter("action");
        // A missing or empty action defaults to Navigation.
        if (Utils.isEmptyString(action)) {
            action = "Navigation";
        }
        String module = request.getParameter("module");
        // A missing module marks the root as an error and adds the text module=null, yet
        // processing goes on with admin.navigation, so a page is still produced.
        if (module == null) {
            module = "admin.navigation";
            rootNode.setAttribute("status", "error");
            rootNode.appendChild(rootNode.getOwnerDocument().createTextNode("module=null"));
        }

        // For example, action=doTransaction gives ActionDoTransaction. The substring calls cannot
        // fail on an empty value because of the default above.
        String className = "Action" + action.substring(0, 1).toUpperCase() + action.substring(1);

        Class<?> actionClazz = this.findAction(module, "pub.", className);
        Action actionInstance = null;
        if( actionClazz == null ){
            // When no class is found, only the jspPage attribute is set to the error include; the
            // root status stays ok.
            request.setAttribute( "jspPage", "include/error.jsp" );
        } else if( Action.class.isAssignableFrom(actionClazz)){
            try{
                // The class needs a public no-argument constructor. A reflection failure falls to
                // the outer catch, which logs it and sets the error status.
                actionInstance = actionClazz.asSubclass(Action.class).getConstructor().newInstance();
                if( actionInstance != null ){
                    try{
                        // init must supply settings, root, request, response and context before
                        // doAction. commit runs only if doAction returns normally; an exception
                        // skips commit and records its message as the error status.
                        actionInstance.init(setup, rootNode, request, response, servletContext);
                        actionInstance.doAction();
                        actionInstance.commit();
                    }catch(Exception ex){
                        setErrorStatus(request, rootNode, ex.getLocalizedMessage());
                        ex.printStackTrace();
                    } finally{
                        // Connection release runs even after an exception, so the
                        // connection is always returned.
                        actionInstance.freeConnection();
                    }
                }else{
                    logger.warn("Action NOT FOUND ! module:" + module + " class: " + className );
                }
            } catch( Exception e ){
                logger.error(e.getMessage(), e);
                setErrorStatus(request, rootNode, e.getLocalizedMessage());
            }
        } else if( AbstractAction.class.isAssignableFrom(actionClazz) ){
            Object webMode = null;
            new ActionHandler().handle(actionClazz.asSubclass(AbstractAction.class), null, setup, webMode,
                    ActionResultContentType.jsp.isEquals(webMode)?null:rootNode, request, response, servletContext, 0, -1);
        }
    }
}
