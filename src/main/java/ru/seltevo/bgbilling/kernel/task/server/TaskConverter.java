/*
 * Converts existing scheduled_tasks rows, run from main. It builds a Setup from "data", "data",
 * registers it globally, initialises the plugin manager and reads every task row joined with its
 * scheduled_class. Each row is then rewritten with its class name and a resolved module id. The
 * module id comes from a mid=N entry in the params; failing that, "0" for classes in the old
 * kernel list; failing that, "p" plus the UID of a server plugin that declares the class as a
 * TaskExecuter task. Rows that resolve to nothing are logged and not updated, and SQLException or
 * BGException failures are logged and end the run.
 */
package ru.seltevo.bgbilling.kernel.task.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.plugin.common.BGPlugInElement;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginServer;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.model.Pair;

public class TaskConverter
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Semicolon-joined class names that count as kernel tasks. The lookup is a String.contains
     * test on this whole string, so any substring of it also matches.
     */
    private static String oldKernelTasks =
                    "seltevo.billing.server.contract.CleanerContract;seltevo.billing.server.load.TaskGenerator;seltevo.billing.server.mail.MailSender;seltevo.billing.server.contract.LimitRestorer;"
                                    + "seltevo.billing.server.mail.UserDispatchSender;seltevo.billing.server.script.TimerEventGenerate;seltevo.billing.server.contract.DebtMailSender;seltevo.billing.server.contract.ContractStatusSetter;"
                                    + "seltevo.billing.server.admin.integration.PaymentLoader;ru.seltevo.bgbilling.kernel.task.server.Validator;seltevo.billing.server.script.global.bean.GlobalScriptTimer;ru.seltevo.bgbilling.kernel.task.server.TaskChekNewAddressCustom";

    public TaskConverter()
    {
        Setup setup = new Setup( "data", "data" );
        Setup.setSetup( setup );

        // Try-with-resources closes the pooled connection after both the read phase and the update
        // phase.
        try( Connection con = setup.getDBConnectionFromPool() )
        {
            BGPluginManagerServer.getManager().init( con, "?" );

            // выбираем все задачи( получаем текущий список)
            logger.info( "Получение текущего списка задач" );
            String query = "SELECT st.class_id, sc.class, sc.title, st.params FROM scheduled_tasks st LEFT JOIN scheduled_class sc ON st.class_id=sc.id";
            // номер строки => класс, параметры
            Map<Integer, Pair<String, String>> classMap = new HashMap<>();
            // Keyed by the same row number as classMap and holding each row's class_id.
            // taskTitleMap below maps class name to title only for log messages, and a later row
            // with the same class overwrites the earlier title.
            Map<Integer, Integer> classIdMap = new HashMap<>();
            Map<String, String> taskTitleMap = new HashMap<>();
            try( PreparedStatement ps = con.prepareStatement( query );
                ResultSet rs = ps.executeQuery() )
            {
                while( rs.next() )
                {
                    int classId = rs.getInt( "st.class_id" );
                    String taskClass = rs.getString( "sc.class" );
                    String taskTitle = rs.getString( "sc.title" );
                    String params = rs.getString( "st.params" );

                    Pair<String, String> pair = new Pair<>( taskClass, params );
                    // Using the current size as the key numbers rows 0, 1, 2 and so on in read
                    // order, so rows with the same class stay separate entries.
                    int row = classMap.size();
                    classMap.put( row, pair );
                    classIdMap.put( row, classId );
                    taskTitleMap.put( taskClass, taskTitle );
                }
                logger.info( "Всего загружено " + classMap.size() + " задач" );
            }

            // Parameters are 1 class, 2 module_id, 3 class_id and 4 params. Parameter 2 is set
            // only after the module id resolves, and every row matching both class_id and params
            // is updated by one execution.
            query = "UPDATE scheduled_tasks SET class=?, module_id=? WHERE class_id=? AND params=?";

            try( PreparedStatement ps = con.prepareStatement( query ) )
            {
                logger.info( "Обновление задач..." );

                for( int key : classMap.keySet() )
                {
                    // получаем класс
                    String clazz = classMap.get( key ).getFirst();

                    // Rows with a blank class, including those where the LEFT JOIN found no
                    // scheduled_class, are skipped without a log line.
                    if( Utils.notBlankString( clazz ) )
                    {
                        // сетаим значения, будем вставлять в класс, идентификатор и взнлючаем нужный модуль
                        ps.setString( 1, clazz );
                        ps.setInt( 3, classIdMap.get( key ) );
                        ps.setString( 4, classMap.get( key ).getSecond() );

                        String params = classMap.get( key ).getSecond();
                        String moduleId = null;

                        // ищем идентификатор модуля в параметрах задачи (mid=...)
                        if( params.contains( "mid" ) )
                        {
                            // The first mid=digits match wins. Params "a=1;mid=12;b=3" give the
                            // group "mid=12" and module id "12". A bare "mid=" yields an empty id,
                            // which falls through to the kernel and plugin checks.
                            Pattern pattern = Pattern.compile( "mid=(\\d*)" );
                            Matcher matcher = pattern.matcher( params );
                            if( matcher.find() )
                            {
                                String singleParam = matcher.group();
                                moduleId = singleParam.replace( "mid=", "" );
                            }
                        }

                        // ищем старые ядерные задачи (не содержащие в параметрах mid)
                        if( Utils.isBlankString( moduleId ) && oldKernelTasks.contains( clazz ) )
                        {
                            moduleId = "0";
                        }

                        // ищм плагинную задачу
                        if( Utils.isBlankString( moduleId ) )
                        {
                            // The extension name is the TaskExecuter class name written as a
                            // literal. If several plugins declare the class, the last one found
                            // sets the "p"+UID module id.
                            for( BGPlugInElement element : BGPluginManagerServer.getManager().getExtensions( "ru.seltevo.bgbilling.kernel.task.server.TaskExecuter", false ) )
                            {
                                for( Element elem : XMLUtils.selectElements( element.getElement(), "//task" ) )
                                {
                                    String pluginClazz = elem.getAttribute( "class" );
                                    if( pluginClazz.equals( clazz ) )
                                    {
                                        moduleId = "p" + ( (BGPluginServer)element.getPlugin() ).getPluginUID();
                                    }
                                }
                            }
                        }

                        if( Utils.isBlankString( moduleId ) )
                        {
                            logger.error( "Не удалось обновить задачу " + taskTitleMap.get( clazz ) + "(" + clazz + ")." );
                            continue;
                        }
                        else
                        {
                            ps.setString( 2, moduleId );
                            ps.executeUpdate();
                            logger.info( "\tЗадача " + taskTitleMap.get( clazz ) + " обновлена успешно (class =  " + clazz + "; moduleId = " + moduleId + " )" );
                        }
                    }
                }
            }
        }
        catch( SQLException | BGException e )
        {
            logger.error( e.getMessage(), e );
        }
    }

    public static void main( String[] args )
    {
        // The whole conversion happens in the constructor, after which the JVM exits with status
        // 0, including when errors were only logged.
        new TaskConverter();

        System.exit( 0 );
    }
}
