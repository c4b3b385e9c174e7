/*
 * Keeps the client's list of servers keyed by server key, along with the active server, the
 * authorized servers and the one server marked for update, and drives connecting to and
 * disconnecting from them. getManager creates the single instance, and its constructor loads the
 * list. The list comes from a JSON servers config or, when that config is empty, from setup
 * properties in two key layouts. connect fetches a menu/toolbar document and copies its time zone,
 * user id, nodes and plugin ids into the DBInfo and shared state. It then pushes that server's
 * parameters into ClientSetup. Tab lists are saved and restored per server, and flush and
 * saveServersConfig write settings back.
 */
package seltevo.billing.module.common;

import seltevo.billing.module.admin.DBInfo;
import seltevo.billing.module.admin.TransferManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.JPanel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.runner.BGClientRunnerCipher;
import ru.seltevo.bgbilling.client.runner.BGClientRunnerUtil;
import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.contract.base.client.ContractTabbedPane;
import ru.seltevo.bgbilling.kernel.plugin.client.BGPluginManagerClient;
import ru.seltevo.bgbilling.kernel.plugin.client.inpoint.OnStop;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * Also acts as the Comparator that getInfoLists sorts with, so list order is defined by compare at
 * the end of the class.
 */
public class DBInfoManager implements Comparator<DBInfo>
{
    /**
     * Loaded from the JSON "param" object and handed back out through saveServersConfig.
     */
    private boolean anySSL = false;
    /**
     * Set by setActiveDBInfo and cleared by disconnect only when the disconnected server has the
     * same key. flush reads its email.
     */
    private DBInfo active = null;
    /**
     * Survives setActiveDBInfo(null), so the last active server stays the default. It is loaded
     * from the JSON param or from the user config key "db.server.default.key".
     */
    private String defaultServerKey = null;
    /**
     * Holds a single key, so at most one server is marked for update at a time.
     */
    private String updateServerKey  = null;

    /**
     * Stays null until the first successful setMenuToolBarData.
     */
    private Set<String> serverPluginSet = null;
    /**
     * Only the value "true" is ever stored, so the presence of a key means the server is
     * authorized.
     */
    private Map<String, String> authorizedKeys = new HashMap<>();
    /**
     * Keyed by getDbServerKey. A second server with the same key replaces the first.
     */
    private Map<String, DBInfo> globalServers  = new HashMap<>();
    private Map<String, List<JPanel>> tabs = new HashMap<>();
    private Map<String, Integer> selectedTabs = new HashMap<>();
    /**
     * Defaults to "all", and getServersListMode falls back to "all" when it is null.
     */
    private String serversListMode = "all";

    /**
     * Captured once at class load so setMenuToolBarData can restore the startup zone after a
     * server has overridden the JVM default.
     */
    private final static TimeZone defaultTimeZone = TimeZone.getDefault();

    private static DBInfoManager manager;
    public static DBInfoManager getManager()
    {
        // Lazily created on first call. Construction immediately runs parseServersConfig.
        if(manager == null)
            manager = new DBInfoManager();
        return manager;
    }

    private DBInfoManager()
    {
        parseServersConfig();
    }

    public DBInfo getInfo(String key)
    {
        return key != null ? globalServers.get(key) : null;
    }

    public void addServer(DBInfo dbInfo)
    {
        // Unlike removeServer, this does not persist the change.
        globalServers.put(dbInfo.getDbServerKey(), dbInfo);
    }

    public void removeServer(DBInfo dbInfo)
    {
        globalServers.remove(dbInfo.getDbServerKey());
        // Writes the servers config right away, so a removal is stored even without flush.
        saveServersConfig();
    }

    public List<DBInfo> getInfoLists()
    {
        List<DBInfo> retList = new ArrayList<>();
        for (Map.Entry<String, DBInfo> entry : globalServers.entrySet()) {
           retList.add(entry.getValue());
        }
        Collections.sort(retList, this);
        return retList;
    }

    /**
     * true keeps only favorites and false keeps only non-favorites. Both results stay in the title
     * order from getInfoLists.
     */
    public List<DBInfo> getInfoLists(boolean b)
    {
        List<DBInfo> all = getInfoLists();
        List<DBInfo> retList = new ArrayList<>();
        if(b)
          retList.addAll(all.stream().filter(w -> w.isFavorite()).collect(Collectors.toList()));
        else
          retList.addAll(all.stream().filter(w -> !w.isFavorite()).collect(Collectors.toList()));
        return retList;
    }

    public void setActiveDBInfo(DBInfo dbInfo)
    {
        active = dbInfo;
        // A null argument clears the active server but leaves defaultServerKey as it was.
        if (dbInfo != null)
            defaultServerKey = dbInfo.getDbServerKey();
    }

    public void setAutorized(DBInfo dbInfo, boolean b)
    {
        if (b)
            authorizedKeys.put(dbInfo.getDbServerKey(), "true");
        else
            authorizedKeys.remove(dbInfo.getDbServerKey());
    }

    public boolean isAutorized(DBInfo dbInfo)
    {
        return authorizedKeys.get(dbInfo.getDbServerKey()) != null && authorizedKeys.get(dbInfo.getDbServerKey()).equals("true");
    }

    protected void saveParamsToSetup(DBInfo dbInfo)
    {
    	ClientSetup clientSetup = ClientSetup.getInstance();
        // Drops every "dbinfo." entry left by the previous server before adding this one's, so
        // parameters do not carry over between servers.
        clientSetup.removeAllWithPrefix("dbinfo.");
        clientSetup.putAll(dbInfo.getParamsMap());
        clientSetup.setModulesParametrs(dbInfo.getModulesParamsMap());
        clientSetup.setPluginsParametrs(dbInfo.getPluginsParamsMap());
    }

    public List<JPanel> loadTabs(DBInfo dbInfo)
    {
        List<JPanel> retList = tabs.get(dbInfo.getDbServerKey());

        ContractTabbedPane tabbedPane = BGClientBase.getFrame().getTabbedPane();
        tabbedPane.setTabList(retList);
        // An index is applied only if one was saved. After removeTabs the stored value is null, so
        // no selection is restored.
        Integer selectedIndex = selectedTabs.get(dbInfo.getDbServerKey());

        if (selectedIndex != null)
            tabbedPane.setSelectedIndex(selectedIndex);

        return retList;
    }

    public void removeTabs(DBInfo dbInfo)
    {
        List<JPanel> panels = tabs.get(dbInfo.getDbServerKey());
        if (panels != null)
            panels.clear();
        // Storing null instead of removing the key has the same effect for later get calls.
        selectedTabs.put(dbInfo.getDbServerKey(), null);
    }

    public boolean connect(DBInfo dbInfo)
    {
        // Both flags are reset first, so a failed attempt leaves the server marked neither
        // connected nor authorized.
        setAutorized(dbInfo, false);
        dbInfo.setConnected(false);

        if (!performConnect(dbInfo))
            return false;

        dbInfo.setConnected(true);
        setAutorized(dbInfo, true);
        return true;
    }

    protected boolean performConnect(DBInfo dbInfo)
    {
        if (!setMenuToolBarData(dbInfo))
            return false;
        // Parameters reach ClientSetup only after the menu request and its checks have succeeded.
        saveParamsToSetup(dbInfo);
        return true;
    }

    public boolean setMenuToolBarData(DBInfo dbInfo)
    {
    	// The proxy is applied before the menu request is made.
    	dbInfo.setProxy();
        Document doc = getMenu(dbInfo);
    	if(doc == null)
            return false;

    	// A bad status fails the connect before the time zone or any DBInfo field is touched.
    	if(!ClientUtils.checkStatus(doc))
            return false;

        // use the server's time zone if given, otherwise the local default
        String timeZone = XMLUtils.selectText(doc, "//data/@timeZone");
    	// The JVM-wide default zone is changed here. If a server sends no timeZone, the startup
    	// zone is restored rather than the previous server's zone being kept.
    	if(Utils.notBlankString(timeZone))
            TimeZone.setDefault(TimeZone.getTimeZone(timeZone));
    	else
        TimeZone.setDefault(defaultTimeZone);

        // A missing or unparsable userId becomes 0.
        ClientSetup.getInstance().setUserId(Utils.parseInt(XMLUtils.selectText(doc, "//data/@userId"), 0));
        // "?" is shown in the title when the server sends no clientversion.
        String serverVersionNumber = XMLUtils.selectText(doc, "//data/@clientversion", "?");
        BGClientBase.getFrame().setTitle("BGBillingClient (вер. " + serverVersionNumber + ")");

        // Records whichever zone has just become the default.
        dbInfo.setTimeZone(TimeZone.getDefault());

        dbInfo.setMenuBarNode(XMLUtils.selectNode(doc, "//menuBar"));
        dbInfo.setToolBarNode(XMLUtils.selectNode(doc, "//toolBar"));
    	dbInfo.setParamsNode(XMLUtils.selectNode(doc, "//params"));
    	dbInfo.setModulesNode(XMLUtils.selectNode(doc, "//moduleParams"));
    	dbInfo.setPluginsNode(XMLUtils.selectNode(doc, "//pluginParams"));
    	dbInfo.setFirmTitle(doc.getDocumentElement().getAttribute("firmTitle"));
    	dbInfo.setServerVersion(doc.getDocumentElement().getAttribute("serverversion"));
    	dbInfo.setUser(doc.getDocumentElement().getAttribute("user"));

    	setPluginSet(doc);

        return true;
    }

    public void disconnect(DBInfo dbInfo)
    {
        // OnStop plugins run whenever some server is active, even if it is not the one being
        // disconnected.
        if (getActiveDBInfo() != null)
            for (OnStop p : BGPluginManagerClient.getManager().getInvokeables(OnStop.class, false))
                p.onStop();

        dbInfo.setConnected(false);
        setAutorized(dbInfo, false);
        removeTabs(dbInfo);

        if (getActiveDBInfo() != null && getActiveDBInfo().getDbServerKey().equals(dbInfo.getDbServerKey()))
            setActiveDBInfo(null);
    }

    public DBInfo getActiveDBInfo()
    {
        return active;
    }

    public String getDefaultServerKey()
    {
        return defaultServerKey;
    }

    /**
     * request Menu on DBInfo server
     * @param serverInfo
     * @return Menu document
     */
    protected Document getMenu(DBInfo serverInfo)
    {
    	Request request = new Request();
    	request.setModule("admin");
    	request.setAction("MenuAndToolBar");
    	Document doc = null;
    	try
        {
            doc = TransferManager.getDocument(request, serverInfo);
    	}
        catch (Exception e)
        {
            ClientUtils.showErrorMessageDialog(e.getLocalizedMessage());
    	    e.printStackTrace();
    	}
        return doc;
    }

    public void saveTabs(DBInfo key)
    {
        List<JPanel> panels = tabs.get(key.getDbServerKey());

        // The old list object is emptied, then replaced by a fresh copy of the tabbed pane's
        // current tabs and its selected index.
        if (panels != null)
            panels.clear();

        panels = new ArrayList<>();
        ContractTabbedPane tabbedPane = BGClientBase.getFrame().getTabbedPane();
        panels.addAll(tabbedPane.getTabList());

        tabs.put(key.getDbServerKey(), panels);
        selectedTabs.put(key.getDbServerKey(), tabbedPane.getSelectedIndex());
    }

    protected String getSetupValue(ClientSetup clientSetup, String keyInfo, String def)
    {
        // Lookup order is the setup value first, then a system property of the same name, then
        // def.
        return clientSetup.get(keyInfo, System.getProperty(keyInfo, def));
    }

    /**
     * Order follows HashMap iteration, not titles. A key that is not in globalServers yields a
     * null element.
     */
    public List<DBInfo> getAuthList()
    {
        List<DBInfo> retList = new ArrayList<>();

        for (String key : authorizedKeys.keySet())
        {
            retList.add(getInfo(key));
        }

        return retList;
    }

    /**
     * Reads db.server.0., db.server.1. and so on, and stops at the first index missing a title or
     * url. For example, if indexes 0 and 1 are complete and index 2 lacks a url, the result holds
     * keys "0" and "1", and index 3 is never read. Title, url and proxy can come from system
     * properties through getSetupValue, while login, password and favorite come only from setup.
     * An exception returns whatever was collected so far.
     */
    protected List<DBInfo> parseDBInfo()
    {
        List<DBInfo> dbInfoList = new ArrayList<>();

        try
        {
            int i = 0;
            String keyPrefix;
            ClientSetup clientSetup = ClientSetup.getInstance();
            for (;;)
            {
                keyPrefix = "db.server."+i+".";
                DBInfo dbInfo = new DBInfo();
                dbInfo.setLocalItem(false);
                dbInfo.setDbServerKey(String.valueOf(i));
                dbInfo.setDbServerTitle(getSetupValue(clientSetup, keyPrefix+"title", null));
                dbInfo.setDbServerURL(getSetupValue(clientSetup, keyPrefix+"url", null));
                dbInfo.setDbServerProxyHost(getSetupValue(clientSetup, keyPrefix+"proxy.host", ""));
                dbInfo.setDbServerProxyPort(getSetupValue(clientSetup, keyPrefix+"proxy.port", ""));
                dbInfo.setDbServerLogin(clientSetup.get(keyPrefix+"login", ""));
                dbInfo.setDbServerPassword(clientSetup.get(keyPrefix+"password", ""));
                dbInfo.setFavorite(Utils.parseBoolean(clientSetup.get(keyPrefix+"favorite", "")));

                if (dbInfo.getDbServerTitle() == null || dbInfo.getDbServerURL() == null)
                    break;

                dbInfoList.add(dbInfo);
                i++;
            }
        }
        catch(Exception e)
        {
            // Nothing to do...
        }

        return dbInfoList;
    }

    protected void setPluginSet(Document doc)
    {
        // LinkedHashSet keeps document order and drops duplicate ids. getElementsByTagName also
        // finds nested plugin elements.
        Set<String> serverPlugins = new LinkedHashSet<>();
        Element pluginList = XMLUtils.selectElement(doc, "//pluginParams");
        if ( pluginList != null)
        {
            NodeList plugins = pluginList.getElementsByTagName("plugin");
            for (int i = 0, size = plugins.getLength(); i < size; i++)
            {
                Element pluginEl = (Element)plugins.item(i);
                serverPlugins.add(pluginEl.getAttribute("id"));
            }
        }

        setServerPluginSet(serverPlugins);
        // The same set object is stored here and given to the plugin manager.
        BGPluginManagerClient.getManager().setPluginsOnServer(serverPlugins);

    }

    /**
     * Сохраняет все настройки
     */
    public void flush() {
        final ClientSetup clientSetup = ClientSetup.getInstance();
        for (Map.Entry<String, DBInfo> entry : globalServers.entrySet()) {
            final DBInfo info = entry.getValue();

            // Each server's old keys are removed before rewriting. A non-local server without
            // saveAccount therefore ends up with nothing stored.
            clientSetup.removeAllWithPrefixFromUserConfig("db.server." + info.getDbServerKey() + ".");

            if (!info.isLocalItem() && info.isSaveAccount()) {
                writeAuth(info);
            } else if (info.isLocalItem()) {
                String key = "db.server." + info.getDbServerKey() + ".info";
                // Fields are tab-joined with a trailing tab. For example, title A, url u and empty
                // proxy fields give "A\tu\t\t\tfalse\t", which loadDBInfoFromProperties splits
                // back into five fields.
                String value
                        = info.getDbServerTitle() + "\t"
                        + info.getDbServerURL() + "\t"
                        + info.getDbServerProxyHost() + "\t"
                        + info.getDbServerProxyPort() + "\t"
                        + info.isFavorite()+ "\t";

                clientSetup.getUserConfig().set(key, value);

                if (info.isSaveAccount()
                        && !Utils.isEmptyString(info.getDbServerLogin())) {
                    writeAuth(info);
                }
            }
        }

        // The old default key is always removed and rewritten only when it is non-null.
        clientSetup.removeAllWithPrefixFromUserConfig("db.server.default.key");
        if (defaultServerKey != null) {
            clientSetup.getUserConfig().set("db.server.default.key", defaultServerKey);
        }

        if (active != null && Utils.notBlankString(active.getDbServerEmail())) {
            clientSetup.set("user.email", active.getDbServerEmail());
        }

        // Everything is saved in one write at the end.
        clientSetup.saveUserConfig();
    }

    /**
     * Сохраняет настройки доступа для одного конкретного сервера
     * @param dbInfo
     */
    public void writeAuth(DBInfo dbInfo) {
        // The layout is login, password, email and favorite, with a trailing tab. The second pass
        // in loadDBInfoFromProperties reads favorite as the fourth field.
        String value
                = dbInfo.getDbServerLogin() + "\t"
                + dbInfo.getDbServerPassword() + "\t"
                + dbInfo.getDbServerEmail() + "\t"
                + dbInfo.isFavorite() + "\t";

        String svalue = BGClientRunnerCipher.cipher(value, false);
        // A non-null cipher result is stored under ".sauth". Otherwise the plain text goes under
        // ".auth".
        String key = "db.server." + dbInfo.getDbServerKey() + (svalue != null ? ".sauth" : ".auth");
        ClientSetup.getInstance().getUserConfig().set(key, svalue != null ? svalue : value);
    }

    /**
     * Сохраняет в конфигурационном файле конфигурацию серверов
     */
    protected void saveServersConfig() {
        BGClientRunnerUtil.saveServersConfig(getInfoLists(), getDefaultServerKey(), getServersListMode(), isAnySSL());
    }

    public void setServersListMode(String serversListMode) {
        this.serversListMode = serversListMode;
    }

    public String getServersListMode() {
        return serversListMode != null ? serversListMode : "all";
    }

    private String getJSONObjectValue(JSONObject jsonObject, String name, String def) {
        // Returns def when the object is null or lacks the name.
        return jsonObject != null && jsonObject.has(name) ? jsonObject.getString(name) : def;
    }

    private void loadDBInfoFromProperties() {
        // Indexed entries (keys "0", "1", …) go in first. The user-config entries below can then
        // update them in place by the same key.
        List<DBInfo> dbInfoList = parseDBInfo();
        for( DBInfo dbInfo : dbInfoList ) {
            globalServers.put(dbInfo.getDbServerKey(), dbInfo);
        }

        ClientSetup clientSetup = ClientSetup.getInstance();

        // пользовательский конфигурационный файл: db.server.{key}.{title|info|auth}
        defaultServerKey = clientSetup.getUserConfig().get("db.server.default.key");

        Set<String> serversKeys = new HashSet<>();
        ParameterMap params = clientSetup.sub("db.server.");

        // грузим параметры по старому
        Pattern pt = Pattern.compile("^([\\d\\w]+)\\.(info|title)$");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            Matcher m = pt.matcher(entry.getKey());
            if (m.find()) {
                serversKeys.add(m.group(1));
            }
        }

        for (String key : serversKeys) {
            String info = params.get(key + ".info");
            String auth = params.get(key + ".auth");
            String sauth = params.get(key + ".sauth");

            // The ".sauth" value is deciphered and takes precedence over a plain ".auth" value.
            if (sauth != null) {
                auth = BGClientRunnerCipher.cipher(sauth, true);
            }

            DBInfo dbInfo = globalServers.get(key);
            if (dbInfo == null) {
                dbInfo = new DBInfo();
                dbInfo.setLocalItem(true);
                // Keys not found among the indexed entries become new local items.
                globalServers.put(key, dbInfo);
            }

            if (info != null) {
                // Title and url are positional. Proxy, port and favorite are optional in that
                // order, and a missing favorite falls back to the user config "…Favorit" key.
                String titleInfo[] = info.split("\t");
                int idx = 0;
                String title = titleInfo[idx++];
                String url = titleInfo[idx++];
                String proxy = "";
                String port = "";
                boolean favorite = false;
                if (idx < titleInfo.length) {
                    proxy = titleInfo[idx++];
                }
                if (idx < titleInfo.length) {
                    port = titleInfo[idx++];
                }
                if (idx < titleInfo.length) { // Парсим закладку
                    favorite = Utils.parseBoolean(titleInfo[idx++]);
                } else { // Тянем закладку из ранее сохраненного
                    String favKey = "server.db." + dbInfo.getDbServerKey() + ".Favorit";
                    favorite = Utils.parseBoolean(clientSetup.getUserConfig().get(favKey));
                }

                dbInfo.setDbServerKey(key);
                dbInfo.setDbServerTitle(title);
                dbInfo.setDbServerURL(url);
                dbInfo.setDbServerProxyHost(proxy);
                dbInfo.setDbServerProxyPort(port);
                dbInfo.setFavorite(favorite);
            }

            if (auth != null) {
                // The -1 limit keeps trailing empty fields, so an empty password is still read.
                // Only login and password are taken here.
                String titleInfo[] = auth.split("\t", -1);
                int idx = 0;
                String login = titleInfo[idx++];
                String password = titleInfo[idx++];

                dbInfo.setDbServerLogin(login);
                dbInfo.setDbServerPassword(password);
            }

            // A non-empty login turns on saveAccount, which flush uses to decide whether to write
            // credentials.
            if (!Utils.isEmptyString(dbInfo.getDbServerLogin())) {
                dbInfo.setSaveAccount(true);
            }
        }

        // грузим параметры доступа по новому
        pt = Pattern.compile("^([^\\.]+)\\.sauth$");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();

            if (key.endsWith(".sauth")) {
                String sauth = params.get(key);
                if (sauth != null) {

                    String serverKey = null;
                    Matcher m = pt.matcher(key);
                    if (m.find()) {
                        serverKey = m.group(1);
                    }
                    // With no match, serverKey is null, the HashMap lookup returns null, and the
                    // entry is skipped.
                    DBInfo dbInfo = globalServers.get(serverKey);
                    if (dbInfo != null) {
                        String auth = BGClientRunnerCipher.cipher(sauth, true);
                        if (auth != null) {
                            String authInfo[] = auth.split("\t");
                            int idx = 0;
                            String login = authInfo[idx++];
                            String password = authInfo[idx++];
                            boolean favorite = false;
                            // With the writeAuth layout, "l\tp\te\ttrue\t" splits to four fields.
                            // idx moves from 2 to 3, past the email, and reads "true". Three or
                            // fewer fields fall back to the "…Favorit" key.
                            if (authInfo.length > 3) {
                                idx++;
                                favorite = Utils.parseBoolean(authInfo[idx]);
                            } else {
                                // Если в сае вообще не сохраняли закладку
                                String favKey = "server.db." + dbInfo.getDbServerKey() + ".Favorit";
                                favorite = Utils.parseBoolean(clientSetup.getUserConfig().get(favKey));
                            }

                            dbInfo.setDbServerLogin(login);
                            dbInfo.setDbServerPassword(password);
                            dbInfo.setFavorite(favorite);

                            if (!Utils.isEmptyString(dbInfo.getDbServerLogin())) {
                                dbInfo.setSaveAccount(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A non-empty config is read as JSON. "param" overrides only the names it contains, and
     * "servers" replaces the whole map with local items. An empty config falls back to properties.
     * Any exception is printed, and whatever was loaded so far stays.
     */
    protected void parseServersConfig() {
        try {
            String serversConfig = BGClientRunnerUtil.loadServersConfig();

            if (serversConfig.length() > 0) {
                JSONObject serversJsonObject = new JSONObject(serversConfig.toString());

                if (serversJsonObject.has("param")) {
                    JSONObject serversParamJSONObject = serversJsonObject.getJSONObject("param");
                    defaultServerKey = getJSONObjectValue(serversParamJSONObject, "defaultServerKey", defaultServerKey);
                    serversListMode = getJSONObjectValue(serversParamJSONObject, "serversListMode", serversListMode);
                    // Boolean.valueOf gives true only for "true", ignoring case. Any other text
                    // gives false.
                    anySSL = Boolean.valueOf(getJSONObjectValue(serversParamJSONObject, "anySSL", String.valueOf(anySSL)));
                }

                if (serversJsonObject.has("servers")) {
                    JSONArray serversJSONArray = serversJsonObject.getJSONArray("servers");
                    // The map is cleared only when a "servers" array is present.
                    globalServers.clear();
                    for (int index = 0; index < serversJSONArray.length(); index++) {
                        JSONObject dbInfoJSONObject = serversJSONArray.getJSONObject(index);
                        DBInfo dbInfo = DBInfo.parseDBInfoFromJson(dbInfoJSONObject);
                        dbInfo.setLocalItem(true);
                        globalServers.put(dbInfo.getDbServerKey(), dbInfo);
                    }
                }
            } else {
                loadDBInfoFromProperties();
            }
        } catch (Exception e) {
            System.err.println("error parse servers config:");
            e.printStackTrace();
        }
    }

    public String getUpdateServerKey()
    {
        return updateServerKey;
    }

    public void clearUpdateKey()
    {
        updateServerKey = null;
    }

    /**
     * Compares by key, so a different DBInfo object with the same key also counts.
     */
    public boolean isUpdate(DBInfo dbInfo)
    {
        return updateServerKey!=null && updateServerKey.equals(dbInfo.getDbServerKey());
    }

    public void setUpdate(DBInfo dbInfo)
    {
        updateServerKey = dbInfo.getDbServerKey();
    }

    public Set<String> getServerPluginSet()
    {
        return serverPluginSet;
    }

    public void setServerPluginSet(Set<String> serverPluginList)
    {
        this.serverPluginSet = serverPluginList;
    }


    public boolean isAnySSL()
    {
        return anySSL;
    }

    public void setAnySSL(boolean anySSL)
    {
        this.anySSL = anySSL;
    }

    /**
     * Titles are compared with compareTo when both exist. With o1 titled and o2 not, -1 is
     * returned, and with only o2 titled, 1 is returned, so untitled servers sort after titled
     * ones.
     */
    @Override
    public int compare(DBInfo o1, DBInfo o2)
    {
        int ret = -1;
        if(o1.getDbServerTitle()!=null && o2.getDbServerTitle()!=null )
        {
            ret = o1.getDbServerTitle().compareTo(o2.getDbServerTitle());
        }
        else
        {
        if (o2.getDbServerTitle()!=null)
            ret = 1;
        }
        return ret;
    }
}
