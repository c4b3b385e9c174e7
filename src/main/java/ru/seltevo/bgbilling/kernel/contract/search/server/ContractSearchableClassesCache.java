/*
 * Finds ContractSearchable implementations and keeps one instance of each, keyed by class name,
 * plus a SearchImplementation descriptor for each instance for listing. The first getInstance call
 * builds the singleton, and its constructor runs a full load. reloadSearchClasses clears both
 * static collections and refills them from three sources in order: kernel classes in the
 * searchimpl package, each module's server package plus .searchimpl, then dynamic classes
 * registered for the interface. If a later source has the same class name, its instance replaces
 * the earlier one in the map, while the descriptor list keeps both entries.
 */
package ru.seltevo.bgbilling.kernel.contract.search.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.contract.search.common.ContractSearchable;
import ru.seltevo.bgbilling.kernel.contract.search.common.SearchImplementation;
import ru.seltevo.bgbilling.kernel.dynamic.common.service.DynamicCodeService;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.common.Utils;

public class ContractSearchableClassesCache {
    private static final Logger logger = LogManager.getLogger(ContractSearchableClassesCache.class.getSimpleName());
    private static ContractSearchableClassesCache searchableClassesCash;
    /**
     * These collections are static and shared by every caller; getClasses and
     * getImplementationsWrapper return these same objects directly.
     */
    private static final Map<String, ContractSearchable> implClasses = new HashMap<>();
    private static final List<SearchImplementation> implementationWrappers = new ArrayList<>();

    public static ContractSearchableClassesCache getInstance() {
        if (searchableClassesCash == null) {
            searchableClassesCash = new ContractSearchableClassesCache();
        }
        return searchableClassesCash;
    }

    private ContractSearchableClassesCache() {
        try {
            // A failure here is only logged, so the sources that loaded before it stay and the
            // instance is still created.
            reloadSearchClasses();
            logger.debug("Loading searchable implementation classes is successful");
        } catch (BGException e) {
            logger.error(e);
        }
    }

    public void reloadSearchClasses() throws BGException {
        // Clearing first means a reload drops implementations that have disappeared since the last
        // load.
        implClasses.clear();
        implementationWrappers.clear();
        loadKernelImplementation();
        loadModulesImplementation();
        loadCustomImplementation();
    }

    private void loadKernelImplementation() {
        if (logger.isDebugEnabled()) {
            logger.debug("Initialize kernel searchable classes");
        }
        Utils.getClassList("ru.seltevo.bgbilling.kernel.contract.search.server.searchimpl").forEach(kernelClazz -> {
            try {
                ContractSearchable kernelImplClazz = Utils.newInstance(kernelClazz.getName(), ContractSearchable.class);
                // A null from Utils.newInstance skips the class, leaving no map entry and no
                // descriptor.
                if (kernelImplClazz != null) {
                    implClasses.put(kernelClazz.getName(), kernelImplClazz);
                    // Kernel entries carry module id 0 and a fixed label as their module title.
                    implementationWrappers.add(createImplementationWrapper("Ядро", 0, kernelClazz.getName(), kernelImplClazz.getTitle()));
                }
            } catch (BGException ex) {
                logger.error(ex);
            }
        });
    }

    private void loadModulesImplementation() {
        logger.debug("Initialize modules and plugins searchable classes");
        Map<String, String> installedModulesWithServerPath = new HashMap<>();
        // Server package paths come from the installed-module list, but the loop runs over
        // getModulesList and looks up each module's name in this map.
        ModuleCache.getInstance().getInstalledModulesList().forEach((module -> installedModulesWithServerPath.put(module.getName(), module.getPackageServer())));
        List<BGModule> installedModules = ModuleCache.getInstance().getModulesList();
        installedModules.forEach(installedModule ->
                Utils.getClassList(installedModulesWithServerPath.get(installedModule.getName()) + ".searchimpl").forEach(moduleClass -> {
                    try {
                        ContractSearchable moduleImplClazz = Utils.newInstance(moduleClass.getName(), ContractSearchable.class);
                        if (moduleImplClazz != null) {
                            implClasses.put(moduleClass.getName(), moduleImplClazz);
                            implementationWrappers.add(createImplementationWrapper(
                                    installedModule.getTitle(),
                                    installedModule.getId(),
                                    moduleClass.getName(),
                                    moduleImplClazz.getTitle() + " ( " + installedModule.getTitle() + " )"
                            ));
                        }
                    } catch (BGException ex) {
                        logger.error(ex);
                    }
                }));
    }


    private void loadCustomImplementation() throws BGException {
        logger.debug("Initialize custom searchable classes");
        ServerContext serverContext = (ServerContext) ServerContext.get();
        // The service is fetched for module id 0 and lists the dynamic classes registered under
        // the ContractSearchable interface name; DynamicClassManager creates an instance of each.
        DynamicCodeService dynamicCodeService = serverContext.getService(DynamicCodeService.class, 0);
        DynamicClassManager dynamicClassManager = DynamicClassManager.getInstance();
        dynamicCodeService.getDynamicClassesByInterface(ContractSearchable.class.getName()).forEach((customSearch) -> {
            try {
                ContractSearchable customImplClass = dynamicClassManager.newInstance(ContractSearchable.class, customSearch.getClassName());
                implClasses.put(customSearch.getClassName(), customImplClass);
                implementationWrappers.add(createImplementationWrapper("Пользовательский", 0, customSearch.getClassName(), customImplClass.getTitle()));
            } catch (BGException e) {
                logger.error(e);
            }
        });
    }

    /**
     * Every descriptor is built disabled, and a blank title is replaced by a fixed placeholder
     * through Utils.maskBlank.
     */
    private SearchImplementation createImplementationWrapper(String partInfo, int moduleId, String pathToImplClass, String title) {
        return SearchImplementation.builder()
                .setModuleTitle(partInfo)
                .setModuleId(moduleId)
                .setPathToImplClass(pathToImplClass)
                .setTitle(Utils.maskBlank(title, "Название не установлено"))
                .setEnable(false)
                .build();
    }

    public Map<String, ContractSearchable> getClasses() {
        return implClasses;
    }

    /**
     * Returns null for a class name that was not loaded.
     */
    public ContractSearchable getClass(String pathToClass) {
        return implClasses.get(pathToClass);
    }

    public List<SearchImplementation> getImplementationsWrapper() {
        return implementationWrappers;
    }
}
