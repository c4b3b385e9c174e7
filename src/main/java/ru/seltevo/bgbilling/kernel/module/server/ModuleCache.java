/*
 * Holds a process-wide snapshot of installed components, module instances and their services,
 * loaded from the database when the singleton is first requested and reloaded on each
 * modules-changed or services-changed event. A reload builds all new collections first and only
 * then swaps them into volatile fields, so readers never see a half-built list, and a failed
 * reload leaves the previous snapshot in place. Lookups are linear scans or map gets over the
 * current snapshot. Module classes of installed components are created lazily by name and cached
 * until the next reload.
 */
package ru.seltevo.bgbilling.kernel.module.server;

import seltevo.billing.server.ApplicationModule;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.auth.ModuleAuth;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.Service;
import ru.seltevo.bgbilling.kernel.module.common.enums.ComponentType;
import ru.seltevo.bgbilling.kernel.module.server.bean.ModuleManager;
import ru.seltevo.bgbilling.kernel.module.server.bean.ServiceManager;
import ru.seltevo.bgbilling.kernel.module.server.event.ModulesChangedEvent;
import ru.seltevo.bgbilling.kernel.module.server.event.ServicesChangedEvent;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;

/**
 * The installed components (table installed_modules), the module instances (table module) and their services (table
 * service), read once and again on {@link ModulesChangedEvent} and {@link ServicesChangedEvent}.
 */
public class ModuleCache
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Setup value that marks a module installed since the server started.
     */
    private static final String MODULE_INSTALLED_FLAG = "20";

    /**
     * Double-checked locking; volatile makes the fully loaded cache visible to threads that skip
     * the lock.
     */
    private static volatile ModuleCache instance;

    /**
     * Empty until the first successful load; each field is replaced as a whole and never modified
     * in place.
     */
    private volatile List<BGInstalledModule> installedModules = Collections.emptyList();
    private volatile Map<Integer, BGModule> modules = Collections.emptyMap();
    private volatile List<Service> services = Collections.emptyList();
    /**
     * Caches a created Module instance by component name, or an empty Optional when there is none,
     * so failed lookups aren't retried until the next reload clears the map.
     */
    private final Map<String, Optional<ApplicationModule>> applicationModules = new ConcurrentHashMap<>();

    public static ModuleCache getInstance()
    {
        if(instance == null)
        {
            synchronized(ModuleCache.class)
            {
                if(instance == null)
                {
                    ModuleCache cache = new ModuleCache();
                    try(Connection con = Setup.getSetup().getDBConnectionFromPool())
                    {
                        // A failed initial load is only logged; the cache is still published with
                        // empty collections, and a later event can fill it.
                        cache.reloadModules(con);
                    }
                    catch(Exception e)
                    {
                        logger.error(e.getMessage(), e);
                    }
                    // Assigned before the listeners are registered, so any getInstance call from
                    // here on returns this cache.
                    instance = cache;
                    try
                    {
                        // Both events reload everything, using the connection from the event
                        // context.
                        EventProcessor.getInstance().addListener((e, ctx) -> cache.reloadModules(ctx.getConnection()), ModulesChangedEvent.class);
                        EventProcessor.getInstance().addListener((e, ctx) -> cache.reloadModules(ctx.getConnection()), ServicesChangedEvent.class);
                    }
                    catch(Exception e)
                    {
                        logger.error("error add module cache listeners", e);
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Clears the mark of a module installed since the last start.
     */
    public static void removeModuleInstalledFlag(Connection con)
    {
        ServerUtils.removeSetupValue(con, MODULE_INSTALLED_FLAG);
    }

    /**
     * Synchronized so that reloads from concurrent events don't interleave; readers take no lock.
     */
    public synchronized void reloadModules(Connection con)
    {
        try
        {
            ModuleManager manager = new ModuleManager(con);
            List<BGInstalledModule> installed = manager.getInstalledModules(new ComponentType[0]);
            Map<Integer, BGModule> map = new LinkedHashMap<>();
            for(BGModule module : manager.getModules())
            {
                for(BGInstalledModule installedModule : installed)
                {
                    // Links the instance to the installed component with the same name; if several
                    // share that name, the last one in the list wins.
                    if(installedModule.getName().equals(module.getName()))
                    {
                        module.setInstalledModule(installedModule);
                    }
                }
                // LinkedHashMap keeps the order of getModules, which is the processing order the
                // list getters return; a repeated id replaces the value but keeps its first
                // position.
                map.put(module.getId(), module);
            }
            List<Service> serviceList = new ServiceManager(con).list();

            // Swapped only after everything has loaded; an exception before this point leaves the
            // old snapshot untouched.
            installedModules = Collections.unmodifiableList(installed);
            modules = Collections.unmodifiableMap(map);
            services = Collections.unmodifiableList(serviceList);
            // Module instances are dropped so that they are created again from the new component
            // data.
            applicationModules.clear();
        }
        catch(Exception e)
        {
            logger.error("error load modules", e);
        }
    }

    public List<BGInstalledModule> getInstalledModulesList()
    {
        // Returns the unmodifiable snapshot list itself.
        return installedModules;
    }

    public BGInstalledModule getInstalledModule(String name)
    {
        // First component with exactly this name, compared case-sensitively; null if there is
        // none.
        for(BGInstalledModule installedModule : installedModules)
        {
            if(installedModule.getName().equals(name))
            {
                return installedModule;
            }
        }
        return null;
    }

    /**
     * The module instances in processing order (npay last).
     */
    public List<BGModule> getModulesList()
    {
        // A fresh modifiable copy, so changing it does not touch the cache.
        return new ArrayList<>(modules.values());
    }

    public List<BGModule> getModulesList(String name)
    {
        List<BGModule> result = new ArrayList<>();
        for(BGModule module : modules.values())
        {
            // Collects every instance of one component, in processing order.
            if(module.getName().equals(name))
            {
                result.add(module);
            }
        }
        return result;
    }

    public Map<Integer, BGModule> getModuleMap()
    {
        // The unmodifiable snapshot map itself, in processing order; a later reload replaces the
        // field and leaves a map already returned unchanged.
        return modules;
    }

    public BGModule getModule(int id)
    {
        return modules.get(id);
    }

    public Optional<BGModule> optModule(int id)
    {
        return Optional.ofNullable(getModule(id));
    }

    /**
     * The modules of the set in processing order.
     */
    public List<BGModule> getModulesListProcessSorted(Set<Integer> moduleIds)
    {
        // Walks the snapshot rather than the id set, so the result follows processing order and
        // ids without a module are skipped; example: ids {7, 3} with processing order 3, 5, 7 give
        // modules 3 then 7.
        List<BGModule> result = new ArrayList<>();
        for(BGModule module : modules.values())
        {
            if(moduleIds.contains(module.getId()))
            {
                result.add(module);
            }
        }
        return result;
    }

    public List<BGModule> getModulesListWithIds(Set<Integer> moduleIds)
    {
        // Same result as getModulesListProcessSorted.
        return getModulesListProcessSorted(moduleIds);
    }

    public List<Service> getModuleServicesList(int moduleId)
    {
        // A fresh list of the services with this module id, in the order ServiceManager listed
        // them.
        List<Service> result = new ArrayList<>();
        for(Service service : services)
        {
            if(service.getModuleId() == moduleId)
            {
                result.add(service);
            }
        }
        return result;
    }

    public List<Service> getModuleUsedServicesList(int moduleId)
    {
        // Filters the fresh copy; calling removeIf on the cached unmodifiable list would throw.
        List<Service> result = getModuleServicesList(moduleId);
        result.removeIf(service -> !service.isUsing());
        return result;
    }

    /**
     * @return the module of the service, 0 when there is no such service
     */
    public int getModuleIdByServiceId(int serviceId)
    {
        // Linear scan; if a service id repeats, the first match wins.
        for(Service service : services)
        {
            if(service.getId() == serviceId)
            {
                return service.getModuleId();
            }
        }
        return 0;
    }

    /**
     * The class Module in the server package of the installed module with this name, or null.
     */
    public ApplicationModule getApplicationModule(String name)
    {
        // computeIfAbsent runs the lambda at most once per name until the next reload;
        // ConcurrentHashMap holds a lock while it runs, so creation must not call
        // getApplicationModule again.
        return applicationModules.computeIfAbsent(name, n -> {
            BGInstalledModule installedModule = getInstalledModule(n);
            if(installedModule != null && Utils.notBlankString(installedModule.getPackageServer()))
            {
                try
                {
                    // The class name is the component's server package plus ".Module", so package
                    // a.b gives a.b.Module; a creation failure is logged and cached as empty.
                    return Optional.ofNullable(Utils.newInstance(installedModule.getPackageServer() + ".Module", ApplicationModule.class));
                }
                catch(Exception e)
                {
                    logger.error("error create module " + n, e);
                }
            }
            return Optional.empty();
        }).orElse(null);
    }

    /**
     * The module's own way to find a subscriber by login: its Module class, when it implements {@link ModuleAuth}.
     */
    public ModuleAuth getAuthModule(String name)
    {
        ApplicationModule module = getApplicationModule(name);
        // Null when the component has no Module class or that class does not implement ModuleAuth.
        return module instanceof ModuleAuth ? (ModuleAuth)module : null;
    }
}
