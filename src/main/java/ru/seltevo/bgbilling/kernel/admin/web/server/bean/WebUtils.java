/*
 * Builds a JSON catalogue of the web actions and their operations for each module in ModuleCache
 * and each plugin in the plugin manager. getActionOperations adds one entry per module or plugin
 * with its name and an actions array. doPackageClasses then scans the server package plus
 * ".action.web", keeping classes marked with WebAction and, for each, its public methods marked
 * with WebOperation. The result has the shape {modules:[{name, actions:[{action, title,
 * operations:[{operation, title}]}]}], plugins:[…]}.
 */
package ru.seltevo.bgbilling.kernel.admin.web.server.bean;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.kernel.container.web.action.AbstractAction;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginServer;
import ru.seltevo.common.Utils;

public class WebUtils
{
    public static JSONObject getActionOperations()
    {
        JSONObject json = new JSONObject();
        
        {
            final JSONArray modules = new JSONArray();
            json.put("modules", modules);
            
            for(BGModule module : ModuleCache.getInstance().getModulesList())
            {
                final JSONObject moduleJson = new JSONObject();
                moduleJson.put("name", module.getName());
                final JSONArray moduleActions = new JSONArray();
                moduleJson.put("actions", moduleActions);
                
                // The entry is added before its actions are filled; the actions array is held by
                // reference, so later additions from doPackageClasses still show up in the result.
                modules.put( moduleJson );
                
                doPackageClasses( module.getInstalledModule().getPackageServer()+".action.web", moduleActions);
            }
        }

        {
            final JSONArray plugins = new JSONArray();
            json.put("plugins", plugins);
            
            for(Map.Entry<String, BGPluginServer> entry : BGPluginManagerServer.getManager().getPluginsMap().entrySet())
            {
                final JSONObject pluginJson = new JSONObject(); 
                pluginJson.put("name", entry.getKey());
                final JSONArray pluginActions = new JSONArray();
                pluginJson.put("actions", pluginActions);
                
                plugins.put(pluginJson);
                
                doPackageClasses( entry.getValue().getPackServer()+".action.web", pluginActions);
            }
        }
        
        return json;
    }

    private static void doPackageClasses(String packageName, JSONArray actions)
    {
        for(Class<?> clazz : Utils.getClassList( packageName ))
        {
            if( clazz.isAnnotationPresent( WebAction.class ) )
            {
                WebAction webAction = clazz.getAnnotation( WebAction.class );
                try
                {
                    // Throws ClassCastException for a class that is not an AbstractAction, and the
                    // catch below reports it before anything is added for that class.
                    Class<?> abstractActionClass = clazz.asSubclass( AbstractAction.class );
                    
                    JSONObject action = new JSONObject();
                    // Drops the first six characters of the simple class name; a shorter name
                    // throws here, so that class is skipped.
                    action.put("action", clazz.getSimpleName().substring(6));
                    action.put("title", webAction.title());
                    JSONArray actionOperations = new JSONArray();
                    action.put("operations", actionOperations);
                    actions.put(action);

                    // getMethods returns public methods, inherited ones included, in no fixed
                    // order, so operations declared on a superclass are listed too.
                    for(Method method : abstractActionClass.getMethods())
                    {
                        if( method.isAnnotationPresent( WebOperation.class) )
                        {
                            WebOperation webOperation = method.getAnnotation( WebOperation.class );
                            
                            JSONObject operation = new JSONObject();
                            operation.put("operation", method.getName());
                            operation.put("title", webOperation.title());
                            actionOperations.put(operation);
                        }
                    }
                    
                }
                catch(Exception ex)
                {
                    // The error is printed and scanning goes on with the next class.
                    ex.printStackTrace();
                }
            }
        }
    }

}
