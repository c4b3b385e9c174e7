/*
 * Holds the agent's settings as one shared instance, built from a Setup by initGlobalConfig and
 * fetched with getGlobalConfig. The constructor first groups the dotted sections for tariffs,
 * RADIUS attributes and activation parameters into lists of maps sorted with KeyComparator. It
 * then reads the scalar keys with their defaults and finds the shell scripts' directory by
 * locating init.sh on the classpath. Most getters return values fixed at construction; getOption,
 * getConnectorOptions and getHeaderNameRemoteAddress query the Setup again on every call.
 */
package ru.seltevo.bgbilling.kernel.wifi;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;

public class GlobalConfig {
    private static Logger log = LogManager.getLogger();

    private Setup setup = null;
    /**
     * Each map stands for one configured attribute group: its group name under "key", plus any of
     * "vendorCode", "attrCode" and "type".
     */
    private List<Map<String, String>> authAttrs = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> realms = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> activateParams = new ArrayList<Map<String, String>>();
    private String serverLogin = null;
    private String serverPasswd = null;
    private String serverHttpUrl = null;
    private String serverHttpsUrl = null;
    private String statHttpUrl = null;
    private String statHttpsUrl = null;
    private String passwordUrl = null;
    private String portalHttpUrl = null;
    private String portalHttpsUrl = null;
    private String cardLink = null;
    boolean useRealm = false;
    private boolean showStatistics = false;
    private boolean remindPassword = true;
    private boolean activate = false;
    private boolean activateWithForward = false;
    private boolean useHttps = false;
    private int httpPort = 0;
    private int httpsPort = 0;
    private int moduleId = 0;
    /**
     * Null until initGlobalConfig runs.
     */
    private static GlobalConfig cfg = null;
    private String loginScript = null;
    private String logoutScript = null;
    private String initScript = null;
    private String ipCountScript = null;
    private int agentPort = 0;
    private boolean dhcp = false;
    private int adminPort = 0;
    private String accountHost = null;
    private String authHost = null;
    private int accountPort = 0;
    private int authPort = 0;
    private byte[] secret = null;
    private String nasId = null;
    /**
     * Static, so the most recently built config sets the ARP command for every instance.
     */
    private static String arpCommand = null;
    private boolean useIpTables = true;
    boolean clearChain = false;

    private boolean sendRadiusUpdates = false;
    /**
     * Default of 60, used when radius.update.timeout is absent.
     */
    private int radiusUpdateTimeout = 60;

    private boolean allowLinking = false;
    private boolean useSSI = false;
    private boolean useHttpsClientAuth = true;

    /**
     * Returns null if initGlobalConfig has not been called yet.
     */
    public static GlobalConfig getGlobalConfig() {
        return cfg;
    }

    public static void initGlobalConfig(Setup setup) {
        // Each call replaces the shared instance; callers that kept the old reference go on using
        // the old values.
        cfg = new GlobalConfig(setup);
    }

    private GlobalConfig(Setup setup) {
        this.setup = setup;

        // чтение параметров для передачи в подключаемые обработчики
        initRealms();
        initSAuthAttributeList();

        initActivateParameters();

        moduleId = setup.getInt("billing.server.module.id", 0);
        serverLogin = setup.get("billing.server.login", null);
        serverPasswd = setup.get("billing.server.passwd", null);
        serverHttpUrl = setup.get("billing.server.http.url", null);
        serverHttpsUrl = setup.get("billing.server.https.url", null);
        portalHttpUrl = setup.get("portal.http.url", null);
        portalHttpsUrl = setup.get("portal.https.url", null);

        // Any positive value turns reminders on; the default 0 turns them off.
        remindPassword = setup.getInt("billing.server.password.remind", 0) > 0;

        httpPort = setup.getInt("portal.http.port", 9090);
        httpsPort = setup.getInt("portal.https.port", 0);
        cardLink = setup.get("portal.card.link", "");
        // Only the exact value 1 enables realms, unlike the "> 0" flags around it.
        useRealm = setup.getInt("portal.use.realm", 0) == 1;
        useHttps = setup.getInt("wifi.agent.server.https", 0) > 0;
        showStatistics = setup.getInt("billing.server.show.statistics", 0) > 0;
        // Derived by appending to the server URL, e.g. base "X" gives "X/webexecuter"; the same is
        // done for HTTPS.
        statHttpUrl = serverHttpUrl + "/webexecuter";
        statHttpsUrl = serverHttpsUrl + "/webexecuter";
        agentPort = setup.getInt("wifi.agent.port", 5555);

        dhcp = setup.getInt("dhcp", 0) > 0;
        adminPort = setup.getInt("wifi.agent.port.admin", 5556);
        authHost = setup.get("radius.auth.host", null);
        accountHost = setup.get("radius.account.host", null);
        authPort = setup.getInt("radius.auth.port", 1815);
        accountPort = setup.getInt("radius.account.port", 1816);
        // The secret string is turned into bytes with the platform's default charset.
        secret = setup.get("radius.secret", "").getBytes();
        nasId = setup.get("radius.nasId", null);

        // set command
        arpCommand = setup.get("wifi.agent.arp.command", "/sbin/arp");

        // The key is inverted: setting wifi.agent.not.use.iptables to 1 turns iptables use off;
        // any other value or no value keeps it on.
        useIpTables = setup.getInt("wifi.agent.not.use.iptables", 0) != 1;

        // The default of 1 means updates are sent unless the key is set to some other value.
        sendRadiusUpdates = setup.getInt("radius.update.send", 1) == 1;
        radiusUpdateTimeout = setup.getInt("radius.update.timeout",
                radiusUpdateTimeout);

        useHttpsClientAuth = setup.getBoolean("portal.https.client.auth", true);

        activate = setup.getBoolean("portal.activate", false);
        activateWithForward = setup.getBoolean("portal.activate.with.forward",
                false);

        try {
            // The lookup path is script.path (default "/") with "script/init.sh" appended
            // directly, so script.path must end with "/"; for example "/conf/" resolves to
            // "/conf/script/init.sh".
            URL url = WiFiAgent.class.getResource(System.getProperty(
                    "script.path", "/") + "script/init.sh");
            if (url == null)
                log.error(WiFiAgent.class.getResource("/").getPath()
                        + "script/init.sh not found...");
            else {
                String path = url.getPath();
                // Cutting at "init.sh" leaves the directory, e.g. ".../script/init.sh" becomes
                // ".../script/"; the other three scripts are expected in that same directory.
                path = path.substring(0, path.indexOf("init.sh"));

                loginScript = path + "login.sh";
                logoutScript = path + "logout.sh";
                initScript = path + "init.sh";
                ipCountScript = path + "ip_counts.sh";
            }
        } catch (Exception e) {
            // On an error, or when init.sh is not found, the four script paths stay null and
            // construction goes on.
            log.error("error init config", e);
        }

        allowLinking = setup.getInt("portal.allow.linking", 0) == 1;

        useSSI = setup.getInt("portal.use.ssi", 0) == 1;
        // Only the value 1 makes the agent clear its iptables chain.
        clearChain = setup.getInt("wifi.agent.iptables.clear", 0) == 1;
    }

    public String getAccountHost() {
        return accountHost;
    }

    public int getAccountPort() {
        return accountPort;
    }

    public String getAuthHost() {
        return authHost;
    }

    public int getAuthPort() {
        return authPort;
    }

    public String getNasId() {
        return nasId;
    }

    public byte[] getSecret() {
        return secret;
    }

    public String getInitScript() {
        return initScript;
    }

    public String getLoginScript() {
        return loginScript;
    }

    public String getLogoutScript() {
        return logoutScript;
    }

    public String getCardLink() {
        return cardLink;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public int getHttpsPort() {
        return httpsPort;
    }

    public int getModuleId() {
        return moduleId;
    }

    public String getPasswordUrl() {
        return passwordUrl;
    }

    public String getPortalHttpsUrl() {
        return portalHttpsUrl;
    }

    public String getPortalHttpUrl() {
        return portalHttpUrl;
    }

    public boolean isRemindPassword() {
        return remindPassword;
    }

    public String getServerHttpsUrl() {
        return serverHttpsUrl;
    }

    public String getServerHttpUrl() {
        return serverHttpUrl;
    }

    public String getServerLogin() {
        return serverLogin;
    }

    public String getServerPasswd() {
        return serverPasswd;
    }

    public boolean isShowStatistics() {
        return showStatistics;
    }

    public String getStatHttpsUrl() {
        return statHttpsUrl;
    }

    public String getStatHttpUrl() {
        return statHttpUrl;
    }

    public boolean isUseHttps() {
        return useHttps;
    }

    public boolean isUseRealm() {
        return useRealm;
    }

    public List<Map<String, String>> getAuthAttrs() {
        return authAttrs;
    }

    public List<Map<String, String>> getRealms() {
        return realms;
    }

    public Setup getSetup() {
        return setup;
    }

    /**
     * Reads from Setup on each call and is not cached.
     */
    public String getOption(String key) {
        return setup.get(key);
    }

    /**
     * Чтение атрибутной информации из конфигурации
     */
    private void initSAuthAttributeList() {
        // The prefix is used exactly as written here, so configuration keys must match this
        // spelling.
        final String prefix = "wifi.agent.radius.atrubute.";
        ParameterMap values = setup.sub(prefix);
        Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();
        String longKey, key, suffix;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            longKey = entry.getKey();
            // Each key is split at its first dot: "1.vendor" gives group "1" and suffix "vendor".
            // A key with no dot makes substring throw StringIndexOutOfBoundsException, which ends
            // the constructor.
            key = longKey.substring(0, longKey.indexOf("."));
            suffix = longKey.substring(longKey.indexOf(".") + 1);

            Map<String, String> value = result.get(key);
            if (value == null) {
                value = new HashMap<String, String>();
                result.put(key, value);
                value.put("key", key);
            }
            // Suffixes are matched with startsWith, so "vendorId" also fills vendorCode; suffixes
            // matching none of the three are ignored, and a later match for the same field
            // overwrites an earlier one.
            if (suffix.startsWith("vendor"))
                value.put("vendorCode", entry.getValue());
            else if (suffix.startsWith("attr"))
                value.put("attrCode", entry.getValue());
            else if (suffix.startsWith("type"))
                value.put("type", entry.getValue());
        }
        // HashMap iteration order is arbitrary, so the groups are sorted to give the list a set
        // order.
        authAttrs.addAll(result.values());
        Collections.sort(authAttrs, new KeyComparator());
    }

    /**
     * Чтение секции с данными конфигурации для конектора
     */
    public Map<String, String> getConnectorOptions(String prefix) {
        ParameterMap values = setup.sub(prefix);
        // Builds a fresh map on every call, so callers can change it without touching the Setup.
        Map<String, String> connectorOptions = new HashMap<String, String>();

        for (Map.Entry<String, String> entry : values.entrySet()) {
            connectorOptions.put(entry.getKey(), entry.getValue());
        }

        return connectorOptions;
    }

    /**
     * Чтение списка поддерживаемых тарифов из конфигурации
     */
    private void initRealms() {
        // Unlike the attribute list, every suffix of each tariff group is kept, so a tariff can
        // carry any named settings.
        Map<String, Map<String, String>> result = readParams("portal.tarif.");
        realms.addAll(result.values());
        Collections.sort(realms, new KeyComparator());
    }

    /**
     * Groups keys under prefix by the text before their first dot: "a.name"="X" and "a.id"="3"
     * give one map {key=a, name=X, id=3}. A suffix that is literally "key" overwrites the group
     * name.
     */
    protected Map<String, Map<String, String>> readParams(String prefix) {
        ParameterMap values = setup.sub(prefix);
        Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();

        String longKey, key, suffix;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            longKey = entry.getKey();
            key = longKey.substring(0, longKey.indexOf("."));
            suffix = longKey.substring(longKey.indexOf(".") + 1);

            Map<String, String> valueMap = result.get(key);
            if (valueMap == null) {
                valueMap = new HashMap<String, String>();
                result.put(key, valueMap);
                valueMap.put("key", key);
            }
            // The suffix keeps everything after the first dot, so "a.b.c" is stored under "b.c".
            valueMap.put(suffix, entry.getValue());
        }
        return result;
    }

    /**
     * Чтение списка услуг для самоактивации
     */
    private void initActivateParameters() {
        // Same grouping as tariffs, sorted the same way, for self-activation parameters.
        Map<String, Map<String, String>> result = readParams("portal.activate.parameter.");
        activateParams.addAll(result.values());
        Collections.sort(activateParams, new KeyComparator());
    }

    public int getAdminPort() {
        return adminPort;
    }

    public int getAgentPort() {
        return agentPort;
    }

    public boolean isDhcp() {
        return dhcp;
    }

    public String getArpCommand() {
        return arpCommand;
    }

    public boolean isAllowLinking() {
        return allowLinking;
    }

    public boolean isUseSSI() {
        return useSSI;
    }

    public boolean isUseIpTables() {
        return useIpTables;
    }

    public boolean isClearChain() {
        return clearChain;
    }

    public String getIpCountScript() {
        return ipCountScript;
    }

    public boolean isSendRadiusUpdates() {
        return sendRadiusUpdates;
    }

    public int getRadiusUpdateTimeout() {
        return radiusUpdateTimeout;
    }

    public boolean isUseHttpsClientAuth() {
        return useHttpsClientAuth;
    }

    public String getHeaderNameRemoteAddress() {
        // Read from Setup on each call.
        return setup.get("portal.http.header.name.remote.addr");
    }

    public boolean isActivate() {
        return activate;
    }

    public boolean isActivateWithForward() {
        return activateWithForward;
    }

    public List<Map<String, String>> getActivateParams() {
        // Returns the internal list itself, so changes made by callers are seen by every other
        // user of this config.
        return activateParams;
    }
}
