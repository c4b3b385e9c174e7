/*
 * Default helpers that configure embedded Tomcat from Setup. They build HTTP and HTTPS connectors
 * from comma-separated host:port lists, register servlets and filters in a context, and create
 * missing custom web files. A servlet whose direct instantiation yields null is looked up through
 * DynamicClassManager and wrapped in a DynamicExecutor when it is an HttpService. Filters are
 * registered in ascending order of their sort init parameter. setCommonConnectorOptions applies
 * shared request-size limits to each connector.
 */
package ru.seltevo.bgbilling.kernel.pc.server;

import jakarta.servlet.Servlet;
import jakarta.servlet.annotation.WebFilter;
import jakarta.servlet.annotation.WebInitParam;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.catalina.Service;
import org.apache.catalina.Wrapper;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.core.StandardContext;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.tomcat.util.IntrospectionUtils;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.apache.tomcat.util.net.SSLHostConfig;
import org.apache.tomcat.util.net.SSLHostConfigCertificate;

import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.bgbilling.server.api.DynamicExecutor;
import ru.seltevo.bgbilling.server.api.HttpService;
import ru.seltevo.bgbilling.server.util.KeyStoreUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;

public interface BGServerUtils {

    /**
     * Добавляем коннекторы
     * @param service -
     * @param oldConnector -
     */
    default void initConnectors(Service service, Connector oldConnector) {
        Setup setup = Setup.getSetup();
        Logger logger = LogManager.getLogger();

        // The default connector is removed first, so if no configured item yields a connector, the
        // service is left with none.
        service.removeConnector(oldConnector);

        String connectorHttp = null;
        connectorHttp = setup.get("connector.http");

        logger.info("HTTP Connector: " + connectorHttp);
        if (connectorHttp != null) {
            String maxThreads = setup.get("connector.http.thread.max", "100");
            String compression = setup.get("connector.http.compression", "off");

            for (String connectorHttpItem : connectorHttp.split(",")) {
                connectorHttpItem = connectorHttpItem.trim();

                // Splitting at the last colon keeps IPv6 hosts intact: "::1:8080" gives host "::1"
                // and port 8080. Items without any colon are skipped.
                int pos = connectorHttpItem.lastIndexOf(':');
                if (pos > -1) {
                    String host = connectorHttpItem.substring(0, pos);
                    if ("*".equals(host)) {
                        host = "true".equals(System.getProperty("java.net.preferIPv4Stack")) ? "0.0.0.0" : "::";
                    }
                    int port = Utils.parseInt(connectorHttpItem.substring(pos + 1), -1);
                    // Items whose port does not come out positive are skipped.
                    if (port > 0) {
                        logger.info("Starting HTTP connector " + host + ":" + port + "...");

                        Connector connector = new Connector();

                        IntrospectionUtils.setProperty(connector, "address", host);
                        connector.setPort(port);
                        connector.setEnableLookups(false);

                        // Thread limit and compression are shared by all HTTP connectors, with
                        // defaults of 100 threads and compression off. Compression targets
                        // text/xml responses of at least 2048 bytes.
                        connector.setProperty("maxThreads", maxThreads);
                        connector.setProperty("compression", compression);
                        connector.setProperty("compressionMinSize", "2048");
                        connector.setProperty("compressableMimeType", "text/xml");
                        connector.setProperty("sendReasonPhrase", "true");

                        setCommonConnectorOptions(connector);

                        service.addConnector(connector);
                    }
                }
            }
        }

        String connectorHttps = setup.get("connector.https");
        logger.info("HTTPS Connector: " + connectorHttps);
        if (connectorHttps != null) {
            // HTTPS connectors default to 10 threads. Protocols and ciphers are set only when
            // configured.
            String connectorHttpsThreadMax = setup.get("connector.https.thread.max", "10");

            String sslEnabledProtocols = setup.get("connector.https.sslEnabledProtocols", null);
            String sslCiphers = setup.get("connector.https.ciphers", null);

            for (String connectorHttpsItem : connectorHttps.split(",")) {
                connectorHttpsItem = connectorHttpsItem.trim();

                int pos = connectorHttpsItem.lastIndexOf(':');
                if (pos > -1) {
                    String host = connectorHttpsItem.substring(0, pos);
                    if ("*".equals(host)) {
                        host = "true".equals(System.getProperty("java.net.preferIPv4Stack")) ? "0.0.0.0" : "::";
                    }
                    int port = Utils.parseInt(connectorHttpsItem.substring(pos + 1), -1);
                    if (port > 0) {
                        logger.info("Starting HTTPS connector " + host + ":" + port + "...");

                        String password = setup.get("keystore.password", "bgbilling");
                        String alias = setup.get("keystore.alias");

                        Connector connector = new Connector();

                        IntrospectionUtils.setProperty(connector, "address", host);
                        connector.setPort(port);
                        connector.setEnableLookups(false);
                        connector.setScheme("https");
                        connector.setProperty("SSLEnabled", "true");

                        connector.setProperty("maxThreads", connectorHttpsThreadMax);
                        connector.setProperty("sendReasonPhrase", "true");

                        SSLHostConfig sslConfig = new SSLHostConfig();

                        // When the keystore file is missing, an error is logged and the connector
                        // is added without a certificate.
                        if (KeyStoreUtils.getKeyStoreFile().exists()) {
                            SSLHostConfigCertificate certificate = new SSLHostConfigCertificate(sslConfig,
                                    SSLHostConfigCertificate.Type.RSA);

                            certificate.setCertificateKeyPassword(password);
                            certificate.setCertificateKeystorePassword(password);
                            if (alias != null) {
                                certificate.setCertificateKeyAlias(alias);
                            }
                            certificate.setCertificateKeystoreFile(KeyStoreUtils.getKeyStoreFile().getAbsolutePath());
                            sslConfig.addCertificate(certificate);

                            // truststorefile
                            if (KeyStoreUtils.checkTrustStoreNotEmpty(password)) {
                                logger.info("Found public certificates in keystore. Set as truststore.");
                                sslConfig.setTruststoreFile(KeyStoreUtils.getKeyStoreFile().getAbsolutePath());
                                sslConfig.setTruststorePassword(password);
                            } else {
                                logger.info("Not found public certificates in keystore. Skip as truststore.");
                                sslConfig.setTruststorePassword(password);
                            }

                            // "want" asks clients for a certificate but does not reject
                            // connections without one.
                            sslConfig.setCertificateVerification("want");

                            connector.addSslHostConfig(sslConfig);
                        } else {
                            logger.error("KeyStore file " + KeyStoreUtils.getKeyStoreFile().getAbsolutePath()
                                    + " NOT FOUND! Certificates and private key not loaded!");
                        }

                        setCommonConnectorOptions(connector);

                        if (sslEnabledProtocols != null) {
                            connector.setProperty("sslEnabledProtocols", sslEnabledProtocols);
                        }
                        if (sslCiphers != null) {
                            connector.setProperty("ciphers", sslCiphers);
                        }

                        service.addConnector(connector);
                    }
                }
            }
        }

    }

    /**
     * Устанавливаем дополнительные параметры для коннектора
     * @param connector -
     */
    private void setCommonConnectorOptions(Connector connector) {
        Setup setup = Setup.getSetup();
        connector.setUseBodyEncodingForURI(true);
        // The maximum POST size defaults to 10000000 bytes. The size of a POST body saved during
        // authentication is fixed at 1000000 bytes.
        connector.setMaxPostSize(setup.getInt("max.post.size", 10000000));
        connector.setMaxSavePostSize(1000000);
    }

    /**
     * Добавляет сервлет.
     */
    default void addServlet(StandardContext context, String servletName, String servletClass, String[] mappings) {
        Logger logger = LogManager.getLogger();
        // A null class name or null mappings registers nothing.
        if (mappings != null && servletClass != null) {
            try {
                @SuppressWarnings("deprecation")
                Object s = Utils.newInstance(servletClass, Servlet.class);
                // When direct instantiation yields null, the class is loaded through
                // DynamicClassManager; an HttpService implementation is then wrapped in a
                // DynamicExecutor built from the class name.
                if (s == null) {
                    Class<?> clazz = DynamicClassManager.getInstance().loadClass(servletClass);
                    if (clazz != null && HttpService.class.isAssignableFrom(clazz)) {
                        s = new DynamicExecutor(servletClass);
                    }
                }
                if (s != null) {
                    // The servlet name falls back to the class name.
                    servletName = servletName != null ? servletName : servletClass;

                    Wrapper wrapper = context.createWrapper();
                    wrapper.setName(servletName);
                    wrapper.setServletClass(servletClass);
                    // The ready instance is handed to the wrapper, so Tomcat uses it rather than
                    // creating its own.
                    wrapper.setServlet((Servlet) s);
                    context.addChild(wrapper);

                    for (String mapping : mappings) {
                        context.addServletMappingDecoded(mapping, servletName);
                        logger.info("Add mapping: " + servletClass + " to " + mapping);
                    }
                }
            } catch (Exception e) {
                // Errors are logged and only this servlet is skipped, so one bad class does not
                // stop the rest of startup.
                logger.error("Error while init class " + servletClass, e);
            }
        }
    }

    /**
     * Добавляет фильтр.
     */
    default void setServletFilter(StandardContext context,
            Map<String, WebFilter> filtersMap) {
        Logger logger = LogManager.getLogger();
        List<String> sortKeys = new ArrayList<>();
        filtersMap.keySet().forEach(key -> {
            sortKeys.add(key);
        });

        // A missing, empty or non-numeric sort value ranks as Integer.MAX_VALUE. Example: sort 10,
        // sort 2 and no sort register in the order 2, 10, then the unsorted filter. The sort is
        // stable, so ties keep the HashMap key order.
        Collections.sort(sortKeys, (o1, o2) -> {
            int sort1 = Utils.parseInt(getSort(filtersMap.get(o1)), Integer.MAX_VALUE);
            int sort2 = Utils.parseInt(getSort(filtersMap.get(o2)), Integer.MAX_VALUE);

            return Integer.compare(sort1, sort2);
        });

        for (String filterClass : sortKeys) {
            WebFilter wf = filtersMap.get(filterClass);
            String filterName = wf.filterName();
            String[] mappings = wf.urlPatterns();

            FilterDef filterDef = new FilterDef();

            filterDef.setFilterName(filterName);
            filterDef.setFilterClass(filterClass);

            // Every init parameter, sort included, is passed to the filter.
            for (WebInitParam initParam : wf.initParams()) {
                filterDef.addInitParameter(initParam.name(), initParam.value());
            }

            context.addFilterDef(filterDef);

            for (String mapping : mappings) {
                FilterMap filterMap = new FilterMap();
                filterMap.addURLPattern(mapping);
                filterMap.setFilterName(filterName);

                // Filter maps are added in sorted order, and Tomcat runs matching filters in the
                // order of their maps.
                context.addFilterMap(filterMap);
                logger.info("Add mapping: " + filterClass + " to " + mapping);
            }
        }
    }

    /**
     * Добавляем файлы, если их нет.
     */
    default void checkFiles(String[] customFileName) {
        Logger logger = LogManager.getLogger();
        // The webroot path is relative to the process working directory.
        Path webrootPath = Paths.get("webroot");

        if (!Files.exists(webrootPath)) {
            logger.error(webrootPath.toString() + " not found!");
        } else {
            // Array elements become path segments: {"js", "custom.js"} resolves to
            // webroot/js/custom.js.
            Path customPath = Paths.get(webrootPath.toString(), customFileName);
            if (!Files.exists(customPath)) {
                try {
                    // Missing parent directories are created first, then an empty file. An
                    // IOException is only logged.
                    Files.createDirectories(customPath.getParent());
                    Files.createFile(customPath);
                } catch (IOException ex) {
                    logger.error(ex);
                }
            }
        }
    }

    /**
     * Получаем значение sort
     * @param webFilter -
     * @return -
     */
    private String getSort(WebFilter webFilter) {
        String sort = "";
        // If several sort parameters exist, the last one wins. With none, the empty string makes
        // the comparator use its default.
        for (WebInitParam initParam : webFilter.initParams()) {
            if ("sort".equals(initParam.name())) {
                sort = initParam.value();
            }
        }

        return sort;
    }
}
