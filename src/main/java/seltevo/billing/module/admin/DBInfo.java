/*
 * Extends the runner's server record with what the client gets once it connects: a TransferData
 * bound to this record, made lazily, some flags, the firm title, the user and the server version,
 * and the XML nodes of the menu bar, toolbar, client params, module params and plugin params. The
 * setters store those nodes as they are given. The three params getters read the nodes only when
 * called and build a fresh HashMap each time, so a node set later shows up on the next call.
 * parseDBInfoFromJson builds a record from one JSON object, filling missing keys with defaults and
 * decoding the stored account.
 */
package seltevo.billing.module.admin;

import seltevo.billing.module.common.TransferData;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.seltevo.bgbilling.client.runner.BGClientRunnerCipher;
import ru.seltevo.bgbilling.client.runner.BGClientRunnerDbInfo;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.XMLUtils;

/**
 * Сервер биллинга, к которому подключается клиент: адрес и учетная запись (от BGClientRunnerDbInfo),
 * обмен с ним (TransferData) и данные, полученные при подключении (меню, панель инструментов, параметры).
 */
public class DBInfo
    extends BGClientRunnerDbInfo
{
    /**
     * Created by the first getTransferData call and then kept for the lifetime of this record.
     */
    private TransferData transferData = null;
    private boolean connected = false;
    private boolean localItem = false;
    private String dbServerEmail = null;
    private TimeZone timeZone = null;
    /**
     * These nodes stay null until a setter gives them; the map getters then return empty maps.
     */
    private Node menuBarNode = null;
    private Node toolBarNode = null;
    private Node paramsNode = null;
    private Node modulesNode = null;
    private Node pluginsNode = null;
    private String firmTitle = null;
    private String serverVersion = null;
    private String user = null;

    /**
     * Обмен с сервером от имени учетной записи этого сервера (читается при каждом запросе).
     */
    public synchronized TransferData getTransferData()
    {
        // Because the method is synchronized, the check and the creation happen as one step, so
        // two threads asking at once get the same TransferData and not two of them.
        if( transferData == null )
            transferData = new TransferData( this );
        return transferData;
    }

    public void setConnected( boolean connected )
    {
        this.connected = connected;
    }

    public boolean isLocalItem()
    {
        return localItem;
    }

    public void setLocalItem( boolean localItem )
    {
        this.localItem = localItem;
    }

    public String getDbServerEmail()
    {
        return dbServerEmail;
    }

    public void setDbServerEmail( String dbServerEmail )
    {
        this.dbServerEmail = dbServerEmail;
    }

    public void setTimeZone( TimeZone timeZone )
    {
        this.timeZone = timeZone;
    }

    public Node getMenuBarNode()
    {
        return menuBarNode;
    }

    public void setMenuBarNode( Node menuBarNode )
    {
        this.menuBarNode = menuBarNode;
    }

    public Node getToolBarNode()
    {
        return toolBarNode;
    }

    public void setToolBarNode( Node toolBarNode )
    {
        this.toolBarNode = toolBarNode;
    }

    public void setParamsNode( Node paramsNode )
    {
        this.paramsNode = paramsNode;
    }

    public void setModulesNode( Node modulesNode )
    {
        this.modulesNode = modulesNode;
    }

    public void setPluginsNode( Node pluginsNode )
    {
        this.pluginsNode = pluginsNode;
    }

    public String getFirmTitle()
    {
        return firmTitle;
    }

    public void setFirmTitle( String firmTitle )
    {
        this.firmTitle = firmTitle;
    }

    public void setServerVersion( String serverVersion )
    {
        this.serverVersion = serverVersion;
    }

    public String getUser()
    {
        return user;
    }

    public void setUser( String user )
    {
        this.user = user;
    }

    /**
     * Параметры клиента от сервера: &lt;params&gt;&lt;param key="dbinfo.x" value="..."/&gt;...
     */
    public Map<String, String> getParamsMap()
    {
        // A new map is built on each call, so a caller may change it without touching this record;
        // it is empty when no params node was set.
        Map<String, String> result = new HashMap<>();
        if( paramsNode != null )
        {
            // Only element children count, so text and comment nodes between params are skipped;
            // if a key repeats, the map keeps the value of the last param with that key.
            for( Element param : XMLUtils.elements( paramsNode.getChildNodes() ) )
                result.put( param.getAttribute( "key" ), param.getAttribute( "value" ) );
        }
        return result;
    }

    /**
     * Параметры модулей по их id: &lt;moduleParams&gt;&lt;module id="1"&gt;&lt;param key value/&gt;...
     */
    public Map<String, Preferences> getModulesParamsMap()
    {
        return getParamsMap( modulesNode );
    }

    /**
     * Параметры плагинов по их id: &lt;pluginParams&gt;&lt;plugin id="x"&gt;&lt;param key value/&gt;...
     */
    public Map<String, Preferences> getPluginsParamsMap()
    {
        return getParamsMap( pluginsNode );
    }

    /**
     * The module and plugin getters both use this. Each child element becomes one Preferences
     * keyed by its id attribute, so <module id="1"><param key="a" value="x"/></module> yields
     * {"1": a=x}. If two children have the same id, the later one replaces the earlier.
     */
    private static Map<String, Preferences> getParamsMap( Node node )
    {
        Map<String, Preferences> result = new HashMap<>();
        if( node != null )
        {
            for( Element item : XMLUtils.elements( node.getChildNodes() ) )
            {
                Preferences preferences = new Preferences();
                for( Element param : XMLUtils.elements( item.getChildNodes() ) )
                    preferences.set( param.getAttribute( "key" ), param.getAttribute( "value" ) );
                result.put( item.getAttribute( "id" ), preferences );
            }
        }
        return result;
    }

    /**
     * Сервер из записи servers.json (ключи - как у BGClientRunnerDbInfo.toJsonObject).
     */
    public static DBInfo parseDBInfoFromJson( JSONObject jsonObject )
    {
        DBInfo dbInfo = new DBInfo();
        // Every string field except the type defaults to an empty string when its key is absent;
        // the type stays null so that it can be told apart from an empty value.
        dbInfo.setDbServerKey( jsonObject.optString( KEY_KEY, "" ) );
        dbInfo.setDbServerTitle( jsonObject.optString( KEY_TITLE, "" ) );
        dbInfo.setDbServerURL( jsonObject.optString( KEY_URL, "" ) );
        dbInfo.setDbServerJavaHome( jsonObject.optString( KEY_JAVA_HOME, "" ) );
        dbInfo.setDbServerProxyHost( jsonObject.optString( KEY_PROXY_HOST, "" ) );
        dbInfo.setDbServerProxyPort( jsonObject.optString( KEY_PROXY_PORT, "" ) );
        dbInfo.setDbServerType( jsonObject.optString( KEY_TYPE, null ) );
        dbInfo.setDbServerVMArgs( jsonObject.optString( KEY_VM_ARGS, "" ) );
        // The flag is stored as text; Boolean.valueOf returns true only for "true" in any letter
        // case, so any other text or a missing key gives false.
        dbInfo.setFavorite( Boolean.valueOf( jsonObject.optString( KEY_FAVORITE, "false" ) ) );
        dbInfo.setSaveAccount( Boolean.valueOf( jsonObject.optString( KEY_SAVEACCOUNT, "false" ) ) );
        // учетная запись хранится только зашифрованной; без ключа шифрования она не читается
        String auth = jsonObject.has( KEY_AUTH ) ? BGClientRunnerCipher.cipher( jsonObject.getString( KEY_AUTH ), true ) : null;
        // When the auth key is absent or the decode gives null, login and password are left unset.
        if( auth != null )
        {
            // The limit -1 keeps trailing empty parts, so "admin\t" gives ["admin", ""]. "admin"
            // alone gives one part, and the password then becomes an empty string. Text after a
            // second tab is dropped.
            String[] loginPassword = auth.split( "\t", -1 );
            dbInfo.setDbServerLogin( loginPassword[0] );
            dbInfo.setDbServerPassword( loginPassword.length > 1 ? loginPassword[1] : "" );
        }
        return dbInfo;
    }
}
