package ru.seltevo.bgbilling.kernel.base.server.servlet;

import seltevo.billing.common.cache.CacheManager;
import seltevo.billing.server.Action;
import seltevo.billing.server.ActionResultContentType;
import seltevo.billing.server.admin.bgsecure.bean.JAAS;
import seltevo.billing.server.admin.bgsecure.bean.UserLoginModule;
import seltevo.billing.server.contract.bean.ContractUtils;

import jakarta.servlet.ServletContext;
import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Date;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.security.auth.Subject;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.base.server.CommonExecutor;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.ActionLogEntry;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.BGActionLogManager;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.BGSQueryLogDao;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.BGSQueryLogEntry;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.container.security.server.FindAction;
import ru.seltevo.bgbilling.kernel.container.security.server.ModuleAction;
import ru.seltevo.bgbilling.kernel.container.security.server.PermissionOfRoles;
import ru.seltevo.bgbilling.kernel.container.web.action.AbstractAction;
import ru.seltevo.bgbilling.kernel.container.web.action.ActionHandler;
import ru.seltevo.bgbilling.kernel.container.ws.server.JaxWsHandler;
import ru.seltevo.bgbilling.kernel.container.ws.server.JsonWsHandler;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.ActionAfterEvent;
import ru.seltevo.bgbilling.kernel.event.events.ActionBeforeEvent;
import ru.seltevo.bgbilling.kernel.file.server.FileUtils;
import ru.seltevo.bgbilling.kernel.filestorage.common.bean.BGServerFile;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.kernel.module.server.bean.ModuleManager;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginServer;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.ServletUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.bgbilling.server.util.UserMap;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.io.Base64;
import ru.seltevo.common.logging.BGNestedContext;
import ru.seltevo.common.worker.ThreadContext;

@WebServlet(name = "Executer", urlPatterns = {"/executer/*"})
public final class Executer extends CommonExecutor {
    // JAAS login configuration name that checkUser passes to UserLoginModule.auth; it is chosen
    // once in init from the LDAP setting.
    private String loginContextName;
    private ActionHandler actionHandler;
    // Stays null if the JaxWsHandler constructor in init throws BGException; jsonWs is also left
    // null in that case, because its constructor is never reached.
    private JaxWsHandler jaxWS = null;
    private JsonWsHandler jsonWs = null;

    @Override
    public void init() {
        // setup must be assigned before setPath, which reads the temp directory from it, and
        // before JAAS.init.
        setup = Setup.getSetup();
        servletContext = getServletContext();
        setPath();
        JAAS.init(setup);

        // Only the exact string "1" selects the "executer_ldap" login context; a missing key or
        // any other value uses "executer".
        if ("1".equals(setup.get("bgsecure.jaas.ldap"))) {
            loginContextName = "executer_ldap";
        } else {
            loginContextName = "executer";
        }

        actionHandler = new ActionHandler();

        // Both handlers share one try block, so a BGException from either one is logged and init
        // still finishes.
        try {
            jaxWS = new JaxWsHandler(getServletContext());
            jsonWs = new JsonWsHandler(getServletContext());
        } catch (BGException e) {
            logger.error(e.getMessage(), e);
        }
    }

    // Builds the class path that JasperReports compilation uses: each entry of the "lib" directory
    // under the working directory, each followed by the path separator, then the JVM's own class
    // path. For example, with lib holding a.jar and b.jar on Unix, the result is
    // "/abs/lib/a.jar:/abs/lib/b.jar:" followed by java.class.path.
    private void setPath() {
        String pathSeparator = System.getProperty("path.separator");
        StringBuilder cp = new StringBuilder();

        String path = new File("lib").getAbsolutePath();
        File fl = new File(path);
        if (fl.exists() && fl.isDirectory()) {
            // listFiles returns every entry, not just jars, and File does not guarantee any order
            // for them.
            File[] jars = fl.listFiles();
            int size = jars.length;
            for (int i = 0; i < size; i++) {
                cp.append(jars[i].getAbsolutePath());
                cp.append(pathSeparator);
            }
        }

        cp.append(System.getProperty("java.class.path"));

        System.setProperty("jasper.reports.compile.class.path", cp.toString());
        // The compile temp directory defaults to setup's temp path, but any value under
        // "test_report", even an empty one, replaces it with "/tmp/".
        System.setProperty("jasper.reports.compile.temp", setup.getTempDirPath());
        if (setup.get("test_report") != null) {
            System.setProperty("jasper.reports.compile.temp", "/tmp/");
        }
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doPost(request, response);
    }

    @Override
    protected void doPost(final HttpServletRequest request, final HttpServletResponse response) throws ServletException,
            IOException {
        // When "bg.client.version" is set and not empty, and the client sends a different
        // "bgbilling-client-version" header, the server version is returned in a header. If the
        // client sends no header, nothing is added.
        String currentVersion = Setup.getSetup().get("bg.client.version");

        if (currentVersion != null && !currentVersion.isEmpty()) {
            String clientVersion = request.getHeader("bgbilling-client-version");

            if (clientVersion != null && !currentVersion.equals(clientVersion)) {
                response.setHeader("bgbilling-server-version", currentVersion);
            }
        }

        // The document is built before dispatch, and its status stays "ok" unless an error path
        // overwrites it. The upload, download and web-service branches never send it.
        Document doc = XMLUtils.newDocument();
        Element rootNode = XMLUtils.createElement(doc, "data");
        rootNode.setAttribute("status", "ok");

        // Only a null path info, meaning a bare "/executer", reaches the action path below; any
        // non-null path info is taken by one of the branches here.
        String pathInfo = request.getPathInfo();

        if (pathInfo != null) {
            // The upload body is copied whole into a new temp file. The file's metadata comes from
            // the "bgbilling-file-info" header, read as Base64-encoded UTF-8 JSON.
            if (pathInfo.startsWith("/upload")) {
                if (checkUser(request, rootNode) != null) {
                    Path path = Files.createTempFile("aaa", "bbb");
                    Files.write(path, Utils.readByBlock(request.getInputStream()));

                    BGServerFile serverFile = new BGServerFile();
                    BGServerFile.fromJSON(new JSONObject(Base64.decode(request.getHeader("bgbilling-file-info"), "utf-8")), serverFile);
                    // "user_id" is the attribute checkUser sets on a successful login.
                    serverFile.setUserId((Integer) request.getAttribute("user_id"));

                    String handler = request.getHeader("bgbilling-handler");

                    logger.debug("executing upload {}...", handler);

                    // A handler of the form "plugin/method" loads the class "<plugin server
                    // package>.file.FileUtils" and calls the named public method with
                    // (BGServerFile, Path) on a new instance made with the no-argument
                    // constructor. For example, "abc/save" calls save on abc's FileUtils.
                    if (handler != null) {
                        String[] handlerData = handler.split("/");

                        if (handlerData.length == 2) {
                            BGPluginServer plugin = BGPluginManagerServer.getManager().getPlugin(handlerData[0]);

                            try {
                                Class<?> clazz = Class.forName(plugin.getPackServer() + ".file.FileUtils");
                                Method method = clazz.getMethod(handlerData[1], BGServerFile.class, Path.class);

                                Object object = method.invoke(clazz.getConstructor().newInstance(), serverFile, path);

                                // Only an Integer return value becomes the "bgbilling-file-id"
                                // response header; any other result adds no header.
                                if (object != null && object instanceof Integer) {
                                    response.setHeader("bgbilling-file-id", String.valueOf(((Integer) object).intValue()));
                                }
                            } catch (Exception e) {
                                // Any reflection or handler failure, including an unknown plugin
                                // name, is only logged, and the upload reply then has no file id
                                // header.
                                logger.error(e);
                            }
                        } else
                        if(handlerData.length == 3) {

                        }
                    }
                }

                // Upload and download return without sending the XML document, so the response
                // holds only what the handlers wrote.
                return;
            } else if (pathInfo.startsWith("/download")) {
                if (checkUser(request, rootNode) != null) {
                    String handler = request.getHeader("bgbilling-handler");

                    logger.debug("executing download {}...", handler);

                    if (handler != null) {
                        String[] handlerData = handler.split("/");

                        // A two-part handler calls method(request, response) on the plugin's
                        // FileUtils, and any exception there is dropped without a log entry.
                        if (handlerData.length == 2) {
                            BGPluginServer plugin = BGPluginManagerServer.getManager().getPlugin(handlerData[0]);

                            try {
                                Class<?> clazz = Class.forName(plugin.getPackServer() + ".file.FileUtils");
                                Method method = clazz.getMethod(handlerData[1], HttpServletRequest.class, HttpServletResponse.class);

                                method.invoke(clazz.getConstructor().newInstance(), request, response);
                            } catch (Exception e) {}
                        } else
                        if (handlerData.length > 2 && "kernel".equals(handlerData[0])) {
                            try {
                                Class<?> clazz = FileUtils.class;
                                Method method = clazz.getMethod(handlerData[2], HttpServletRequest.class, HttpServletResponse.class);

                                method.invoke(clazz.getConstructor().newInstance(), request, response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                return;
            } else if (pathInfo.startsWith("/json")) {
                try {
                    // Each push is paired with a pop in finally, so the logging context is
                    // restored even when the handler throws.
                    BGNestedContext.push("json");
                    jsonWs.handle(request, response);
                } finally {
                    BGNestedContext.pop();
                }
                return;
            } else {
                try {
                    BGNestedContext.push("service");
                    jaxWS.handle(request, response);
                } finally {
                    BGNestedContext.pop();
                }
                return;
            }
        }

        // Holds the class name that doModule returns, and is used only in the error log below; it
        // stays null if the failure happens before doModule returns.
        Object actionInfo = null;
        try {
            BGNestedContext.push("action");
            // The content type is resolved by getRequestParameters, which is given the default
            // "xml" and the parameter names "contentType" and "ct".
            Object contentType = getRequestParameters("xml", request, "contentType", "ct");
            // These attributes let action code reach setup, the response, the root node and the
            // content type through the request. An action may replace "contentType", which is why
            // it is read again after the action runs.
            request.setAttribute("setup", setup);
            request.setAttribute("response", response);
            request.setAttribute("rootNode", rootNode);
            request.setAttribute("contentType", contentType);

            // No-cache headers are set before anything can write to the response.
            ServerUtils.addNoCache(response);
            Subject subject = checkUser(request, rootNode);
            // The action runs only when login succeeded and checkAndLogRequest allowed it.
            // Otherwise the document already holds the error text and is still sent below.
            if (subject != null && checkAndLogRequest(request, rootNode)) {
                actionInfo = doModule(request, response, rootNode);
            }
            // Signing comes after the action so that the digest is computed over the finished
            // document.
            doSign(request, rootNode);
            contentType = request.getAttribute("contentType");

            // Dumping the response needs both "server.response.debug" above zero and debug logging
            // on.
            if (setup.getInt("server.response.debug", -1) > 0 && logger.isDebugEnabled()) {
                logger.debug(XMLUtils.serializeToString(doc, false));
            }
            // With the xml content type, the document is serialized as is.
            if (ActionResultContentType.xml.isEquals(contentType)) {
                String xsltFile = rootNode.getAttribute("xslt");
                sendXML(request, response, doc, xsltFile);
            } else if (ActionResultContentType.html.isEquals(contentType)) {
                String xsltFile = rootNode.getAttribute("xslt");
                String email = request.getParameter("email");
                if (email == null) {
                    xslManager.transformToResponse(response, xsltFile, new DOMSource(doc), (Map) request
                            .getAttribute("seltevo.billing.server.transformer.parameters"), "text/" + contentType, null, false);
                } else {
                    String emailSubject = request.getParameter("email_subject");
                    xslManager.transformAndSend(xsltFile, new DOMSource(doc), (Map) request
                            .getAttribute("seltevo.billing.server.transformer.parameters"), "text/" + contentType, null, false,
                            email, emailSubject);
                    sendXML(request, response, doc, null);
                }
            } else if (ActionResultContentType.binary.isEquals(contentType)) {
            }
        } catch (Throwable e) {
            // Any Throwable, including an Error, sets the error status. The document is resent
            // only if nothing is committed yet; resetBuffer drops any partial body but keeps the
            // headers already set.
            setErrorStatus(request, rootNode, "Ошибка: " + e.getMessage());
            logger.error("Exception in Executer (" + actionInfo + ")", e);
            if (!response.isCommitted()) {
                try {
                    response.resetBuffer();
                    sendXML(request, response, doc, null);
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), ex);
                }
            }
        } finally {
            // Pops the "action" context pushed at the start of the try block.
            BGNestedContext.pop();
        }
    }

    // Always writes UTF-8 with MIME type text/xml. The "contentIndent" request parameter, parsed
    // with Utils.parseBoolean, turns indentation on or off.
    private void sendXML(final HttpServletRequest request, final HttpServletResponse response, Document doc, String xsltFile)
            throws SAXException, IOException, BGException {
        String charset = "UTF-8";
        response.setContentType("text/xml; charset=" + charset);
        XMLUtils.serialize(doc, new StreamResult(response.getOutputStream()), charset,
                Utils.parseBoolean(request.getParameter("contentIndent")));
    }

    // Returns false only when permission checking is on and the action is denied, or when finding
    // or checking the action throws BGException. If neither "bgsecure.check" nor "bgsecure.log" is
    // above zero, it returns true without looking up the action.
    private boolean checkAndLogRequest(HttpServletRequest request, Element rootNode) {
        boolean result = true;

        Integer userId = (Integer) request.getAttribute("user_id");

        if (userId == null) {
            // A request with no authenticated user id is checked and logged as user -1.
            userId = Integer.valueOf(-1);
        }

        boolean check = setup.getInt("bgsecure.check", -1) > 0;
        boolean log = setup.getInt("bgsecure.log", -1) > 0;

        if (check || log) {
            String remoteAddr = ServletUtils.getIpFromHeader(request, setup);

            String module = request.getParameter("module");
            int cid = Utils.parseInt(request.getParameter("cid"), 0);
            String mid;

            // A module name that matches a plugin gives a module id of "p" plus its UID, for
            // example "p7" for UID 7. Otherwise the numeric "mid" parameter is used, and a missing
            // or non-numeric value gives "0".
            BGPluginServer plugin = BGPluginManagerServer.getManager().getPlugin(module);
            if (plugin != null) {
                mid = "p" + plugin.getPluginUID();
            } else {
                mid = String.valueOf(Utils.parseInt(request.getParameter("mid"), 0));
            }

            ModuleAction action = null;

            try {
                // The one-element array lets FindAction.find replace the module id. The replaced
                // value is then used for both the permission check and the log entry.
                String[] midRef = new String[] { mid };
                action = FindAction.find(midRef, request);
                mid = midRef[0];

                // When no action matches, nothing is checked or logged and the request is allowed.
                if (action != null) {
                    User user = UserMap.getUser(userId);

                    if (check) {
                        String notAllowReason = PermissionOfRoles.getInstance().checkActionAllow(request, mid, action, userId, cid);
                        if (notAllowReason != null) {
                            // The denial reason and "access_error" are written into the document
                            // only if the user's setting asks for it. Without it the request is
                            // still refused, but with no message.
                            if (user.isShowActionsPermitErrors()) {
                                setErrorStatus(request, rootNode, notAllowReason);
                                rootNode.setAttribute("access_error", "1");
                            }

                            result = false;
                        }
                    }

                    // Logging runs unless the user's config sets "log.disabled". The pooled
                    // connection is picked by the log table name for the current date and is
                    // always closed in finally. A logging failure is only logged and does not
                    // change the result.
                    if (log && !user.getConfigSetup().getBoolean("log.disabled", false)) {
                        // to trash db if not set separately
                        Date now = new Date();
                        Connection con = setup.getDBTrashOrMasterConnectionFromPool(BGSQueryLogDao.getTableName(now));
                        try {
                            ContractUtils cu = new ContractUtils(con);
                            BGModule mod = new ModuleManager(con).getModule(Utils.parseInt(mid));
                            BGSQueryLogEntry entry = new BGSQueryLogEntry();
                            entry.setUserId(userId);
                            entry.setRemoteAddr(remoteAddr);
                            entry.setContractId(cid);
                            entry.setActionTitle(action.getTitle());
                            entry.setQueryString(getQueryString(request, false));
                            entry.setActionId(action.getId());
                            entry.setModuleId(mid);
                            entry.setContractTitle(cu.getContractTitle(cid, false, ""));
                            entry.setUserName(user != null ? user.getName() : "");
                            // An unknown module id leaves the module name empty in the log entry.
                            entry.setModuleName(mod != null ? mod.getTitle() : "");

                            new BGSQueryLogDao(con).log(entry, now);
                        } catch (Exception e) {
                            logger.error(e.getMessage(), e);
                        } finally {
                            ServerUtils.closeConnection(con);
                        }
                    }
                }
            } catch (BGException ex) {
                // A BGException from the action lookup or permission check refuses the request and
                // puts its message into the document.
                result = false;
                setErrorStatus(request, rootNode, ex.getMessage());
            }
        }
        return result;
    }

    // Returns the authenticated Subject, or null after writing status "error" and a reason into
    // the root node. getLoginAndPassword fills the "userName" and "userPswd" attributes read
    // below. A cached login is reused when the existing session holds the same user name (compared
    // ignoring case), the same password and a user id; otherwise a JAAS login is done and its
    // result is stored in any session the request has.
    protected Subject checkUser(HttpServletRequest request, Element rootNode) {
        Subject result = null;

        String msg = "";

        getLoginAndPassword(request);

        String userName = (String) request.getAttribute("userName");
        String userPswd = (String) request.getAttribute("userPswd");

        if (userName != null && userPswd != null) {
            // Session reuse is skipped for application/octet-stream bodies and when
            // "authToSession" is "0". Even then, getSession(false) below still updates an existing
            // session after a fresh login.
            boolean authToSession = !"application/octet-stream".equals(request.getContentType())
                    && !"0".equals(request.getParameter("authToSession"));

            if (authToSession) {
                HttpSession session = request.getSession(true);

                // A session created by this request cannot hold cached credentials yet, so new
                // sessions always fall through to the full login.
                if (!session.isNew()) {
                    Integer userId = (Integer) session.getAttribute("user_id");
                    String user = (String) session.getAttribute("user");
                    String pswd = (String) session.getAttribute("pswd");

                    if (userName.equalsIgnoreCase(user) && userPswd.equals(pswd) && userId != null) {
                        result = (Subject) session.getAttribute("subject");
                        request.setAttribute("user_id", userId);
                    }
                }
            }

            if (result == null) {
                String userNameIp = String.format("%s [%s]", userName, ServletUtils.getIpFromHeader(request, setup));

                try {
                    Subject subject = UserLoginModule.auth(loginContextName, userName, userPswd);

                    User user = UserLoginModule.getUser(subject);
                    request.setAttribute("user_id", user.getId());

                    HttpSession session = request.getSession(false);
                    if (session != null) {
                        session.setAttribute("user_id", user.getId());
                        session.setAttribute("user", userName);
                        session.setAttribute("pswd", userPswd);
                        session.setAttribute("subject", subject);
                    }

                    result = subject;
                } catch (FailedLoginException e) {
                    // LDAP failures are sorted by cause. An AuthenticationException gives the
                    // wrong-password message. A CommunicationException, or the exact message
                    // "Cannot find user's LDAP entry", gives the general LDAP message. Any other
                    // failure passes on its own localized message.
                    if (e.getCause() instanceof AuthenticationException) {
                        msg = "Ошибка аутентификации в LDAP. Неправильный пароль?";
                        logger.warn(userNameIp + " " + msg, e);
                    } else if (e.getCause() instanceof CommunicationException) {
                        msg = "Ошибка аутентификации в LDAP.";
                        logger.warn(userNameIp + " Ошибка аутентификации в LDAP", e);
                    } else if ("Cannot find user's LDAP entry".equals(e.getMessage())) {
                        msg = "Ошибка аутентификации в LDAP.";
                        logger.warn(userNameIp + " Ошибка аутентификации в LDAP", e);
                    } else {
                        msg = e.getLocalizedMessage();
                        logger.warn(userNameIp + " Ошибка аутентификации", e);
                    }
                } catch (LoginException e) {
                    msg = e.getLocalizedMessage();
                    logger.warn(userNameIp + " " + e.getMessage(), e);
                }
            }
        } else {
            // A missing user name or password fails without trying to log in.
            msg = "Нет параметра(ов) user и/или pswd";
        }

        if (result == null) {
            rootNode.setAttribute("status", "error");
            rootNode.appendChild(rootNode.getOwnerDocument().createTextNode(msg));
        }

        return result;
    }

    // Returns the action class name built from the "action" parameter, for example "contractInfo"
    // gives "ActionContractInfo"; it returns null when no module is given. It expects checkUser to
    // have set "user_id", which is unboxed below. Optional before and after events, the action
    // itself, the action-log bookkeeping and the directory load run in that order.
    protected Object doModule(HttpServletRequest request, HttpServletResponse response, Element rootNode) {
        String module = request.getParameter("module");
        String action = request.getParameter("action");

        String className = null;

        if (module == null) {
            String msg = "Модуль \"" + module + "\"" + " - не найден!";

            rootNode.setAttribute("status", "error");
            rootNode.appendChild(rootNode.getOwnerDocument().createTextNode(msg));
        } else {
            String msg = seltevo.billing.server.util.FileUtils.getInstance().normalize0();

            // A non-null string from normalize0 is added as text and sets status "message" before
            // the action runs; a later error status can still replace it.
            if (msg != null) {
                XMLUtils.createTextNode(rootNode, msg);
                rootNode.setAttribute("status", "message");
            }

            className = "Action" + action.substring(0, 1).toUpperCase() + action.substring(1);

            ActionBeforeEvent actionEvent = null;
            int userID = (Integer) request.getAttribute("user_id");
            int contractId = Utils.parseInt(request.getParameter("cid"), -1);
            // Events are configured under "action.event_<module>_<action>" with the values
            // "before", "after" or "both", and fire only when cid is above zero. For example, the
            // value "both" with cid=12 fires an event before and after the action.
            String actionEventMode = setup.get("action.event_" + module + "_" + action);
            /**
             * Выполняем событие action.event (before)
             */
            if (actionEventMode != null && contractId > 0 &&
                    (
                            "before".equals(actionEventMode) || "both".equals(actionEventMode)
                    )
            ) {
                // The event runs in its own ServerContext pushed onto ThreadContext. It is
                // committed only if request returns normally, and the parent context is restored
                // in finally.
                ServerContext context = new ServerContext(setup, 0, userID);
                ThreadContext parentContext = ThreadContext.push(context);
                try {
                    actionEvent = new ActionBeforeEvent(request, module, action, contractId, userID);
                    try {
                        actionEvent = EventProcessor.getInstance().request(actionEvent);
                        context.commit();
                    } catch (BGException e) {
                        setErrorStatus(request, rootNode, e.getLocalizedMessage());
                    }
                    // An event may carry error text. If request threw, actionEvent is still the
                    // event built above, and its isDoAction decides whether the action runs.
                    if (Utils.notBlankString(actionEvent.getError())) {
                        setErrorStatus(request, rootNode, actionEvent.getError());
                    }
                } finally {
                    ThreadContext.pop(context, parentContext);
                }
            }
            // The action runs when no before event fired, or when the event allows it.
            if (actionEvent == null || actionEvent.isDoAction()) {
                Class<?> actionClass = null;

                try {
                    // "action.remap_<module>_<action>" can name the action class directly. If
                    // loading it fails, the error is ignored and the class is looked up by module
                    // and generated name instead.
                    String actionClassName = setup.get("action.remap_" + module + "_" + action);
                    if (actionClassName != null) {
                        actionClass = Class.forName(actionClassName);
                    }
                } catch (Exception e) {}

                if (actionClass == null) {
                    actionClass = findAction(module, "", className);
                }

                if (actionClass != null) {
                    // When the action-log connection is active, an entry for this call is written
                    // before the action and deleted after it ends.
                    BGActionLogManager qlm = new BGActionLogManager();
                    ActionLogEntry ql = null;
                    if (qlm.isConnectionActive()) {
                        ql = new ActionLogEntry();
                        ql.setAction(className);
                        ql.setDatetime(new Date());
                        ql.setModuleId(Utils.parseInt(request.getParameter("mid"), -1));
                        ql.setModuleTitle(module);
                        ql.setQuery(getQueryString(request, false));
                        ql.setUserId(userID);
                    }
                    long time = System.currentTimeMillis();
                    Action actionInstance = null;
                    try {
                        if (qlm.isConnectionActive()) {
                            qlm.update(ql);
                        }
                        // Two action kinds are supported. An Action subclass is made with its
                        // no-argument constructor, then init, doAction and commit are called in
                        // that order, and a failure to instantiate skips the action with no error.
                        // An AbstractAction subclass is passed to actionHandler together with the
                        // contract and user ids.
                        if (Action.class.isAssignableFrom(actionClass)) {
                            try {
                                actionInstance = (Action) actionClass.asSubclass(Action.class).newInstance();
                            } catch (Exception e) {
                            }

                            if (actionInstance != null) {
                                actionInstance.init(setup, rootNode, request, response, servletContext);
                                actionInstance.doAction();
                                actionInstance.commit();
                            }
                        } else if (AbstractAction.class.isAssignableFrom(actionClass)) {
                            actionHandler.handle(actionClass.asSubclass(AbstractAction.class), null, setup, null, rootNode,
                                    request, response, request.getServletContext(), contractId, userID);
                        }
                        /**
                         * Выполняем событие action.event (after)
                         */
                        actionEventMode = setup.get("action.event_" + module + "_" + action);
                        // The after event is checked again here and fires only if the action did
                        // not throw. Exceptions from the event go to the same catch blocks as the
                        // action's.
                        if (actionEventMode != null && contractId > 0 &&
                                (
                                        "after".equals(actionEventMode) || "both".equals(actionEventMode)
                                )
                        ) {
                            ServerContext context = new ServerContext(setup, 0, userID);
                            ThreadContext parentContext = ThreadContext.push(context);
                            try {
                                ActionAfterEvent actionAfterEvent = new ActionAfterEvent(module, action, contractId, userID);
                                actionAfterEvent.setRootNode(rootNode);
                                EventProcessor.getInstance().request(actionAfterEvent);
                                context.commit();
                            } finally {
                                ThreadContext.pop(context, parentContext);
                            }
                        }
                    } catch (BGMessageException ex) {
                        // A BGMessageException only puts its message into the document; any other
                        // exception is also logged with its stack trace.
                        setErrorStatus(request, rootNode, ex.getLocalizedMessage());
                    } catch (Exception ex) {
                        setErrorStatus(request, rootNode, ex.getLocalizedMessage());
                        logger.error(ex.getMessage(), ex);
                    } finally {
                        // The Action instance's connection is released whether the action
                        // succeeded or failed.
                        if (actionInstance != null) {
                            actionInstance.freeConnection();
                        }
                    }
                    // Cached directory XML is added even if the action failed.
                    loadDirectory(setup, rootNode, request, response, servletContext);

                    if (logger.isDebugEnabled()) {
                        String operation = request.getParameter("operation");
                        if (operation == null) {
                            operation = "";
                        } else {
                            operation = ":" + operation;
                        }
                        // Example log line: "executing x.ActionFoo:list; time => 12 ms." The time
                        // also covers the after event and loadDirectory.
                        logger.debug("executing " + actionClass.getName() + operation + "; time => "
                                + (System.currentTimeMillis() - time) + " ms.");
                    }

                    try {
                        if (qlm.isConnectionActive() && ql != null) {
                            // Deleting the entry and closing the connection run in one try block,
                            // so a failed delete also skips the close. Errors here are only
                            // logged.
                            qlm.delete(ql.getId());
                        }
                        qlm.closeConnection();
                    } catch (Exception e) {
                        logger.error(e.getMessage(), e);
                    }

                } else {
                    // An unresolved action class is logged and written into the document as an
                    // error.
                    String err = "Action NOT FOUND ! module:" + module + " class: " + className;
                    logger.error(err);
                    setErrorStatus(request, rootNode, err);
                }
            }
        }

        return className;
    }

    // Signs the finished document only when the request carries a non-empty secret, in the
    // parameter whose name comes from Utils.swapWords. The digest covers the secret, Utils.PART
    // and the serialized document, encoded as cp1251, and is written to the root attribute named
    // by Utils.swapWords. Any failure is logged and the reply goes out unsigned.
    protected static void doSign(HttpServletRequest request, Element rootNode) {
        try {
            // подписываем ответ дайджестом, если в запросе передан соответствующий параметр
            String secret = request.getParameter(Utils.swapWords("GBiBllniSgceert"));

            if (Utils.isEmptyString(secret)) {
                return;
            }
            String message = Utils.getMessage(rootNode.getOwnerDocument());

            String buffer = secret + Utils.PART + message;

            String digest = Utils.getDigest(buffer, "cp1251");
            rootNode.setAttribute(Utils.swapWords("esrcte"), digest);
        } catch (Exception e) {
            logger.error("", e);
        }
    }

    // Passes the request to CacheManager.getXML, which may add cached directory data to the root
    // node.
    private static void loadDirectory(Setup setup, Element rootNode, HttpServletRequest request, HttpServletResponse response, ServletContext servletContext) {
        CacheManager cacheManager = CacheManager.getCacheManager();
        cacheManager.getXML(setup, rootNode, request, response, servletContext);
    }

}
