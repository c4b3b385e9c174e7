package ru.seltevo.bgbilling.kernel.task.server;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.plugin.common.BGPlugInElement;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginServer;
import ru.seltevo.common.XMLUtils;

/**
 * Кэш задач: мапа c классами задач и заголовками <br>
 * в формате: ключ - класс задачи, значение - заголовок.
 */
public class TaskCache
{
    private static final Logger logger = LogManager.getLogger();

    private static TaskCache instance;

    private Map<String, Map<String, String>> moduleAndPluginTaskMap = new HashMap<String, Map<String, String>>();
    private Map<String, String> allTaskMap = new HashMap<String, String>();

    /**
     * Статический метод получения единственного объекта - кэш задач.
     * 
     * @return the instance
     * @throws BGException
     */
    public final static TaskCache getInstance() throws BGException
    {
        // The lazy initialisation is not synchronized, so two threads calling this at the same
        // time may each build and load a cache.
        if( instance == null )
        {
            instance = new TaskCache();
        }

        return instance;
    }

    /**
     * Конструктор класса TaskCache. Просто стучится и заполняет кэш в методе loadTasks.
     * 
     * @throws BGException
     */
    private TaskCache() throws BGException
    {
        loadTasks();
    }

    /**
     * Загрузка кэша.<br>
     * загружем все из ModuleCache после инициализации
     * 
     * @throws BGException
     */
    private void loadTasks() throws BGException
    {
        logger.debug( "Load module tasks into task cache..." );

        Map<Integer, BGModule> moduleMap = ModuleCache.getInstance().getModuleMap();

        // Modules that declare no TaskExecuter extension get no entry, so getModuleTasks returns
        // null for them.
        for( int i : moduleMap.keySet() )
        {
            // получаем модуль
            BGModule module = moduleMap.get( i );

            // заливаем задачи модуля в taskMap
            Map<String, String> taskMap = new HashMap<String, String>();

            // выбираем все из модуля. Задачи с serverExtensionList
            Map<String, Element> extensionMap = module.getInstalledModule().getServerExtensionMap();

            // если все-таки что-то есть и есть что взять
            if( extensionMap != null && extensionMap.containsKey( TaskExecuter.class.getName() ) )
            {
                // выбираем из serverExtensionList
                for( Element task : XMLUtils.selectElements( extensionMap.get( TaskExecuter.class.getName() ), "//task" ) )
                {
                    String clazz = task.getAttribute( "class" );
                    String title = task.getAttribute( "title" );
                    // добавляем в мапу
                    taskMap.put( clazz, title );

                    // добавляем в мапу-со-всеми-задачами с проверкой! (keys Uniq!)
                    createTaskDescription( clazz, title );
                }

                // добавляем в TMP мапу
                moduleAndPluginTaskMap.put( String.valueOf( module.getId() ), taskMap );
            }
        }

        // грузим из всех
        // серверных плагинов
        Map<String, String> taskMap;

        for( BGPlugInElement plugInElement : BGPluginManagerServer.getManager().getExtensions( TaskExecuter.class.getName(), false ) )
        {
            taskMap = new HashMap<String, String>();

            for( Element task : XMLUtils.selectElements( plugInElement.getElement(), "//task" ) )
            {
                String clazz = task.getAttribute( "class" );
                String title = task.getAttribute( "title" );

                // заносим в мапу
                taskMap.put( clazz, title );

                // убеждаемся, что такие еще не заносились
                createTaskDescription( clazz, title );
            }

            // плагины проставляем через "p"
            moduleAndPluginTaskMap.put( "p" + ( (BGPluginServer)plugInElement.getPlugin() ).getPluginUID(), taskMap );
        }

        // кернел
        try
        {
            // openStream fails when the resource is absent, and that failure is wrapped in
            // BGException.
            InputStream inputStream = this.getClass().getResource( "/ru/seltevo/bgbilling/kernel/task/server/kernel.xml" ).openStream(); // kernel.xml -
                                                                                                                                      // параметры

            Map<String, String> kernelTasks = new HashMap<String, String>();

            if( inputStream != null )
            {
                Document doc = XMLUtils.parseDocument( new InputSource( inputStream ) );

                for( Element task : XMLUtils.selectElements( doc.getDocumentElement(), "/module/extension/task" ) )
                {
                    String clazz = task.getAttribute( "class" );
                    String title = task.getAttribute( "title" );

                    kernelTasks.put( clazz, title );

                    createTaskDescription( clazz, title );
                }
            }

            // задачи ядра кладём под ключом "0"
            moduleAndPluginTaskMap.put( "0", kernelTasks );
        }
        catch( Exception ex )
        {
            throw new BGException( ex );
        }
    }

    /**
     * Упрощенный (предоставляющий пары) список задач. Проверка и инициализация пар TaskClass Description
     * 
     * @param clazz
     * @param title
     */
    private void createTaskDescription( String clazz, String title )
    {
        if( !allTaskMap.containsKey( clazz ) )
        {
            allTaskMap.put( clazz, title );
        }
    }

    /**
     * Получение задач для конкретного плагина или модуля в виде TaskClass-Description.
     * 
     * @param moduleId
     * @return
     */
    public Map<String, String> getModuleTasks( String moduleId )
    {
        return moduleAndPluginTaskMap.get( moduleId );
    }

    /**
     * Получение вложенной мапы с задачами и принадлежностями.
     * 
     * @return вложенная мапка с плагинами и модулями и их задачами
     */
    public Map<String, Map<String, String>> getModuleAndPluginTasks()
    {
        return this.moduleAndPluginTaskMap;
    }

    /**
     * Получение task Description в виде пар на основе классов.
     * 
     * @param taskClass
     * @return
     */
    public String getTaskDescription( String taskClass )
    {
        return allTaskMap.get( taskClass );
    }

    /**
     * Все задачи в виде пар класс задачи - заголовок.
     * 
     * @return
     */
    public Map<String, String> getTaskMap()
    {
        return allTaskMap;
    }

    /**
     * Проверка классов на предмет принадлежности ядру
     * 
     * @param classId
     * @return
     */
    public boolean isKernelTask( String classId )
    {
        boolean result = false;

        Map<String, String> kernelTasks = moduleAndPluginTaskMap.get( "0" ); // 0 - ядро

        // Throws NullPointerException if loading never stored the "0" entry.
        if( kernelTasks.containsKey( classId ) )
        {
            result = true;
        }

        return result;
    }

    /**
     * Проверка классов на предмет принадлежности плагину
     * 
     * @param classId
     * @return
     */
    public boolean isPluginTask( String classId )
    {
        boolean result = false;

        for( String moduleId : moduleAndPluginTaskMap.keySet() )
        {
            if( moduleId.startsWith( "p" ) )
            {
                Map<String, String> taskMap = moduleAndPluginTaskMap.get( moduleId );

                if( taskMap.containsKey( classId ) )
                {
                    result = true;
                    break;
                }
            }

            if( result )
            {
                break;
            }
        }

        return result;
    }

    /**
     * Получаем ключ Плагина в кэше, ключ = "p" + Plugin_UID из moduleAndPluginTaskMap.keySet()
     * 
     * @param classId
     * @return
     */
    public String getPluginUid( String classId )
    {
        // The result is "" when no plugin lists the class. If several do, the last one iterated
        // wins, and HashMap gives no fixed order for that.
        String result = "";

        for( String keyMid : moduleAndPluginTaskMap.keySet() )
        {
            if( keyMid.startsWith( "p" ) )
            {
                Map<String, String> pluginTaskMap = moduleAndPluginTaskMap.get( keyMid );

                for( String pluginKey : pluginTaskMap.keySet() )
                {
                    if( pluginKey.equals( classId ) )
                    {
                        result = keyMid;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Перезагрузка всех задач полностью.
     * 
     * @throws BGException
     */
    public void reloadTasks() throws BGException
    {
        logger.debug( "Reload scheduler tasks in task cache..." );
        moduleAndPluginTaskMap.clear();
        allTaskMap.clear();
        loadTasks();
    }
}
