/*
 * Serves the administration side of the web menus: it stores menu definitions and their assignment
 * to contracts, gathers the menu items offered by installed modules, the kernel and plugins, lists
 * icon files under webroot/img, and describes contract search modules and web limit handlers. Each
 * persistence method opens a WebMenuDao on the connection from AbstractService and closes it with
 * try-with-resources when the call ends. Module items are found by loading the class "<server
 * package>.Module" by reflection and using it as a WebMenuBase. Kernel and plugin items are read
 * from XML extension elements keyed by the WebMenu class name. The class has no fields, so no call
 * depends on an earlier one.
 */
package ru.seltevo.bgbilling.kernel.admin.web.server.service;

import jakarta.jws.WebService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.admin.web.common.bean.BGWebLimitHandler;
import ru.seltevo.bgbilling.kernel.admin.web.common.bean.WebMenuItem;
import ru.seltevo.bgbilling.kernel.admin.web.common.bean.WebMenuModuleItem;
import ru.seltevo.bgbilling.kernel.admin.web.common.service.BGWebService;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.BGWebLimitDefaultHandler;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.MenuItem;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.WebContractSearchModule;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.WebMenuDao;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.WebUtils;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.bgbilling.kernel.dynamic.server.bean.DynamicCodeDao;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.common.enums.ComponentType;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.plugin.common.BGPlugInElement;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.server.WebMenu;
import ru.seltevo.bgbilling.server.WebMenuBase;
import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.model.BGHandlerParameter;

/**
 * Published as a SOAP endpoint for the BGWebService interface; every method works only from its
 * arguments, a fresh connection and process-wide caches such as ModuleCache.
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.admin.web.common.service.BGWebService")
public class BGWebServiceImpl
    extends AbstractService
    implements BGWebService
{
    @Override
    public List<WebMenuItem> webMenuList(boolean loadCount) throws BGException {
        // The DAO is closed when the block ends, even if list or count loading throws.
        try(WebMenuDao webMenuDao = new WebMenuDao(getConnection())) {
            List<WebMenuItem> list = webMenuDao.list();
            // The count map is keyed by menu id. Menus absent from it get 0 rather than null,
            // which keeps the value passed to setCount from being an unboxed null.
            Map<Integer, Integer> countMap = webMenuDao.getContractCount();
            for(WebMenuItem webMenuItem : list) {
                Integer count = countMap.get(webMenuItem.getId());
                webMenuItem.setCount(count == null ? 0 : count);
            }
            return list;
        }
    }

    @Override
    public List<WebMenuItem> webMenuContractList(int contractId) throws BGException {
        List<WebMenuItem> list = new ArrayList<WebMenuItem>();
        try(WebMenuDao webMenuDao = new WebMenuDao(getConnection())) {
            // The id assigned to the contract is compared against every menu; -1 matches only the
            // synthetic default entry added below.
            int webMenuId = webMenuDao.getWebMenuIdForContract(contractId);
            for(WebMenuItem webMenuItem : webMenuDao.list()) {
                // At most one real menu is selected, the one whose id equals the contract's
                // assigned id.
                webMenuItem.setSelected(webMenuId == webMenuItem.getId());
                list.add(webMenuItem);
            }

            // A default entry with id -1 is placed first, so the list always has at least one
            // element. It is selected when the contract has no menu of its own, for example when
            // getWebMenuIdForContract returns -1.
            WebMenuItem webMenuItem = new WebMenuItem();
            webMenuItem.setId( -1 );
            webMenuItem.setSelected(webMenuId == -1);
            webMenuItem.setTitle( "По умолчанию" );
            list.add( 0, webMenuItem );
        }

        return list;
    }

    @Override
    public WebMenuItem webMenuInfoUpdate(WebMenuItem webMenuItem) throws BGException {
        try(WebMenuDao webMenuDao = new WebMenuDao(getConnection())) {
            // Returns whatever updateInfo returns, so the caller sees the stored item as the DAO
            // reports it.
            return webMenuDao.updateInfo(webMenuItem);
        }
    }

    @Override
    public WebMenuItem webMenuInfoGet( int webMenuItemId )
        throws BGException
    {
        try( WebMenuDao webMenuDao = new WebMenuDao( getConnection() ) ) {
            return webMenuDao.get(webMenuItemId);
        }
    }

    @Override
    public void setWebMenuIdForContract(
            int webMenuItemId,
            int contractId
    ) throws BGException {
        try(WebMenuDao webMenuDao = new WebMenuDao(getConnection())) {
            // Assigns a single contract; the batch variant below repeats this call per id.
            webMenuDao.setWebMenuIdForContract(webMenuItemId, contractId);
        }
    }

    @Override
    public boolean setWebMenuIdForContracts(
        int webMenuItemId,
        List<Integer> contractIds
    )
        throws BGException, BGMessageException
    {
        try( WebMenuDao webMenuDao = new WebMenuDao( getConnection() ) ) {
            // Ids are processed in list order on one DAO. An exception on any id stops the loop
            // and propagates, so true is returned only after every id has been handled.
            for(Integer contractId : contractIds) {
                webMenuDao.setWebMenuIdForContract( webMenuItemId, contractId );
            }
        }
        return true;
    }

    @Override
    public void webMenuDataUpdate(
        int webMenuItemId,
        String webMenuItemData
    )
        throws BGException
    {
        try(WebMenuDao webMenuDao = new WebMenuDao(getConnection())) {
            // The menu's data string is written apart from its info; webMenuDataGet and
            // webMenuDataDelete work on the same stored value.
            webMenuDao.updateData(webMenuItemId, webMenuItemData);
        }
    }

    @Override
    public String webMenuDataGet( int webMenuItemId )
        throws BGException
    {
        try(WebMenuDao webMenuDao = new WebMenuDao(getConnection())) {
            return webMenuDao.getData( webMenuItemId );
        }
    }

    @Override
    public void webMenuDataDelete( int webMenuItemId )
        throws BGException
    {
        try(WebMenuDao webMenuDao = new WebMenuDao(getConnection())) {
            webMenuDao.deleteData( webMenuItemId );
        }
    }

    @Override
    public WebMenuModuleItem[] webMenuModuleItems()
        throws BGException
    {
        List<WebMenuModuleItem> list = new ArrayList<>();

        // One connection is taken up front and shared by every module's getWebMenuItems call.
        Connection con = getConnection();
        for( BGModule module : ModuleCache.getInstance().getModulesList() ) {
            try {
                String packServer = module.getInstalledModule().getPackageServer();
                // Relies on the convention that a module's server package holds a class named
                // Module. A missing class throws and the module is skipped by the catch below.
                Class<?> result = Class.forName( packServer + ".Module" );
                // asSubclass throws ClassCastException when Module does not extend WebMenuBase,
                // which likewise skips the module.
                Class<? extends WebMenuBase> menuBaseClass = result.asSubclass( WebMenuBase.class );

                WebMenuBase menuBase;
                // Requires a public no-argument constructor; otherwise reflection throws and no
                // items are collected for that module.
                menuBase = menuBaseClass.getConstructor().newInstance();

                // Each MenuItem is copied field by field into a transport object tagged with the
                // owning module's id, name and title.
                for( MenuItem menuItem : menuBase.getWebMenuItems( con, module.getName(), module.getId(), true ) ) {
                    WebMenuModuleItem item = new WebMenuModuleItem();
                    item.setModuleId( module.getId() );
                    item.setModuleName( module.getName() );
                    item.setModuleTitle( module.getTitle() );
                    item.setAction( menuItem.getAction() );
                    item.setTitle( menuItem.getTitle() );
                    item.setIcon( menuItem.getIcon() );
                    item.setCssClass( menuItem.getCssClass() );
                    item.setDescription( menuItem.getDescription() );

                    list.add( item );
                }
            }
            catch( Exception e ) {
                // modules without a web menu are skipped
            }
        }
        // Converts to an array for the service signature; an empty list yields an empty array,
        // never null.
        return list.toArray( new WebMenuModuleItem[0] );
    }

    @Override
    public WebMenuModuleItem[] webMenuKernelItems()
        throws BGException
    {
        List<WebMenuModuleItem> list = new ArrayList<>();

        // A transient installed-module description of the kernel contract module is built only so
        // that its server extension map can be read.
        BGInstalledModule kernel = new BGInstalledModule();
        kernel.setType( ComponentType.MODULE );
        // The package is taken from the kernel contract Module class itself, so it follows that
        // class if it is moved.
        kernel.setPackageServer( ru.seltevo.bgbilling.kernel.contract.api.server.Module.class.getPackage().getName() );
        kernel.setName( "contract" );

        // The extension is looked up by the WebMenu class name; a null result means the kernel
        // declares no web menu and an empty array is returned.
        Element extension = kernel.getServerExtensionMap().get( WebMenu.class.getName() );
        if( extension != null ) {
            for( Element itemElement : XMLUtils.selectElements( extension, "item" ) ) {
                String moduleName = itemElement.getAttribute( "module" );

                WebMenuModuleItem item = new WebMenuModuleItem();
                // Kernel and plugin items use module id 0 because they belong to no numbered
                // module.
                item.setModuleId( 0 );
                // DOM getAttribute returns an empty string for a missing attribute, so items
                // without a module attribute fall back to "contract".
                item.setModuleName( moduleName.isEmpty() ? "contract" : moduleName );
                item.setModuleTitle( "Ядро" );
                item.setAction( itemElement.getAttribute( "action" ) );
                item.setTitle( itemElement.getAttribute( "titleDefault" ) );

                list.add( item );
            }
        }

        return list.toArray( new WebMenuModuleItem[0] );
    }

    @Override
    public WebMenuModuleItem[] webMenuPluginItems()
        throws BGException
    {
        List<WebMenuModuleItem> list = new ArrayList<>();

        // Every plugin extension registered under the WebMenu class name contributes its item
        // elements.
        for( BGPlugInElement extension : BGPluginManagerServer.getManager().getExtensions( WebMenu.class.getName(), false ) ) {
            if( extension != null ) {
                for( Element itemElement : XMLUtils.selectElements( extension.getElement(), "item" ) ) {
                    WebMenuModuleItem item = new WebMenuModuleItem();
                    item.setModuleId( 0 );
                    // The plugin's id stands in for a module name and its display name for the
                    // module title.
                    item.setModuleName( extension.getPlugin().getId() );
                    item.setModuleTitle( extension.getPlugin().getName() );
                    item.setAction( itemElement.getAttribute( "action" ) );
                    item.setTitle( itemElement.getAttribute("titleDefault") );

                    list.add( item );
                }
            }
        }
        return list.toArray( new WebMenuModuleItem[0] );
    }

    @Override
    public JSONObject webActionOperations()
            throws BGException, BGMessageException {
        // Delegates entirely to WebUtils.
        return WebUtils.getActionOperations();
    }

    @Override
    public List<KeyValue> getIconDirs()
            throws BGException, BGMessageException {
        List<KeyValue> list = new ArrayList<>();
        // The relative path is resolved against the server process's working directory.
        Path webrootPath = Paths.get("webroot", "img");
        if(Files.exists(webrootPath)) {
            try {
                // Only subdirectories are reported, each name used as both key and title; plain
                // files are ignored.
                Files.list(webrootPath).forEach(i -> {
                    if(Files.isDirectory(i)) {
                        list.add(new KeyValue(i.getFileName().toString(), i.getFileName().toString()));
                    }
                });
            } catch (IOException e) {
                // An I/O error is only printed, and the entries gathered so far are returned.
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    public List<KeyValue> getIconFiles( String dirName )
            throws BGException, BGMessageException {
        List<KeyValue> list = new ArrayList<>();
        // For example, dirName "../conf" gives webroot/img/../conf, which normalizes to
        // webroot/conf and fails the prefix check below, so an empty list is returned.
        Path webrootPath = Paths.get("webroot", "img", dirName);
        // only directories inside webroot/img may be listed
        if(Files.exists(webrootPath) && webrootPath.normalize().startsWith(Paths.get("webroot", "img"))) {
            try {
                Files.list(webrootPath).forEach(i -> {
                    // Only regular files are listed, which excludes subdirectories.
                    if(Files.isRegularFile(i)) {
                        list.add(new KeyValue(i.getFileName().toString(), i.getFileName().toString()));
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Sorting uses KeyValue's natural ordering, so the order does not depend on the file
        // system's listing order.
        Collections.sort(list);
        return list;
    }

    @Override
    public JSONArray getComponentList()
            throws BGException, BGMessageException {
        JSONArray array = new JSONArray();
        // Each module must pass the same Module class check as webMenuModuleItems and must also
        // declare a WebMenu extension to appear in the result.
        for(BGModule bgModule : ModuleCache.getInstance().getModulesList()) {
            try {
                String packServer = bgModule.getInstalledModule().getPackageServer();
                Class<?> result = Class.forName(packServer + ".Module");
                Class<? extends WebMenuBase> menuBaseClass = result.asSubclass(WebMenuBase.class);
                if(menuBaseClass != null) {
                    // The module's setup supplies per-item overrides read by key below.
                    ModuleSetup moduleSetup = Setup.getSetup().getModuleSetup(bgModule.getId());
                    // The extension is looked up through the cached installed module by name
                    // rather than through bgModule directly.
                    Element extension = ModuleCache.getInstance().getInstalledModule(bgModule.getName()).getServerExtensionMap().get(WebMenu.class.getName());
                    if (extension != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", "module");
                        jsonObject.put("moduleName", bgModule.getName());
                        jsonObject.put("moduleTitle", bgModule.getTitle());
                        jsonObject.put("moduleId", bgModule.getId());

                        JSONArray itemArray = new JSONArray();
                        jsonObject.put("items", itemArray);

                        // Emits one JSON object per visible item, in the order the items appear in
                        // the XML.
                        for (Element itemElement : XMLUtils.selectElements(extension, "item")) {
                            int id = Utils.parseInt(itemElement.getAttribute("id"));
                            String title = itemElement.getAttribute("titleDefault");

                            // The setup key combines a fixed prefix with the item id, e.g. id 3
                            // reads "web.menuItem3". The value "none" hides the item, and any
                            // other value replaces its title.
                            String webMenuItemTitle = moduleSetup.get("web.menuItem" + id, null);
                            if(webMenuItemTitle != null) {
                                if("none".equals(webMenuItemTitle)) {
                                    continue;
                                }
                                title = webMenuItemTitle;
                            } else {
                                // With no setup override, an item is hidden only when its
                                // defaultVisible attribute is exactly "0"; a missing attribute
                                // leaves it visible.
                                if("0".equals(itemElement.getAttribute("defaultVisible"))) {
                                    continue;
                                }
                            }

                            JSONObject itemJsonObject = new JSONObject();
                            itemJsonObject.put("id", id);
                            itemJsonObject.put("title", title);
                            itemJsonObject.put("icon", itemElement.getAttribute("icon"));
                            itemJsonObject.put("description", itemElement.getAttribute("description"));
                            itemJsonObject.put("action", itemElement.getAttribute("action"));
                            itemArray.put(itemJsonObject);
                        }

                        array.put(jsonObject);
                    }
                }
            } catch (Exception ex) {
                // A failure in one module is printed and that module is left out, while the
                // remaining modules are still processed.
                ex.printStackTrace();
            }
        }
        return array;
    }

    @Override
    public JSONArray getContractSearchModuleList()
            throws BGException, BGMessageException {

        JSONArray array = new JSONArray();
        DynamicCodeDao dynamicCodeDao = new DynamicCodeDao(getConnection());
        // Only class names the dynamic code store marks as actual implementations of
        // WebContractSearchModule are listed.
        List<String> classesName = dynamicCodeDao.getActualClassesByInterface(WebContractSearchModule.class.getName());
        for(String className : classesName) {
            WebContractSearchModule webContractSearchModule = DynamicClassManager.getInstance().newInstance(WebContractSearchModule.class, className);
            // init is called with a connection before getTitle and getParameters, which are read
            // only afterwards.
            webContractSearchModule.init(getConnection());
            JSONObject json = new JSONObject();
            json.put("className", className);
            json.put("title", webContractSearchModule.getTitle());

            JSONArray params = new JSONArray();
            // Each parameter becomes an object with key, the type's enum name and value, so the
            // client receives {className, title, params:[...]}.
            webContractSearchModule.getParameters().forEach(param -> {
                JSONObject paramJson = new JSONObject();
                paramJson.put("key", param.getKey());
                paramJson.put("type", param.getType().name());
                paramJson.put("value", param.getValue());
                params.put(paramJson);
            });
            json.put("params", params);
            array.put(json);
        }
        return array;
    }

    @Override
    public void updateContractSearchModuleParams(
            String className,
            JSONArray params)
            throws BGException, BGMessageException {

        JSONObject jsonObject = new JSONObject();
        // Flattens the array of {key, value} objects into one object. A repeated key keeps its
        // last value, and getString throws a JSONException if key or value is missing or not a
        // string.
        params.forEach(param -> jsonObject.put( ((JSONObject) param).getString("key") , ((JSONObject) param).getString("value")));
        // The whole parameter set is stored as one JSON string under the class name as the setup
        // key.
        ServerUtils.setSetupValue(getConnection(), className, jsonObject.toString());
    }

    @Override
    public List<KeyValue> webLimitHandlers()
            throws BGException, BGMessageException
    {
        List<KeyValue> handlers = new ArrayList<KeyValue>();
        // Only the built-in default handler is offered.
        handlers.add(new KeyValue(BGWebLimitDefaultHandler.class.getName(), "Обработчик по умолчанию (встроенный)"));
        return handlers;
    }

    @Override
    public List<BGHandlerParameter> webLimitHandlerGeneralParameters(
            String className )
            throws BGException, BGMessageException
    {
        // A blank class name yields an empty list rather than an error.
        if(Utils.isBlankString(className)) {
            return Collections.emptyList();
        }

        BGWebLimitHandler webLimitHandler = null;
        // Only the built-in default handler is recognized here, so any other name ends in the
        // exception below.
        if(BGWebLimitDefaultHandler.class.getName().equals(className)) {
            webLimitHandler = new BGWebLimitDefaultHandler();
        }
        if(webLimitHandler == null) {
            throw new BGException("Обработчик " + className + " не доступен");
        }

        return webLimitHandler.getGeneralParameters();
    }

    @Override
    public List<BGHandlerParameter> webLimitHandlerGroupParameters(
            String handlerClassName,
            String groupKey
    )
            throws BGException, BGMessageException
    {
        if(Utils.isBlankString(handlerClassName)) {
            return Collections.emptyList();
        }

        BGWebLimitHandler webLimitHandler = null;
        // Unlike the general-parameter lookup, names other than the default handler are
        // instantiated through DynamicClassManager.
        if(BGWebLimitDefaultHandler.class.getName().equals(handlerClassName)) {
            webLimitHandler = new BGWebLimitDefaultHandler();
        } else {
            webLimitHandler = DynamicClassManager.getInstance().newInstance(BGWebLimitHandler.class, handlerClassName);
        }
        // Reached when the dynamic manager yields null for the given name; the caller then gets a
        // BGException naming the class.
        if(webLimitHandler == null) {
            throw new BGException("Обработчик " + handlerClassName + " не доступен");
        }

        return webLimitHandler.getGroupParameters(groupKey);
    }
}
