/*
 * Configures an embedded Tomcat for the personal cabinet web application inside its constructor.
 * It sets up logging, registers itself with the application command port, sets the base directory
 * and makes sure the custom asset files exist. It then builds one web context and replaces the
 * default connector with the configured ones. After loading domain data through a short-lived
 * connection set, it registers marker-annotated servlets and filters from the kernel package and
 * any custom packages, and publishes the installed modules map in the servlet context. A failure
 * inside the try block logs the error and exits the JVM with status 1.
 */
package ru.seltevo.bgbilling.kernel.pc.server;

import jakarta.servlet.annotation.WebFilter;
import jakarta.servlet.annotation.WebServlet;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.core.StandardContext;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.tomcat.util.descriptor.web.ErrorPage;
import org.apache.tomcat.util.scan.StandardJarScanner;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.application.server.Application;
import ru.seltevo.bgbilling.kernel.application.server.Lifecycle;
import ru.seltevo.bgbilling.kernel.event.processors.ScriptEventProcessor;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.kernel.module.common.enums.ComponentType;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;
import ru.seltevo.common.logging.BGNestedContext;
import ru.seltevo.common.logging.Log4j2;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.oss.kernel.directories.domain.server.DomainRuntimeMap;

public class BGPersonalCabinetServer extends Tomcat implements Lifecycle, BGServerUtils {

    public static final String CONTEXT_PATH_BGBILLING = "/bgbilling";

    @SuppressWarnings("unused")
    public BGPersonalCabinetServer() throws BGException {
        Log4j2.init("data");
        BGNestedContext.push("server");

        Setup setup = Setup.getSetup();

        Logger logger = LogManager.getLogger();

        // SERVER COMMAND PORT
        Application.getInstance().getCommandPortListener().setApplicationBean(this);

        // This and the earlier steps run outside the try block, so their exceptions leave the
        // constructor instead of ending the process.
        new ScriptEventProcessor(setup).start();

        String catalinaHome = ServerUtils.getServerHome();

        // The base directory must be set before getHost or addContext, because Tomcat resolves
        // host and work directories against it.
        setBaseDir(catalinaHome);

        logger.info("catalina.base = " + catalinaHome);

        // checkFiles resolves webroot against the process working directory, not catalinaHome. It
        // creates empty custom.css and js/custom.js files when they are missing.
        checkFiles(new String[] { "custom.css" });
        checkFiles(new String[] { "js", "custom.js" });

        try {
            logger.info("Starting BGPersonalCabinetServer...");

            // Sets the networkaddress.cache.ttl property to 3600 seconds.
            System.getProperties().setProperty("networkaddress.cache.ttl", "3600");

            // The same configured name serves as the engine's default host and as the host's name,
            // so requests for unknown host names land on this host.
            String hostname = setup.get("server.host.name", "localhost.localdomain");

            getEngine().setDefaultHost(hostname);
            getHost().setName(hostname);
            getHost().setAppBase(catalinaHome + "/webroot");

            // Добавление приложения
            StandardContext rootContext = addContext(catalinaHome, setup.get("context.path", CONTEXT_PATH_BGBILLING),
                    "webroot");

            // Коннекторы
            initConnectors(getService(), getConnector());

            // Try-with-resources closes the connection set right after DomainRuntimeMap is
            // initialized, before any servlet is registered.
            try (ConnectionSet connectionSet = ConnectionSet.newInstance(setup, true)) {
                DomainRuntimeMap.getInstance(connectionSet);
            }
            // Kernel and custom servlets are registered before the modules map is published.
            initKernel(rootContext, setup);

            // Модуль
            initModules(rootContext, setup);

            // Adds a package prefix that java.net.URL searches for protocol handlers.
            System.setProperty("java.protocol.handler.pkgs", "seltevo.billing.common.protocol");

            // Tells Tomcat to terminate the JVM when a component fails to initialize.
            System.setProperty("org.apache.catalina.startup.EXIT_ON_INIT_FAILURE", "true");

            logger.info("Start BGServerPC OK");

        } catch (Exception ex) {
            // Only the message goes to the log. The stack trace goes to stderr, and the process
            // exits with status 1.
            logger.error("HTTP server start alarm: " + ex.getMessage() + " exiting...");
            ex.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * Добавить WEB приложение
     * @param catalinaHome -
     * @param contextPath -
     * @param name -
     * @return -
     */
    private StandardContext addContext(String catalinaHome, String contextPath, String name) {
        Setup setup = Setup.getSetup();
        // The document base is catalinaHome/name, and every context shares data/default.web.xml as
        // its default descriptor.
        StandardContext context = (StandardContext) addWebapp(contextPath, catalinaHome + "/" + name);
        context.setDefaultWebXml(catalinaHome + "/data/default.web.xml");
        context.setReloadable(false);
        context.setWorkDir("tmp");
        context.setUseNaming(false);
        // Session timeout is in minutes, 30 when not configured.
        context.setSessionTimeout(setup.getInt("context.session.timeout", 30));

        // Annotation scanning is off, so @WebServlet and @WebFilter classes are registered only
        // through setServletAndFilters, and only when they carry the BGPC markers.
        context.setIgnoreAnnotations(true);
        context.setSessionCookiePath("/");

        // Добавляем ресурсы
        addResources(context);

        StandardJarScanner standardJarScanner = (StandardJarScanner) context.getJarScanner();
        standardJarScanner.setScanManifest(false);
        standardJarScanner.setScanClassPath(false);
        // Only jars whose file name ends in -server.jar are scanned.
        standardJarScanner.setJarScanFilter((jarScanType, jarName) -> {
            return jarName.endsWith("-server.jar");
        });

        // Ошибки
        ParameterMap errorPages = setup.sub(name + ".server.error.");
        // Each entry key is parsed as an HTTP status code and its value becomes the error page
        // location.
        for (Map.Entry<String, String> me : errorPages.entrySet()) {
            ErrorPage errorPage = new ErrorPage();
            errorPage.setErrorCode(Utils.parseInt(me.getKey()));
            errorPage.setLocation(me.getValue());
            context.addErrorPage(errorPage);
        }
        // One access-log valve per context, named after the application directory.
        context.addValve(new MyAccessLogValve(name));

        return context;
    }

    /**
     * Добавляем ресурсы приложения
     * @param context -
     */
    private void addResources(StandardContext context) {
        WebResourceRoot resources = new StandardRoot(context);
        context.setResources(resources);
        resources.setCachingAllowed(true);
        // Delegation makes the web class loader consult its parent before the webapp's own
        // classes.
        context.setDelegate(true);
    }

    /**
     * Добавляем нужные сервлеты
     * @param setup -
     * @param rootContext -
     */
    private void initKernel(StandardContext rootContext, Setup setup) {
        Logger logger = LogManager.getLogger();

        // The kernel package is always scanned first, then each package listed in
        // custom.servlet.package.
        setServletAndFilters(rootContext, "ru.seltevo.bgbilling.kernel.base.server.servlet");
        List<String> customServletPackages = Utils.toList(setup.get("custom.servlet.package"));
        if (customServletPackages != null && !customServletPackages.isEmpty()) {
            customServletPackages.forEach(servletPackage -> {
                logger.info("Add custom servlet from " + servletPackage);
                setServletAndFilters(rootContext, servletPackage);
            });
        }
    }

    /**
     * Добавляем доступные модули в контекст приложения
     * @param setup -
     * @param rootContext -
     */
    private void initModules(StandardContext rootContext, Setup setup) {
        Logger logger = LogManager.getLogger();

        logger.info("Browsing installed modules... and Creating installed modules map...");

        Map<String, String> map = new HashMap<>();

        for (BGInstalledModule m : ModuleCache.getInstance().getInstalledModulesList()) {
            // Only MODULE components go into the map, keyed by name with the server package as
            // value; a duplicate name keeps the last one.
            if (m.getType() == ComponentType.MODULE) {
                map.put(m.getName(), m.getPackageServer());
            }
        }

        // Servlets read the module map from the context under this attribute name.
        rootContext.getServletContext().setAttribute("installed_modules_map", map);
    }

    /**
     * Добавляет в список сервлетов/фильтров, доступных при запуске сервера.
     * @param context -
     * @param packageName -
     */
    private void setServletAndFilters(StandardContext context, String packageName) {
        Logger logger = LogManager.getLogger();
        Map<String, WebFilter> filtersMap = new HashMap<>();
        for (Class<?> clazz : Utils.getClassList(packageName)) {
            String className = clazz.getName();
            // A class carrying both @WebServlet and @WebFilter is treated only as a servlet.
            if (clazz.isAnnotationPresent(WebServlet.class)) {
                if (clazz.isAnnotationPresent(BGPCServlet.class)) {
                    WebServlet webServlet = clazz.getAnnotation(WebServlet.class);
                    addServlet(context, webServlet.name(), className, webServlet.urlPatterns());
                } else {
                    logger.trace("skip class={}", clazz);
                }
            } else if (clazz.isAnnotationPresent(WebFilter.class)) {
                if (clazz.isAnnotationPresent(BGPCFilter.class)) {
                    filtersMap.put(className, clazz.getAnnotation(WebFilter.class));
                } else {
                    logger.trace("skip class={}", clazz);
                }
            }
        }
        // Filters are collected per package and registered after that package's servlets, so sort
        // order applies only within a single call.
        setServletFilter(context, filtersMap);
    }

    /**
     * Выполнение команды
     */
    public String executeCommand(String command, String arg) {
        String result = "";

        // Only the status command is recognized; any other command returns an empty string.
        if (command.equals("status")) {
            result = getStatusString();
        }

        return result;
    }

    public String getStatusString() {
        StringBuffer result = new StringBuffer();

        return result.toString();
    }

}
