/*
 * Resolves which authentication modes apply to each module and uses them to find a module user by
 * login. loadConfig parses the web.auth.modes setting into a map from module id to an ordered list
 * of mode numbers. It refills a map the caller holds, but only when the setup has been
 * re-initialised since the timestamp the caller passes in. The public lookup walks that map for
 * the requested modules and hands each attempt to the private overload. That overload opens a
 * pooled slave connection and picks a ModuleAuth implementation: a configurable class for module
 * 0, or the module's registered auth for positive ids.
 */
package ru.seltevo.bgbilling.kernel.auth;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;

public class AuthModes {

    private static Logger log = LogManager.getLogger();

    /**
     * для настройки  web.auth.modes
     * @param setup
     * @param setupInitDate
     * @param authModes
     * @return
     */
    public static long loadConfig(Setup setup, long setupInitDate, Map<Integer, List<Integer>> authModes) {

        // Reloads only when the setup was initialised after the last load. The caller keeps the
        // returned timestamp and passes it back next time, so an unchanged setup costs one
        // comparison.
        if (setupInitDate < setup.getInitDate().getTime()) {

            Map<Integer, List<Integer>> newAuthModes = new HashMap<>();

            String modes = setup.get("web.auth.modes", null);
            if (modes != null) {
                // Expects entries such as "0:1;0:2;3:0", which yield {0=[1, 2], 3=[0]}. Modes keep
                // their configured order, and a repeated module id appends to its list.
                String[] parts = modes.split(";");
                for (int i = 0; i < parts.length; i++) {
                    String[] mid_mode = parts[i].split(":");
                    // An entry without exactly one colon is skipped. Text that does not parse
                    // becomes 0, the fallback given to Utils.parseInt.
                    if (mid_mode.length == 2) {
                        int mid = Utils.parseInt(mid_mode[0].trim(), 0);
                        int mode = Utils.parseInt(mid_mode[1].trim(), 0);
                        if (!newAuthModes.containsKey(mid)) {
                            newAuthModes.put(mid, new ArrayList<>());
                        }
                        newAuthModes.get(mid).add(mode);
                    }
                }
            }

            // Filled in place rather than replaced, so references the caller already shares see
            // the new content. With a null map only the timestamp is advanced.
            if (authModes != null) {
                authModes.clear();
                authModes.putAll(newAuthModes);
            }

            if (log.isDebugEnabled()) {
                log.debug("Web auth modes:");
                for (Map.Entry<Integer, List<Integer>> me : newAuthModes.entrySet()) {
                    log.debug("\t" + me.getKey() + " => " + me.getValue());
                }
            }

            setupInitDate = setup.getInitDate().getTime();
        }

        return setupInitDate;
    }

    /**
     * Поиск модульного пользователя
     * @param login
     * @param authModuleId
     * @return
     */
    public static ModuleUser findModuleUserUserByLogin(String login, String authModuleId, Map<Integer, List<Integer>> authModes) {
        ModuleUser moduleUser = null;
        // The order of ids in authModuleId sets the order in which modules are tried.
        List<Integer> midAuthList = Utils.toIntegerList(authModuleId);
        //Если в списке нет ниодного значения, то добавим в список модуль ядра
        if (midAuthList.size() == 0) {
            midAuthList.add(0);
        }
        //перебор в цикле
        for (int moduleId : midAuthList) {
            //список доступных аторизаций для данного модуля
            List<Integer> authModeList = authModes.get(moduleId);
            // A module missing from the configured map is not tried at all, so authModes must hold
            // an entry for each module that should authenticate. The map itself must not be null.
            if (authModeList == null) {
                continue;
            }
            //перебор режимов авторизации
            for (int authMode : authModeList) {
                //режим 0 прекращает перебор режимов данного модуля
                if (authMode == 0) {
                    break;
                }
                //Чтение модульного пользователя
                try {
                    // The first mode that yields a user ends both loops, and a failed attempt
                    // moves on to the next mode. Example: with {0=[2, 1]} and no ids given, mode 2
                    // is tried on module 0, then mode 1 only if mode 2 found nothing.
                    moduleUser = findModuleUserUserByLogin(login, moduleId, authMode);
                    if (moduleUser != null) {
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (moduleUser != null) {
                break;
            }
        }
        return moduleUser;
    }

    private static ModuleUser findModuleUserUserByLogin(String login, int moduleId, Integer authMode) {
        ModuleUser moduleUser = null;

        Setup setup = Setup.getSetup();
        // The connection is opened per attempt and closed in finally, so ModuleAuth
        // implementations must not keep it.
        Connection conSlave = setup.getDBSlaveConnectionFromPool();
        try {
            // Negative module ids match neither branch and give a null result.
            if (moduleId == 0) {
                String className = setup.get("web.auth.class", ModuleAuthImpl.class.getName());
                if (className != null) {
                    ModuleAuth moduleAuth = null;
                    try {
                        // Normal class loading needs a public no-argument constructor. Any failure
                        // leaves moduleAuth null, which gives the dynamic class manager a chance.
                        moduleAuth = Class.forName(className).asSubclass(ModuleAuth.class).getConstructor().newInstance();
                    } catch (Exception e) {
                    }

                    // класс не найден обычным способом - пробуем динамический
                    if (moduleAuth == null) {
                        moduleAuth = DynamicClassManager.getInstance().newInstance(ModuleAuth.class, className);
                    }

                    if (moduleAuth != null) {
                        moduleUser = moduleAuth.findModuleUserByLogin(login, moduleId, authMode, conSlave);
                    }
                }
            } else if (moduleId > 0) {
                BGModule module = ModuleCache.getInstance().getModule(moduleId);
                if (module == null) {
                    // Errors thrown here are caught below, logged and turned into a null result,
                    // so the caller simply moves on to the next mode.
                    throw new BGException("Not found module with id=" + moduleId);
                }
                ModuleAuth ma = ModuleCache.getInstance().getAuthModule(module.getName());
                if (ma == null) {
                    throw new BGException("Not found module auth for module " + moduleId);
                }
                moduleUser = ma.findModuleUserByLogin(login, moduleId, authMode, conSlave);
            }

        } catch (Exception ex) {
            log.error("error find module user by login", ex);
        } finally {
            ServerUtils.closeConnection(conSlave);
        }
        return moduleUser;
    }

    /**
     * Created once when the class loads, so every call to passwordless() returns this same value
     * for the life of the loaded class.
     */
    private static final String passwordless = Utils.randomAlphanumeric(64);

    /**
     * Вернет случайное значение для пароля по-умолчанию.
     */
    public static String passwordless() {
        return passwordless;
    }
}
