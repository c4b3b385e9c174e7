/*
 * Reads one scheduled task by id and writes it as a "task" element. The element holds the schedule
 * fields unpacked from packed longs, the task class, each params line as its own row, a resolved
 * module id, and the priority, status, comment and two dates. The class comes from the task row,
 * or else from the joined class table. The module id comes from the row, else from a "mid" entry
 * in params, else from TaskCache by class.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.task.server.TaskCache;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * Получение информации о запланированной задаче из БД.
 */
public class ActionGetScheduledTaskInfo
    extends ActionBase
{
    /**
     * Получение информации о запланированной задаче из БД.
     */
    @Override
    public void doAction()
        throws
        SQLException,
        BGException
    {
        int id = getIntParameter( "id", -1 );

        // An id of 0 or below, including the default -1, produces no output at all.
        if( id > 0 )
        {
            // Запрос на получение информации о запланированной задаче

            String query = "SELECT " +
                "st.mm, st.dm, st.dw, st.hh, st.min, st.class_id, " +
                "st.class, st.module_id, st.prior, st.status, st.comment, " +
                "st.date1, st.date2, st.params, sc.class FROM scheduled_tasks AS st " +
                "LEFT JOIN scheduled_class AS sc ON st.class_id=sc.id " +
                "WHERE st.id=?";

            PreparedStatement ps = con.prepareStatement( query );
            ps.setInt( 1, id );

            ResultSet rs = ps.executeQuery();
            // Each matching row gets its own task element under the root node.
            while( rs.next() )
            {
                Element element = createElement( rootNode, "task" );

                // Utils.unpackValues gets 1 as its second argument for month, day of month and day
                // of week, and 0 for hour and minute.
                element.setAttribute( "mm", Utils.unpackValues( rs.getLong( "st.mm" ), 1 ) );
                element.setAttribute( "dm", Utils.unpackValues( rs.getLong( "st.dm" ), 1 ) );
                element.setAttribute( "dw", Utils.unpackValues( rs.getLong( "st.dw" ), 1 ) );
                element.setAttribute( "hh", Utils.unpackValues( rs.getLong( "st.hh" ), 0 ) );
                element.setAttribute( "min", Utils.unpackValues( rs.getLong( "st.min" ), 0 ) );

                // The class stored on the task wins; when it is blank, the class from
                // scheduled_class is used, which is null if the join found no row.
                String classId = rs.getString( "st.class" );

                if(Utils.isBlankString( classId )){
                    classId = rs.getString( "sc.class" );
                }
                
                element.setAttribute("class_id", classId);

                Element params = createElement( element, "params" );

                // разбивка на строки
                StringTokenizer st = new StringTokenizer( rs.getString( "st.params" ), "\r\n" );

                // Формирование мапы с параметрами
                Map<String,String> paramsMap=new HashMap<>();


                // StringTokenizer treats \r and \n as delimiters and skips empty tokens, so CRLF
                // endings and blank lines produce no rows.
                while( st.hasMoreTokens() )
                {
                    String keyValue = st.nextToken();
                    Element row = createElement( params, "row" );
                    // Every line is written as raw text, including lines without "=" that never
                    // reach paramsMap.
                    XMLUtils.createTextNode( row, keyValue );


                    if( keyValue.contains( "=" )){
                        // A limit of 2 keeps later "=" in the value, so "url=a=b" maps "url" to
                        // "a=b"; a repeated key keeps its last value.
                        String[]values=keyValue.split("=", 2);
                        paramsMap.put( values[0],values[1]);
                    }
                }
                
                String moduleId=rs.getString( "st.module_id" );

                // The fallbacks apply only when the row has no module id; the class resolved above
                // drives the TaskCache lookups.
                if(Utils.isBlankString( moduleId )){
                    if(paramsMap.containsKey( "mid" )){
                        moduleId=paramsMap.get( "mid" );
                    }
                    else if(TaskCache.getInstance().isKernelTask( classId )){
                        // Kernel tasks report module id "0".
                        moduleId="0";
                    }
                    else{
                        moduleId=TaskCache.getInstance().getPluginUid( classId );
                    }


                }
                element.setAttribute( "module_id", moduleId );

                element.setAttribute( "prior", rs.getString( "st.prior" ) );
                element.setAttribute( "status", rs.getString( "st.status" ) );
                element.setAttribute( "comment", rs.getString( "st.comment" ) );
                // Both dates go through TimeUtils.formatDate before being stored as attributes.
                element.setAttribute( "date1", TimeUtils.formatDate( rs.getDate( "st.date1" ) ) );
                element.setAttribute( "date2", TimeUtils.formatDate( rs.getDate( "st.date2" ) ) );
            }

            rs.close();
            ps.close();
        }
    }
}
