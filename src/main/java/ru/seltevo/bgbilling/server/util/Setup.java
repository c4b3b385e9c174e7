/*
 * Builds the server configuration and hands out cached per-module settings. The constructor merges
 * the main bundle with the activemq and database bundles under the mq. and db. prefixes and
 * snapshots that map. It then initialises locales, JNDI, the message queue and the connection
 * pool, and loads module 0 settings. Only after that does it read the application name that get
 * uses. ModuleSetup objects are cached per module id, and Config objects per module id and class;
 * a ModuleConfigModifiedEvent drops those caches for one module, or for id 0 or below rebuilds the
 * whole kernel map and swaps it in.
 */
package ru.seltevo.bgbilling.server.util;

import seltevo.billing.server.util.Config;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.container.web.action.XSLManager;
import ru.seltevo.bgbilling.kernel.container.ws.common.Distribution;
import ru.seltevo.bgbilling.kernel.container.ws.server.WSClient;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.system.ModuleConfigModifiedEvent;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.Utils;
import ru.seltevo.common.localize.Localizer;

public class Setup
    extends DefaultServerSetup
{
    private static final Logger log = LogManager.getLogger();

    /**
     * Config instances cached per module id, then per config class; an entry lives until
     * reloadConfig removes that module's map.
     */
    private final ConcurrentHashMap<Integer, Map<Class<?>, Config>> configMap;
    /**
     * ModuleSetup cache keyed by module id; entries are created lazily by getModuleSetup and
     * removed only by the event-driven reload.
     */
    private final ConcurrentHashMap<Integer, ModuleSetup> moduleSetupMap;

    private final Distribution distribution;

    private final WSClient wsClient;

    /**
     * Time of construction, reset after each kernel reload triggered by an event.
     */
    private Date initDate;

    /**
     * Copy of data taken in the constructor after the mq. and db. merge but before init(), so
     * whatever init writes into data later does not appear here, and reloads leave it unchanged.
     */
    private final Preferences bundlePreferences;
    /**
     * Stays null until the end of the constructor, so every get call made during initialisation
     * reads plain keys only.
     */
    private String applicationName;

    private final String dirName;

    public Setup(String dirName, String confName)
    {
        // The bundle name is dirName and confName joined by a dot, or just confName when dirName
        // is empty; for example "srv" and "server" give "srv.server".
        super((Utils.isEmptyString(dirName) ? "" : dirName + ".") + confName);

        configMap = new ConcurrentHashMap<>();
        moduleSetupMap = new ConcurrentHashMap<>();

        initDate = new Date();
        this.dirName = dirName;

        // Merged in this order, activemq first and then database; a key already present from the
        // main bundle or from an earlier merge is never overwritten.
        addToConfig(new Preferences((Utils.isEmptyString(dirName) ? "" : dirName + ".") + "activemq"), "mq.");
        addToConfig(new Preferences((Utils.isEmptyString(dirName) ? "" : dirName + ".") + "database"), "db.");

        bundlePreferences = new Preferences(new HashMap<String, String>(data));

        // Run after the merges, so the mq. and db. keys are already in data when these steps
        // start.
        Localizer.initLocales(this);

        initJNDI();
        initMQ();
        init();

        // Read after init(), so app.name itself is resolved without an application prefix; a JVM
        // system property app.name overrides the configured value.
        applicationName = SetupParam.getApplicationName(this);

        distribution = new Distribution(this);
        wsClient = new WSClient(this);

        // Registered last; a failure to register is only logged, and construction still completes.
        addReloadListener();
    }

    public Setup(String bundleName)
    {
        this("", bundleName);
    }

    public Preferences getBundlePreferences()
    {
        return bundlePreferences;
    }

    public Date getInitDate()
    {
        return initDate;
    }

    /**
     * Добавляет параметры (по ключу prefix) из передаваемых Preferences в текущий конфиг.
     * <br> При одиноаковых названиях параметров сохраняется более приоритетное значение (найденное в локальной основной конфигурации)
     *
     * @param preferences
     * @param prefix
     */
    public void addToConfig(Preferences preferences, String prefix)
    {
        addToMap(data, preferences, prefix);
    }

    /**
     * Copies each prefix-filtered entry whose key is missing, taking a JVM system property of the
     * same key over the bundle value; for example, with -Ddb.url set, the property's value is
     * stored for db.url unless the main configuration already had db.url.
     */
    private static void addToMap(Map<String, String> target, Preferences preferences, String prefix)
    {
        // Only keys absent from the map are filled, so the local main configuration always keeps
        // priority.
        for (Map.Entry<String, String> entry : preferences.filter(prefix).entrySet())
        {
            String key = entry.getKey();
            if (target.get(key) == null)
                target.put(key, System.getProperty(key, entry.getValue()));
        }
    }

    private void addReloadListener()
    {
        try
        {
            // Each event borrows a pooled connection and reloads the module named in the event.
            // Any failure is logged, and the connection is always returned in finally.
            EventProcessor.getInstance().addListener(
                    new EventListener<ModuleConfigModifiedEvent>()
                    {
                        @Override
                        public void notify( ModuleConfigModifiedEvent e, final EventListenerContext ctx )
                        {
                            log.info("Reload config, moduleId={}", e.getModuleId());
                            Connection con = getDBConnectionFromPool();
                            try
                            {
                                reloadConfig(con, e.getModuleId());
                            }
                            catch(Exception ex)
                            {
                                log.error("error reload config mid=" + e.getModuleId(), ex);
                            }
                            finally
                            {
                                ServerUtils.closeConnection(con);
                            }
                        }
                    }, ModuleConfigModifiedEvent.class);
        }
        catch(Throwable e)
        {
            log.error("error add reload listener", e);
        }
    }

    public Distribution getDistribution()
    {
        return distribution;
    }

    public WSClient getWSClient()
    {
        return wsClient;
    }

    /**
     * Only logs an error when the connection pool fails to start; otherwise it loads module 0
     * settings into data over a pooled connection, which try-with-resources closes.
     */
    private void init()
    {
        if (initConnectionPool())
        {
            try (Connection con = getDBConnectionFromPool())
            {
                loadModuleSetup(con, 0, data);
            }
            catch (SQLException ex)
            {
                log.error(ex);
            }

            try
            {
                // A connection from getDBConnection(true) is opened and closed at once; an
                // SQLException here is logged and does not stop initTrashPools.
                Connection con = getDBConnection(true);
                if (con != null)
                    con.close();
            }
            catch (SQLException ex)
            {
                log.error(ex);
            }

            initTrashPools();
        }
        else
            log.error("error init connection pool!");
    }

    /**
     * Parameter types of the public constructor every Config class must declare: module id, module
     * settings and this Setup, since getConstructor finds only public constructors.
     */
    private static final Class<?>[] getConfigClasses = new Class<?>[] { int.class, ParameterMap.class, Setup.class };

    /**
     * Возвращает конфигурацию для указанного модуля. Если за время сессии класс конфигурации создавалетя
     * первый раз, то происходит запрос в базу данных (вычитываются настройки) и инстанцируется его экземпляр.
     * <br>
     * Если эта конфигурация уже создавлась не позднее последней загрузки настроек, просто возвращается раннее
     * созданный экземпляр.
     *
     * @param clazz модель конфигурации
     * @param moduleId идентификатор модуля
     */
    @SuppressWarnings("unchecked")
    public final <K extends Config> K getConfig(final int moduleId, final Class<K> clazz)
    {
        Map<Class<?>, Config> moduleMap = configMap.get(moduleId);
        if(moduleMap == null)
        {
            moduleMap = new ConcurrentHashMap<Class<?>, Config>(8);
            configMap.put(moduleId, moduleMap);
        }

        K result = (K)moduleMap.get(clazz);

        // A missing entry is built by reflection with the module's ModuleSetup. On any failure the
        // error is logged, null is returned and nothing is cached, so the next call tries again.
        if(result == null)
        {
            try
            {
                final Constructor<K> constr = clazz.getConstructor(getConfigClasses);

                // A public constructor of a class that is not itself public must be made
                // accessible before reflection can invoke it.
                if((clazz.getModifiers() & Modifier.PUBLIC) == 0)
                    constr.setAccessible(true);

                result = constr.newInstance(moduleId, getModuleSetup(moduleId), this);
                moduleMap.put(clazz, result);
            }
            catch(InvocationTargetException e) {
                // Logs the wrapped exception, which is the one thrown inside the Config
                // constructor.
                log.error("error get config mid=" + moduleId + ", InvocationTargetException caused by:", e.getCause());
            }
            catch(Exception e) {
                log.error("error get config mid=" + moduleId, e);
            }
        }

        return result;
    }

    /**
     * Returns null for a negative module id, and also when loading fails; a failed load is not
     * cached, so the next call queries the database again.
     */
    public ModuleSetup getModuleSetup(Integer moduleId)
    {
        if(moduleId > -1)
        {
            ModuleSetup moduleSetup = moduleSetupMap.get(moduleId);
            if(moduleSetup == null)
            {
                log.info("Load config for moduleId=" + moduleId);
                try(Connection con = getDBConnectionFromPool())
                {
                    moduleSetup = new ModuleSetup(con, moduleId);
                    moduleSetupMap.put(moduleId, moduleSetup);
                }
                catch(Exception e)
                {
                    log.error("error load config for moduleId=" + moduleId, e);
                }
            }

            return moduleSetup;
        }

        return null;
    }

    /**
     * Synchronized, so event-driven reloads do not interleave. For a positive id only the two
     * caches are cleared, and the next getConfig or getModuleSetup reads fresh settings; for 0 or
     * below the kernel map is rebuilt as below.
     */
    private synchronized void reloadConfig(Connection con, int mid)
    {
        if(mid > 0)
        {
            moduleSetupMap.remove(mid);
            configMap.remove(mid);
        }
        else
        {
            log.info("Reload kernel config...");

            // A fresh map is filled completely and only then handed to updateData, so data itself
            // is not edited while the rebuild runs.
            Map<String, String> data = new HashMap<String, String>();

            loadBundle(data);
            // These calls merge the mq. and db. keys into the fresh map before it is swapped in.
            addToMap(data, new Preferences((Utils.isEmptyString(dirName) ? "" : dirName + ".") + "activemq"), "mq.");
            addToMap(data, new Preferences((Utils.isEmptyString(dirName) ? "" : dirName + ".") + "database"), "db.");
            loadModuleSetup(con, 0, data);
            updateData(data);

            // Module 0 caches are dropped after the swap, so a Config built for module 0
            // afterwards sees the new settings.
            moduleSetupMap.remove(0);
            configMap.remove(0);

            initDate = new Date();

            initTrashPools();

            // Listeners receive an ActionEvent with command "reload" and id 0.
            throwActionEvent(new ActionEvent(this, 0, "reload"));

            XSLManager.getInstance().reloadConfig();
        }
    }

    /**
     * Получение пути к папке, заданного параметром
     *
     * @param paramName
     * @param def
     * @return
     */
    public String getFolderPathParam(String paramName, String def)
    {
        // The value, or def when the key is unset, goes through Utils.checkPath before it is
        // returned.
        return Utils.checkPath(get(paramName, def));
    }

    /**
     * @return Путь к временной папке
     */
    public String getTempDirPath()
    {
        // Defaults to the absolute path of tmp under the working directory, and a separator is
        // always appended; for example, a process running in /opt/app gets /opt/app/tmp/.
        return get("temp.dir.path", new File("tmp").getAbsolutePath()) + File.separator;
    }

    public String getPathProperty(String what, String def)
    {
        // A JVM system property of the same name wins over the configured value, which in turn
        // wins over def.
        return Utils.checkPath(System.getProperty(what, get(what, def)));
    }

    /**
     * Set only through setSetup; nothing in this class assigns it, so getSetup returns null until
     * a caller does.
     */
    protected static Setup instance;

    public static Setup getSetup()
    {
        return instance;
    }

    public static void setSetup(Setup setup)
    {
        instance = setup;
    }

    /**
     * Rebuilds the map from the bundle, the mq. and db. merges, module 0 and then the given
     * module, and swaps it in. Unlike the event path it is not synchronized, leaves
     * moduleSetupMap, configMap and initDate untouched and does not reload XSL; any error is
     * logged.
     */
    public void reloadConfig(int moduleId)
    {
        Connection con = null;
        try
        {
            con = getDBConnectionFromPool();

            Map<String, String> data = new HashMap<String, String>();

            loadBundle(data);
            addToMap(data, new Preferences((Utils.isEmptyString(dirName) ? "" : dirName + ".") + "activemq"), "mq.");
            addToMap(data, new Preferences((Utils.isEmptyString(dirName) ? "" : dirName + ".") + "database"), "db.");
            loadModuleSetup(con, 0, data);
            loadModuleSetup(con, moduleId, data);
            updateData(data);

            initTrashPools();

            throwActionEvent(new ActionEvent(this, 0, "reload"));
        }
        catch(Exception ex)
        {
            log.error("error reload setup+config moduleId=" + moduleId, ex);
        }
        finally
        {
            ServerUtils.closeConnection(con);
        }
    }

    @Override
    public String get(String key, String def)
    {
        if (applicationName != null)
        {
            final String appKey = applicationName + "." + key;
            String result = super.get(appKey, null);

            if (result != null)
            {
                return result;
            }
        }

        return super.get(key, def);
    }
}
