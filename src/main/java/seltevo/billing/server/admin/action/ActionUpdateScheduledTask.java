/*
 * Creates or updates a row in scheduled_tasks from request parameters, then publishes
 * ScheduledTaskReloadEvent. The minute, hour, day-of-month, day-of-week and month fields each
 * arrive as a list, which Utils.packValues packs into a long. The class name is resolved to its
 * scheduled_class id, and both the id and the name are stored in the row.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.system.ScheduledTaskReloadEvent;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * Коррекция запланированной задачи.
 * id - значение либо "new" - на создание новой задачи
 */
public class ActionUpdateScheduledTask extends ActionBase
{
    /**
     * Nothing happens without an id parameter, not even the reload event. The value "new" inserts
     * a row, and any other value is used as the id of the row to update.
     */
    @Override
    public void doAction()
        throws SQLException, BGException
    {
        String id = getParameter( "id" );
        if( id != null )
        {
            // Each schedule field is split into a list by Utils.toList and packed into one long.
            // The second argument is 0 for min and hh and 1 for dm, dw and mm.
            long min = Utils.packValues( Utils.toList( getParameter( "min" ) ), 0 );
            long hh = Utils.packValues( Utils.toList( getParameter( "hh" ) ), 0 );
            long dm = Utils.packValues( Utils.toList( getParameter( "dm" ) ), 1 );
            long dw = Utils.packValues( Utils.toList( getParameter( "dw" ) ), 1 );
            long mm = Utils.packValues( Utils.toList( getParameter( "mm" ) ), 1 );

            Date date1 = TimeUtils.convertDateToSqlDate( getDateParameter( "date1" ) );
            Date date2 = TimeUtils.convertDateToSqlDate( getDateParameter( "date2" ) );

            // The "class_id" parameter holds a class name, not a number. It is stored in the class
            // column and also used to look up the numeric id.
            String clazz = getParameter( "class_id", null );
            String comment = getParameter( "comment", "" );
            int status = getIntParameter( "status", 0 );
            int prior = getIntParameter( "prior", 1 );
            String params = getParameter( "params", "" );
            String moduleId = getParameter( "module_id", null );

            PreparedStatement ps = null;
            ResultSet rs;

            String query;
            // classId stays 0 when no scheduled_class row matches the name.
            int classId = 0;

            query = "SELECT id FROM scheduled_class WHERE class=?";
            PreparedStatement classPs = con.prepareStatement( query );
            classPs.setString( 1, clazz );
            rs = classPs.executeQuery();
            if( rs.next() )
            {
                classId = rs.getInt( "id" );
            }

            if( "new".equals( id ) )
            {
                query = "INSERT INTO scheduled_tasks ( mm, dm, dw, hh, min, date1, date2, status, class_id, class, module_id, prior, comment, params ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";
                ps = con.prepareStatement( query );
            }
            else
            {
                query = "UPDATE scheduled_tasks set mm=?, dm=?, dw=?, hh=?, min=?, date1=?, date2=?, status=?, class_id=?, class=?, module_id=?, prior=?, comment=?, params=? WHERE id=?";
                ps = con.prepareStatement( query );
                // For an update, the task id is bound as a string at index 15, the WHERE clause.
                // Indexes 1 to 14 are filled in the same order for both queries.
                ps.setString( 15, id );
            }

            // Both branches above assign ps, so this block always runs.
            if( ps != null )
            {
                ps.setLong( 1, mm );
                ps.setLong( 2, dm );
                ps.setLong( 3, dw );
                ps.setLong( 4, hh );
                ps.setLong( 5, min );
                ps.setDate( 6, date1 );
                ps.setDate( 7, date2 );
                ps.setInt( 8, status );
                ps.setInt( 9, classId );
                ps.setString( 10, clazz );
                ps.setString( 11, moduleId );
                ps.setInt( 12, prior );
                ps.setString( 13, comment );
                ps.setString( 14, params );

                ps.executeUpdate();
                ps.close();
            }

            // перечитываем задачи
            EventProcessor.getInstance().publish( new ScheduledTaskReloadEvent() );
        }
    }
}
