/*
 * Resolves which ModuleAction a request invokes, either from HTTP request parameters or from a
 * service, operation and argument map. The module id arrives in a one-element array that doubles
 * as an output: element 0 may be set to "0" when the action is taken from the kernel. Lookup tries
 * the requested module first, then the kernel. It throws BGIllegalAccessException when the module
 * is unknown and the kernel has no match, or when the kernel fails but some module in the map
 * knows the action.
 */
package ru.seltevo.bgbilling.kernel.container.security.server;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashMap;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalAccessException;

public class FindAction
{
    public static ModuleAction find(String[] moduleId, HttpServletRequest request)
            throws BGException
    {
        return find(moduleId, getRequestMap(request));
    }

    private static Map<String, String> getRequestMap(HttpServletRequest httpServletRequest)
    {
        Map<String, String[]> parameterMap = httpServletRequest.getParameterMap();
        Map<String, String> sParameterMap = new HashMap<String, String>();

        for(String key : parameterMap.keySet()) {
            // Keeps only the first value of each parameter.
            sParameterMap.put(key, parameterMap.get(key)[0]);
        }

        return sParameterMap;
    }

    public static ModuleAction find(String[] moduleId, Map<String, String> requestMap)
            throws BGException
    {
        ModuleAction moduleAction;

        ModuleActionMap actionMap = ModuleActionMap.getInstance();
        ModuleActionMap.Module module = actionMap.getModule(moduleId[0]);
        if(module != null) {
            moduleAction = module.moduleInfo.findAction(requestMap);

            // Module "0" is the kernel itself, so it gets no further fallback and null is
            // returned.
            if(moduleAction == null && !"0".equals(moduleId[0])) {
                moduleAction = actionMap.getKernel().moduleInfo.findAction(requestMap);

                if(moduleAction == null) {
                    // Searched only after the kernel failed. A match in any module refuses access;
                    // no match anywhere returns null.
                    for(ModuleInfo otherModule : actionMap.getModuleInfoMap().values()) {
                        if(otherModule.findAction(requestMap) != null) {
                            throw new BGIllegalAccessException("Проверка действий: действие для модуля \""
                                    + ModulePluginMap.getInstance().get(moduleId[0]) +"\" не найдено."
                            );
                        }
                    }
                } else {
                    // Tells the caller the action belongs to the kernel.
                    moduleId[0] = "0";
                }
            }
        } else {
            // Expects an unknown module id never to be "0"; with assertions disabled the kernel is
            // searched all the same.
            assert !"0".equals(moduleId[0]);

            moduleAction = actionMap.getKernel().moduleInfo.findAction(requestMap);
            if(moduleAction == null) {
                throw new BGIllegalAccessException("Проверка действий: модуль c кодом mid=" + moduleId[0] + " не найден.");
            }

            // Example: mid "42" with no module entry but a kernel match returns that action and
            // sets moduleId[0] to "0".
            moduleId[0] = "0";
        }

        return moduleAction;
    }

    public static ModuleAction find(String[] moduleId, String service, String operation, Map<String, Object> args)
            throws BGException
    {
        ModuleAction moduleAction;

        ModuleActionMap actionMap = ModuleActionMap.getInstance();
        ModuleActionMap.Module module = actionMap.getModule(moduleId[0]);
        if(module != null) {
            moduleAction = module.moduleInfo.findAction(service, operation, args);

            if(moduleAction == null && !"0".equals(moduleId[0])) {
                // Follows the same cascade as the request variant, except that a kernel match here
                // leaves moduleId[0] unchanged.
                moduleAction = actionMap.getKernel().moduleInfo.findAction(service, operation, args);

                if(moduleAction == null) {
                    for(ModuleInfo otherModule : actionMap.getModuleInfoMap().values()) {
                        if(otherModule.findAction(service, operation, args) != null) {
                            // The message also names the service and operation that were not
                            // found.
                            throw new BGIllegalAccessException("Проверка действий: действие для модуля \""
                                    + ModulePluginMap.getInstance().get(moduleId[0]) +"\" не найдено."
                                    + " [service=" + service + "; operation=" + operation + "]"
                            );
                        }
                    }
                }
            }
        } else {
            // There is no assertion in this variant, so an unregistered "0" also falls through to
            // the kernel search.
            moduleAction = actionMap.getKernel().moduleInfo.findAction(service, operation, args);
            if(moduleAction == null) {
                throw new BGIllegalAccessException("Проверка действий: модуль c кодом mid=" + moduleId[0] + " не найден.");
            }

            moduleId[0] = "0";
        }

        return moduleAction;
    }
}
