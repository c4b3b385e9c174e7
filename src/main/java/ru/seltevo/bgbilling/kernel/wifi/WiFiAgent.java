/*
 * Runs a WiFi access agent process. Constructing a subclass sets up logging and configuration,
 * exits if no module id is set, registers the agent with the command port listener and calls
 * start. start first checks that the billing server can be reached. It then launches the UDP
 * request manager, the one-minute traffic checker, an embedded Tomcat serving the portal webapp,
 * an optional DHCP relay and the admin port listener. Portal code reaches the manager, the RADIUS
 * and script helpers, the configuration and this agent through servlet context attributes.
 * Subclasses supply the module name, balance lookup and password sending.
 */
package ru.seltevo.bgbilling.kernel.wifi;

import jakarta.servlet.Servlet;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.Wrapper;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.ssi.SSIServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.w3c.dom.Document;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.application.server.Application;
import ru.seltevo.bgbilling.kernel.container.ws.server.WSClient;
import ru.seltevo.bgbilling.kernel.wifi.common.WiFiUtil;
import ru.seltevo.bgbilling.kernel.wifi.common.service.WiFiActivateService;
import ru.seltevo.bgbilling.kernel.wifi.dhcp.RelayAgent;
import ru.seltevo.bgbilling.kernel.wifi.server.util.RadiusUtil;
import ru.seltevo.bgbilling.kernel.wifi.server.util.ScriptUtil;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.Utils;
import ru.seltevo.common.logging.BGNestedContext;
import ru.seltevo.common.logging.Log4j2;
import ru.seltevo.common.logging.LoggingPrintStream;
import ru.seltevo.common.model.MapHolder;

public abstract class WiFiAgent {

    public static final String PORTAL_LOG_NAME = "portal";

    /**
     * Assigned only in the constructor, so the static helpers that log (initConnectors,
     * addServlet) depend on an agent having been constructed first.
     */
    private static Logger log;
    private Setup setup;

    /**
     * Order matters: Log4j2 is initialised before the logger is fetched, and GlobalConfig is built
     * from Setup before it is read. Because start runs here, constructing the agent also starts
     * every service.
     */
    public WiFiAgent() {
        Log4j2.init("data");
        BGNestedContext.push("wifi_agent");
        log = LogManager.getLogger();
        LoggingPrintStream.assignToOutput();
        setup = Setup.getSetup();
        GlobalConfig.initGlobalConfig(setup);
        GlobalConfig cfg = GlobalConfig.getGlobalConfig();

        // A module id of zero or less flushes logging and ends the process with exit code 1.
        if (cfg.getModuleId() <= 0) {
            log.error("Empty billing.server.module.id in configuration file");
            out();
        }

        // Registers this instance with the command port listener before any service starts.
        Application.getInstance().getCommandPortListener().setApplicationBean(this);

        start();
    }

    /**
     * doit runs first, so an unreachable billing server ends the process before any socket or
     * thread is opened. The manager is initialised and started before the checker and the portal
     * receive it.
     */
    public void start() {
        GlobalConfig cfg = GlobalConfig.getGlobalConfig();
        doit(cfg);
        log.info("Starting WiFiAgent...");
        int port = cfg.getAgentPort();

        WiFiManager manager = new WiFiManager();
        manager.init(port);
        manager.start();

        WiFiChecker checker = new WiFiChecker();
        checker.init(manager);
        checker.start();

        startServlet(cfg, manager);

        if (cfg.isDhcp()) {
            new RelayAgent().start();
        }

        int adminPort = cfg.getAdminPort();
        log.info("Starting listen admin port " + adminPort);
        new AdminPortListener(adminPort, manager);
    }

    /**
     * Any exception while configuring or starting Tomcat is logged and ends the process with exit
     * code 1.
     */
    private void startServlet(GlobalConfig cfg, WiFiManager manager) {
        try {
            final Tomcat server = new Tomcat();
            String catalinaBase = ServerUtils.getServerHome();
            server.setBaseDir(catalinaBase);
            log.info("catalinaBase: " + server.getServer().getCatalinaBase());
            server.getEngine().setParentClassLoader(Thread.currentThread().getContextClassLoader());

            // The portal location comes from the portal.path system property, default "/portal",
            // resolved as a classpath resource. Its file path becomes the webapp directory, and a
            // missing resource exits with code 1.
            URL url = WiFiAgent.class.getResource(System.getProperty("portal.path", "/portal"));
            if (url == null) {
                log.error(WiFiAgent.class.getResource("/") + "portal not found...");
                System.exit(1);
            }
            String catalinaHome = url.getPath();
            log.info("catalinaHome: " + catalinaHome);

            // An empty context path mounts the portal at the server root.
            final String contextPath = "";
            final StandardContext rootContext = (StandardContext) server.addWebapp(contextPath, catalinaHome);
            rootContext.setReloadable(false);
            rootContext.addWelcomeFile("index.html");
            rootContext.addWelcomeFile("index.htm");
            rootContext.addWelcomeFile("index.jsp");

            rootContext.setWorkDir("tmp");
            log.info("web app workPath: " + rootContext.getWorkPath());

            rootContext.setSessionCookiePath("/");

            // Turns off annotation scanning and jar manifest scanning for the portal context.
            rootContext.setIgnoreAnnotations(true);
            ((StandardJarScanner) rootContext.getJarScanner()).setScanManifest(false);

            // A fresh StandardRoot replaces the context resources so that allowLinking from the
            // configuration can be set on it.
            final WebResourceRoot resourceRoot = new StandardRoot(rootContext);
            rootContext.setResources(resourceRoot);
            resourceRoot.setAllowLinking(cfg.isAllowLinking());

            // Anything that reads these servlet context attributes depends on these exact key
            // names, so renaming one breaks those lookups.
            rootContext.getServletContext().setAttribute("manager", manager);
            RadiusUtil radiusUtil = new RadiusUtil();
            rootContext.getServletContext().setAttribute("radiusUtil", radiusUtil);
            ScriptUtil scriptUtil = new ScriptUtil();
            rootContext.getServletContext().setAttribute("scriptUtil", scriptUtil);

            rootContext.getServletContext().setAttribute("cfg", cfg);
            rootContext.getServletContext().setAttribute("wifiAgent", this);

            initConnectors(cfg, server);

            // Tomcat's SSIServlet loads only in a privileged context, hence setPrivileged. The
            // servlet is registered under its class name, and the *.shtml mapping refers to that
            // same name.
            if(cfg.isUseSSI()){

                Map<String, String> params = new HashMap<>();
                params.put("inputEncoding", "UTF-8");
                params.put("outputEncoding", "UTF-8");

                String className = SSIServlet.class.getName();
                addServlet(className, rootContext, null, params);
                rootContext.addServletMappingDecoded( "*.shtml" , className );
                rootContext.setPrivileged(true);
            }

            // Set before server.start so that a failed Tomcat initialisation ends startup instead
            // of continuing with a broken server.
            System.setProperty("org.apache.catalina.startup.EXIT_ON_INIT_FAILURE", "true");
            server.start();
        }
        catch (final Exception e) {
            log.error("HTTP server start alarm: \"" + e.toString() + "\", exiting...", e);
            System.exit(1);
        }
    }

    /**
     * A port of zero or less disables that connector. HTTP reuses Tomcat's default connector,
     * while HTTPS builds a new one and adds it to the service. Custom options are applied last, so
     * configuration can override maxThreads and the common options.
     */
    private static void initConnectors(final GlobalConfig cfg, final Tomcat server) {
        final int portHTTP = cfg.getHttpPort();
        log.info("HTTP port: " + portHTTP);
        if (portHTTP > 0) {
            log.info("Starting HTTP connector...");
            Connector connector = server.getConnector();
            connector.setPort(portHTTP);
            connector.setEnableLookups(false);
            connector.setProperty("maxThreads", "200");
            setCommonConnectorOptions(connector);
            setCustomConnectorOptions(connector, cfg, "portal.tomcat.connector.http.attribute.");
        }

        final int portHTTPS = cfg.getHttpsPort();
        log.info("HTTPS port: " + portHTTPS);
        if (portHTTPS > 0) {
            log.info("Starting HTTPS connector...");

            // The key alias is optional; the keystore password falls back to a built-in default
            // when it is not configured.
            final String alias = cfg.getSetup().get("portal.https.keystore.alias", null);
            final String password = cfg.getSetup().get("portal.https.keystore.password", "bgbilling");

            // The keystore is read from /.keystore at the classpath root. If it is missing, only
            // an error is logged and the connector is still added.
            final URL url = WiFiAgent.class.getResource("/.keystore");

            final Connector connector = new Connector("HTTP/1.1");
            connector.setPort(portHTTPS);
            connector.setSecure(true);
            connector.setEnableLookups(false);

            if (url != null) {
                connector.setProperty("keystoreFile", url.getPath());
            } else {
                log.error(WiFiAgent.class.getResource("/") + ".keystore not found...");
            }
            connector.setProperty("keystorePass", password);
            if (alias != null) {
                connector.setProperty("keyAlias", alias);
            }
            // "want" asks the client for a certificate but accepts connections without one.
            if (cfg.isUseHttpsClientAuth()) {
                connector.setProperty("clientAuth", "want");
            }

            connector.setScheme("https");
            connector.setProperty("SSLEnabled", "true");
            connector.setProperty("maxThreads", "200");
            setCommonConnectorOptions(connector);
            setCustomConnectorOptions(connector, cfg, "portal.tomcat.connector.https.attribute.");

            server.getService().addConnector(connector);
        }
    }

    /**
     * Each key and value returned by getConnectorOptions for the prefix is passed unchanged to
     * Connector.setProperty.
     */
    private static void setCustomConnectorOptions(final Connector connector, final GlobalConfig cfg, final String prefix) {
        final Map<String, String> options = cfg.getConnectorOptions(prefix);
        for (Map.Entry<String, String> e : options.entrySet()) {
            connector.setProperty(e.getKey(), e.getValue());
        }
    }

    /**
     * The class is instantiated only as a check, and nothing is registered when newInstance
     * returns null. A null wrapper is replaced by a new one from the context. Errors are logged
     * and not thrown, so the portal still starts without the servlet.
     */
    private static void addServlet(String servletClass, StandardContext rootContext, Wrapper wrapper, Map<String, String> params) {
        try{
            Servlet servlet = Utils.newInstance(servletClass, Servlet.class);
            if (servlet != null) {
                if( wrapper == null )
                    wrapper = rootContext.createWrapper();

                // The wrapper name must equal the class name because the *.shtml mapping in
                // startServlet refers to it.
                wrapper.setName(servletClass);

                wrapper.setServletClass(servletClass);
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        wrapper.addInitParameter(e.getKey(), e.getValue());
                    }
                }
                rootContext.addChild(wrapper);
            }
        }
        catch(Exception ex){
            log.error("Error while init class " + servletClass, ex);
        }
    }

    /**
     * Request bodies use their declared encoding for the URI too. POST bodies are limited to
     * 10,000,000 bytes, and up to 1,000,000 bytes are saved during authentication.
     */
    private static void setCommonConnectorOptions(final Connector connector) {
        connector.setUseBodyEncodingForURI(true);
        connector.setMaxPostSize(10000000);
        connector.setMaxSavePostSize(1000000);
    }

    private static void showHelp() {
        StringBuffer sb = new StringBuffer();
        sb.append("\nUsage: [start|stop|help]");
        sb.append("\nParameters:");
        sb.append("\n\t help                       - show this help");
        sb.append("\n\t start                      - starting WiFi agent");
        sb.append("\n\t stop                       - stopping WiFi agent");
	sb.append("\n\t status                       - show  WiFi agent status");
        sb.append("\n\nExample: wifi_agent.sh start");
        sb.append("\nExample: wifi_agent.sh stop");
        System.out.println(sb.toString());
    }

    /**
     * Waits wifi.agent.start.sleep milliseconds (default 0), then sends a util/Temp request naming
     * this agent's module over HTTPS or HTTP as configured. Any exception leaves the document
     * null. A null document or a non-null status error ends the process. The return value is
     * always 0.0 and start ignores it.
     */
    private double doit(GlobalConfig cfg) {
        Document doc = null;
        try {
            int sleep = cfg.getSetup().getInt("wifi.agent.start.sleep", 0);
            Thread.sleep(sleep);
            Map<String, String> request = new HashMap<String, String>();
            request.put("module", "util");
            request.put("action", "Temp");
            request.put("checkedModule", getModuleName());

            cfg.isUseHttps();

            doc = WiFiUtil.getDocument(request,
                    cfg.isUseHttps() ? cfg.getServerHttpsUrl() : cfg.getServerHttpUrl()
                    ,cfg.getServerLogin(),cfg.getServerPasswd());

        } catch (Exception e) {
            log.error(Utils.swapWords("reor rhwli eocnnceitgnw ti hesvrre"), e);
        }
        String err = null;
        if( doc == null || (err = WiFiUtil.checkStatus(doc)) != null ){
            log.info(Utils.swapWords("oY uahev'n tocnnceitnot  ogbibllni gesvrreo  rileccn eof riWif\u0430 egtn"));
            if( err != null )
                log.info(err);
            out();
        }
        return 0.0;
    }

    /**
     * Log4j is shut down before exit so that pending log output is written.
     */
    private static void out() {
        LogManager.shutdown();
        System.exit(1);
    }

    /**
     * Sent as checkedModule in the startup check done by doit.
     */
    protected abstract String getModuleName();
    public abstract double getBalance(String login) throws BGException;
    public abstract String sendPasswords(String login) throws BGException;
    /**
     * Each call builds a new web service client and passes this agent's module id with the
     * parameters wrapped in a MapHolder.
     */
    public String activate(Map<String, String> params) throws BGException{

        GlobalConfig cfg = GlobalConfig.getGlobalConfig();
        WiFiActivateService service = getWebService(WiFiActivateService.class);
        return service.activate(cfg.getModuleId(), new MapHolder<>(params) );
    }
    public String activateWithForward(Map<String, String> params) throws BGException{

        GlobalConfig cfg = GlobalConfig.getGlobalConfig();
        WiFiActivateService service = getWebService(WiFiActivateService.class);
        return service.activateWithForward(cfg.getModuleId(), new MapHolder<>(params) );
    }

    /**
     * Uses the configured server login and password, and the HTTPS or HTTP base URL with
     * "/executer" appended. The moduleId given here, not the configured one, is what goes to
     * WSClient.getPort.
     */
    public <T> T getWebService(Class<T> clazz, int moduleId) {
        GlobalConfig cfg = GlobalConfig.getGlobalConfig();

        Preferences params = new Preferences();
        params.set("system.username", cfg.getServerLogin());
        params.set("system.password", cfg.getServerPasswd());

        String url = cfg.isUseHttps() ? cfg.getServerHttpsUrl() : cfg.getServerHttpUrl();
        url += "/executer";


        return new WSClient(params).getPort(url, clazz, moduleId);
    }

    /**
     * Shorthand that uses the module id from the global configuration.
     */
    public <T> T getWebService(Class<T> clazz) {
        GlobalConfig cfg = GlobalConfig.getGlobalConfig();
        return getWebService(clazz, cfg.getModuleId());
    }

    private static void executeCommand(String host, String command, final int portAdmin) {
        try {
            byte[] data = command.toString().getBytes("ISO-8859-1");
            DatagramPacket packet = new DatagramPacket(data, data.length);
            packet.setAddress(InetAddress.getByName(host));
            packet.setPort(portAdmin);

            DatagramSocket socket = new DatagramSocket();
            socket.send(packet);

            byte[] buffer = new byte[1000 * 1000];
            final DatagramPacket responsePacket = new DatagramPacket(buffer, buffer.length);

            socket.setSoTimeout(2000);
            try {
                socket.receive(responsePacket);
                socket.close();

                System.out.println(new String(responsePacket.getData(), 0, responsePacket.getLength(), "ISO-8859-1"));
            } catch (Exception e) {
                // timeout
                System.err.println("Error: " + host + ":" + portAdmin + " unavailable: " + e.getLocalizedMessage());
            }
        } catch (Exception e) {
            System.err.println("Error: " + host + ":" + portAdmin + ": " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }
}
