/*
 * Keeps, as a lazily created singleton, each module's permission actions, grouped per module name
 * into ModuleInfo objects. The actions come from the XML files in the "actions" directory and from
 * service action expressions stored in the database. reload() then keys these by module id, using
 * the plugin manager and the module manager, into the volatile fields that the lookup methods
 * read. A ModulesChangedEvent listener rebuilds the XML data when the event asks for it, then
 * re-runs reload().
 */
package ru.seltevo.bgbilling.kernel.container.security.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.ActionExpressionData;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.ActionExpressionDataDao;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.bean.ModuleManager;
import ru.seltevo.bgbilling.kernel.module.server.event.ModulesChangedEvent;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginServer;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

public class ModuleActionMap {
	private final static Logger logger = LogManager.getLogger();

	 /**
	  * The field initializer runs before the constructor body, so the module actions are already
	  * loaded when the first reload() maps them by id.
	  */
	 private Map<String, ModuleInfo> moduleInfoMap = loadModulesActions();

	final class Module {
		final String title;
		final ModuleInfo moduleInfo;

		public Module(String title, ModuleInfo moduleInfo) {
			super();
			this.title = title;
			this.moduleInfo = moduleInfo;
		}
	}

	/**
	 * Each reload() replaces these as whole references and never changes them in place, so
	 * lock-free readers get a finished map.
	 */
	private volatile Module kernelModule;
	private volatile Map<String, Module> moduleMap;
	private volatile List<Module> moduleList;

	ModuleActionMap(){
		try {
			EventProcessor.getInstance().addListener(new EventListener<ModulesChangedEvent>() {
				@Override
				public void notify(ModulesChangedEvent e, EventListenerContext ctx)
						throws BGException
				{
					// Only an event flagged as needing the XML reread rebuilds the action files.
					// The id mapping below is redone for every event.
					if(e.isNeedReloadActionsXml()) {
						synchronized (this) {
							moduleInfoMap.clear();
							moduleInfoMap = loadModulesActions();
						}
					}

					reload();
				}
			}, ModulesChangedEvent.class);
		} catch (BGException e1) {
			logger.error(e1.getMessage(), e1);
		}

		reload();
	}

	static class InstanceHolder {
		/**
		 * The holder class delays building the instance, with its XML and database loading, until
		 * getInstance() is first called, and relies on class initialization to create it once.
		 */
		static ModuleActionMap instance = new ModuleActionMap();
	}

	public static ModuleActionMap getInstance() {
		return InstanceHolder.instance;
	}

	Module getModule(String moduleId) {
		return moduleMap.get(moduleId);
	}

	Module getKernel() {
		return kernelModule;
	}

	List<Module> getModuleList() {
		return moduleList;
	}

	Map<String, ModuleInfo> getModuleInfoMap() {
		return moduleInfoMap;
	}

	/**
	 * Action ids are string keys, so the int id is looked up through its decimal form. An unknown
	 * module or id returns null.
	 */
	public ModuleAction getModuleAction(String moduleId, int id) {
		Module module = moduleMap.get(moduleId);
		if (module == null) {
			return null;
		}

		return module.moduleInfo.moduleActionMap.get(String.valueOf(id));
	}

	public ModuleAction getModuleAction(String moduleId, String id, String[] moduleTitle) {
		Module module = moduleMap.get(moduleId);
		if (module == null) {
			return null;
		}

		// moduleTitle works as an output slot: index 0 gets the module title. It is left untouched
		// when the module is unknown.
		moduleTitle[0] = module.title;
		return module.moduleInfo.moduleActionMap.get(id);
	}

	synchronized void reload() {
		logger.info("Load modules");
		// On any failure the error is logged and the fields keep their previous values, which are
		// null before the first successful load.
		try (Connection con = Setup.getSetup().getDBConnectionFromPool()) {
			this.moduleMap = loadModules(con);
			this.kernelModule = moduleMap.get("0");
			this.moduleList = new ArrayList<>(moduleMap.values());
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	private Map<String, ModuleInfo> loadModulesActions() {
		Map<String, ModuleInfo> result = new HashMap<>();
		try {
			// Exceptions are logged, and the modules finished up to that point are still returned,
			// because each file is added to result as soon as it is parsed.
			loadModulesActions0(result);
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		return result;
	}

	private void loadModulesActions0(Map<String, ModuleInfo> moduleMap) throws IOException {
		logger.info("Load module actions");
		File actionsCatalog = new File("actions");
		if (!actionsCatalog.exists() || !actionsCatalog.isDirectory()) {
			logger.error("Catalog BGBillingServer/actions not found!");
			return;
		}

		List<ActionExpressionData> actionExpressionDatas = new ArrayList<>();

		try (Connection con = Setup.getSetup().getDBConnectionFromPool();
				ActionExpressionDataDao actionExpressionDataDao = new ActionExpressionDataDao(con))
		{
			actionExpressionDatas = actionExpressionDataDao.list();
		}
		catch(Exception ex) {
			// If the database read fails, only actions defined in XML are loaded.
			logger.error(ex);
		}

		for (File file : actionsCatalog.listFiles()) {
			if (file.isDirectory()) {
				continue;
			}

			String moduleName = file.getName();
			// Each file ending in ".xml" is one module, named by the file name without its
			// extension, so "kernel.xml" gives "kernel". Files ending in ".custom.xml" are read
			// only as overrides for their base file.
			if (!moduleName.endsWith(".xml") || moduleName.endsWith(".custom.xml")) {
				continue;
			}

			int pos = moduleName.lastIndexOf(".");
			if (pos >= 0) {
				moduleName = moduleName.substring(0, pos);
			}

			Map<String, ModuleAction> moduleActionMap = new HashMap<>();
			List<HttpAction> webActionList = new ArrayList<>();
			Map<String, List<ServiceAction>> serviceActionMap = new HashMap<>();

			File customFile = new File("actions" + File.separatorChar + moduleName + ".custom.xml");

			Document doc = XMLUtils.parseDocument(new InputSource(new FileInputStream(file)));
			Document customDoc = customFile.exists() ? XMLUtils.parseDocument(new InputSource(new FileInputStream(customFile))) : null;
			for (Element actionElement : XMLUtils.selectElements(doc, "//action")) {
				try {
					String id = actionElement.getAttribute("id");
					// Before an element is parsed, the element with the same id in the custom file
					// overwrites its name, mask, operation and title attributes wherever those are
					// not blank.
					if (customDoc != null && Utils.notBlankString(id)) {
						updateCustomAttr(XMLUtils.selectElement(customDoc, "//action[@id=" + id + "]"), actionElement);
					}
					// A malformed action is logged and skipped without stopping the rest of the
					// file. All maps key by id and a later put wins, so database service actions
					// replace XML actions with the same id, and XML services replace both.
					HttpAction action = new HttpAction(actionElement);
					moduleActionMap.put(action.getId(), action);
					webActionList.add(action);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}

			String moduleNameF = moduleName;
			// The database rows are fetched once for all files, and each file takes the rows whose
			// component id equals its module name.
			actionExpressionDatas.forEach(a -> {
				if(a.getComponentId().equals(moduleNameF)){
					ServiceAction action =  new ServiceAction(a);
					moduleActionMap.put(action.getId(), action);
					// Service actions are grouped into lists by name in the order they are added,
					// which is the order ModuleInfo searches them.
					List<ServiceAction> list = serviceActionMap.get(action.name);
					if (list == null) {
						serviceActionMap.put(action.name, list = new ArrayList<ServiceAction>());
					}
					list.add(action);
				}
			});

			for (Element serviceElement : XMLUtils.selectElements(doc, "//service")) {
				try {
					String id = serviceElement.getAttribute("id");
					if (customDoc != null && Utils.notBlankString(id)) {
						updateCustomAttr(XMLUtils.selectElement(customDoc, "//service[@id=" + id + "]"), serviceElement);
					}
					ServiceAction action = new ServiceAction(serviceElement);
					moduleActionMap.put(action.getId(), action);
					List<ServiceAction> list = serviceActionMap.get(action.name);
					if (list == null) {
						serviceActionMap.put(action.name, list = new ArrayList<ServiceAction>());
					}
					list.add(action);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
			moduleMap.put(moduleName, new ModuleInfo(moduleActionMap, webActionList, serviceActionMap));
		}
	}

	private void updateCustomAttr(Element custom, Element element) {
		if (custom != null) {
			for (String name : new String[] { "name", "mask", "operation", "title" }) {
				String value = custom.getAttribute(name);
				if (Utils.notBlankString(value)) {
					element.setAttribute(name, value);
				}
			}
		}
	}

	private Map<String, Module> loadModules(Connection con) {
		Map<String, Module> result = new HashMap<String, Module>();
		ModuleManager moduleManager = new ModuleManager(con);
		for (Map.Entry<String, ModuleInfo> e : moduleInfoMap.entrySet()) {
			String moduleName = e.getKey();
			ModuleInfo moduleInfo = e.getValue();
			// Keys follow three schemes. The "kernel" file becomes "0", a plugin becomes "p" plus
			// its UID, and any other name becomes the id of every module row returned for it, all
			// of them sharing one ModuleInfo. A name that matches none of these gets no entry.
			if ("kernel".equals(moduleName)) {
				result.put("0", new Module("Ядро", moduleInfo));
			}
			else {
				BGPluginServer plugin = BGPluginManagerServer.getManager().getPlugin(moduleName);
				if( plugin != null ) {
					result.put("p" + plugin.getPluginUID(), new Module( plugin.getName(), moduleInfo ));
				}
				else {
					try {
						for( BGModule module : moduleManager.getModules( moduleName ) ) {
							result.put(String.valueOf(module.getId()), new Module(module.getTitle(), moduleInfo));
						}
					}
					catch( BGException ex ) {
						logger.error(ex.getMessage(), ex);
					}
				}
			}
		}
		return result;
	}
}
