/*
 * Builds the client's menu and parameters into rootNode. The menu file is parsed and copied into
 * the response, the modules menu and plugin menus are added, and only then are the entries the
 * user may not see removed, so added entries are filtered too. After that come the dbinfo
 * parameters, each module's client parameters, the plugin ids, and attributes for the time zone,
 * user, server version and optional client version.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.common.VersionInfo;
import seltevo.billing.server.admin.action.base.ActionBase;
import seltevo.billing.server.admin.bgsecure.bean.MenuRestrictManager;
import seltevo.billing.server.admin.bgsecure.bean.RestrictionMap;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.plugin.common.BGPlugInElement;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginServer;
import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * Меню и панель инструментов клиента при входе: строка меню из файла data/menu.xml (ключ file.menu;
 * корень - menuBar, внутри него toolBar) без пунктов, скрытых пользователю, с модулями (меню "modules")
 * и меню плагинов; параметры клиента (ключи dbinfo.* настройки сервера, client.* настроек модулей),
 * часовой пояс, код и имя пользователя, плагины сервера.
 */
public class ActionMenuAndToolBar
    extends ActionBase
{
    @Override
    public void doAction()
        throws Exception
    {
        // The path comes from setup key file.menu; a relative path such as the default resolves
        // against the server's working directory. A missing or unreadable file throws out of
        // doAction.
        Document menuDoc = XMLUtils.parseDocument( Files.readAllBytes( new File( setup.get( "file.menu", "data/menu.xml" ) ).toPath() ) );
        // The parsed root is deep-imported because nodes of another Document cannot be appended to
        // rootNode's document.
        Element menuBar = (Element)rootNode.getOwnerDocument().importNode( menuDoc.getDocumentElement(), true );
        rootNode.appendChild( menuBar );

        // The relative XPath finds only a direct child menu of menuBar with id "modules"; without
        // one, no module items are added.
        addModules( XMLUtils.selectElement( menuBar, "menu[@id='modules']" ) );
        addPluginMenus( menuBar );
        // The restriction list is read for userId through the connection con.
        hideRestricted( menuBar, null, new MenuRestrictManager( con ).getMenuAccessListForUser( userId ) );

        Element params = createElement( rootNode, "params" );
        // The "dbinfo." prefix is prepended to each key of the sub map before it is written as a
        // param.
        for( Map.Entry<String, String> e : setup.sub( "dbinfo." ).entrySet() )
            addParam( params, "dbinfo." + e.getKey(), e.getValue() );

        Element moduleParams = createElement( rootNode, "moduleParams" );
        for( BGModule module : ModuleCache.getInstance().getModulesList() )
        {
            Element item = createElement( moduleParams, "module" );
            item.setAttribute( "id", String.valueOf( module.getId() ) );
            // A module without a setup still gets a module element, holding only its id.
            ModuleSetup moduleSetup = setup.getModuleSetup( module.getId() );
            if( moduleSetup != null )
            {
                for( Map.Entry<String, String> e : moduleSetup.sub( "client." ).entrySet() )
                    addParam( item, "client." + e.getKey(), e.getValue() );
            }
        }

        Element pluginParams = createElement( rootNode, "pluginParams" );
        for( String id : BGPluginManagerServer.getManager().getPluginsMap().keySet() )
        {
            createElement( pluginParams, "plugin" ).setAttribute( "id", id );
        }

        // The server JVM's default time zone is sent.
        rootNode.setAttribute( "timeZone", TimeZone.getDefault().getID() );
        rootNode.setAttribute( "userId", String.valueOf( userId ) );
        rootNode.setAttribute( "user", Utils.maskNull( userName ) );
        rootNode.setAttribute( "serverversion", VersionInfo.getVersionInfo( "server" ).getVersionString() );
        String clientVersion = setup.get( "bg.client.version", null );
        // clientversion is added only when the setup value is not blank; otherwise the attribute
        // is absent.
        if( Utils.notBlankString( clientVersion ) )
            rootNode.setAttribute( "clientversion", clientVersion );
    }

    private void addParam( Element parent, String key, String value )
    {
        Element param = createElement( parent, "param" );
        param.setAttribute( "key", key );
        param.setAttribute( "value", value );
    }

    /**
     * Пункт меню "modules" для каждого модуля: настройка модуля (ActionServiceConfig клиентского пакета модуля).
     */
    private void addModules( Element modulesMenu )
    {
        if( modulesMenu == null )
            return;
        for( BGModule module : ModuleCache.getInstance().getModulesList() )
        {
            // Modules with no installed module or a blank client package get no menu item.
            if( module.getInstalledModule() == null || Utils.isBlankString( module.getInstalledModule().getPackageClient() ) )
                continue;
            Element item = createElement( modulesMenu, "menuItem" );
            item.setAttribute( "id", String.valueOf( module.getId() ) );
            item.setAttribute( "title", module.getTitle() );
            // id and mid both carry the module id.
            item.setAttribute( "mid", String.valueOf( module.getId() ) );
            // For example, client package "seltevo.billing.module.services.call" gives the class
            // "seltevo.billing.module.services.call.ActionServiceConfig".
            item.setAttribute( "className", module.getInstalledModule().getPackageClient() + ".ActionServiceConfig" );
        }
    }

    /**
     * Меню плагинов: пункты меню плагина добавляются в меню строки с тем же id (или в новое меню);
     * названия - ключи ресурсов плагина.
     */
    private void addPluginMenus( Element menuBar )
    {
        // Only extensions registered under this class's canonical name are read.
        for( BGPlugInElement extension : BGPluginManagerServer.getManager().getExtensions( ActionMenuAndToolBar.class.getCanonicalName(), false ) )
        {
            BGPluginServer plugin = (BGPluginServer)extension.getPlugin();
            // getElementsByTagName finds menu elements at any depth inside the extension, not only
            // direct children.
            for( Element pluginMenu : XMLUtils.elements( extension.getElement().getElementsByTagName( "menu" ) ) )
            {
                String id = pluginMenu.getAttribute( "id" );
                // An existing top-level menu with the same id is reused, so plugin items are
                // appended after its own items.
                Element menu = XMLUtils.selectElement( menuBar, "menu[@id='" + id + "']" );
                if( menu == null )
                {
                    menu = createElement( menuBar, "menu" );
                    menu.setAttribute( "id", id );
                    // The resource title is set only on a newly created menu; a reused menu keeps
                    // its file title.
                    menu.setAttribute( "title", plugin.getResourceString( pluginMenu.getAttribute( "title" ) ) );
                }
                for( Element pluginItem : XMLUtils.elements( pluginMenu.getElementsByTagName( "menuItem" ) ) )
                {
                    // Each item is deep-imported and appended, then its title key is replaced by
                    // the plugin's resource string.
                    Element item = (Element)menu.appendChild( rootNode.getOwnerDocument().importNode( pluginItem, true ) );
                    item.setAttribute( "title", plugin.getResourceString( pluginItem.getAttribute( "title" ) ) );
                }
            }
        }
    }

    /**
     * Убирает меню и пункты, скрытые пользователю (ключ - путь id через точку, как в MenuRestrictManager).
     */
    private void hideRestricted( Element menu, String path, RestrictionMap restrictions )
    {
        for( Node node = menu.getFirstChild(); node != null; )
        {
            // The next sibling is taken before any removal, because a removed node no longer has
            // siblings.
            Node next = node.getNextSibling();
            if( node instanceof Element && ((Element)node).getAttribute( "id" ).length() > 0 )
            {
                // Keys join ids with dots: item "exit" inside menu "file" gives "file.exit", and a
                // top-level menu is just "file".
                String key = (path == null ? "" : path + ".") + ((Element)node).getAttribute( "id" );
                // Only an explicit TRUE removes an entry; a missing or false value keeps it.
                // Removing a menu drops its whole subtree without visiting it.
                if( Boolean.TRUE.equals( restrictions.get( key ) ) )
                    menu.removeChild( node );
                else if( "menu".equals( node.getNodeName() ) )
                    hideRestricted( (Element)node, key, restrictions );
            }
            node = next;
        }
    }
}
