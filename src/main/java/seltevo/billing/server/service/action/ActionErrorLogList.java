/*
 * Builds the output for browsing the error logs. Without a "mid" parameter it lists the logs that
 * can be chosen: two fixed entries, then each module returned by an event request. With mid set,
 * it picks a monthly table from date1, or from the current month when date1 is absent. It then
 * counts the matching rows for paging and emits one page of them as "error" elements. The count
 * query and the row query share one WHERE string, so their parameters must be bound in the same
 * order.
 */
package seltevo.billing.server.service.action;

import seltevo.billing.server.service.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.system.GetErrorLogModulesEvent;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Page;

public class ActionErrorLogList extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        int mid = getIntParameter( "mid", -1 );
        Date date1 = getDateParameter( "date1", null );
        Date date2 = getDateParameter( "date2", null );
        Page page = getPage();
        int sourceid = getIntParameter( "sourceid", -1 );

        // A mid of -1 means no log has been chosen yet. In the list, the entry with value -1 is a
        // prompt and value 0 selects the general log.
        if ( mid == -1 )
        {
            Element services = createElement(this.rootNode, "services" ); 
            addListItem( services, "service", "-1", "Выберите журнал" );
            addListItem( services, "service", "0", "Общий журнал" );

            GetErrorLogModulesEvent event = new GetErrorLogModulesEvent();
            // The event sent through the processor comes back carrying the module list that the
            // loop below iterates.
            event = EventProcessor.getInstance().request( event );

            for( BGModule mod : event.getModulesList() )
            {
                addListItem( services, "service", ""+mod.getId(), mod.getTitle() );
            }
        }
        else
        {
            // The table suffix is the month of date1 as year followed by two-digit month (YYYYMM).
            // With mid 0 the suffix is added to contract_error_, and with any other mid it is
            // added to data_log_error_.
            String yyyymm = TimeUtils.format( (date1 == null)? new Date() : date1, "yyyyMM" );
            String tableName = (mid == 0 ? "contract_error_" : "data_log_error_") + yyyymm;

            String query = "SELECT count(*) FROM " + tableName;
            // The constant "1=1" condition lets each optional filter be appended with AND,
            // whichever filters apply.
            String where = " WHERE 1=1";
            // The mid and source filters apply only for a positive mid, so the general log (mid 0)
            // is filtered by date alone. sourceid counts only when both mid and sourceid are
            // positive.
            if( mid > 0 )
            {
                where += " AND mid=?";
                if( sourceid > 0 )
                    where += " AND source_id=?";
            }
            if( date1 != null )
                where += " AND dt>=?";
            if( date2 != null )
                where += " AND dt<=?";
            int all = 0;

            // If the month's table does not exist, the count stays 0 and the row query is skipped,
            // which leaves an empty errorMessages element.
            if( ServerUtils.tableExists( con, tableName ) )
            {
                // Placeholders are bound in the order their fragments were appended. For example,
                // mid 5, sourceid 2 and only date2 set bind 5, 2 and date2 at indexes 1 to 3.
                int index = 1;
                PreparedStatement ps = con.prepareStatement( query + where );
                if( mid > 0 )
                {
                    ps.setInt( index++, mid );
                    if ( sourceid > 0 ) ps.setInt( index++, sourceid );
                }
                if( date1 != null )
                    ps.setDate( index++, TimeUtils.convertDateToSqlDate( date1 ) );
                if( date2 != null )
                    ps.setDate( index++, TimeUtils.convertDateToSqlDate( date2 ) );

                ResultSet rs = ps.executeQuery();
                // count(*) returns a single row, and the loop just takes its value.
                while( rs.next() )
                    all = rs.getInt( 1 );
                rs.close();
            }

            // The total is stored in the page before setPageAttribute writes the paging attributes
            // onto errorMessages.
            page.setRecordCount( all );
            Element errorMessages = createElement(this.rootNode, "errorMessages" );
            errorMessages.setAttribute( "all", ""+all );
            setPageAttribute( errorMessages, page );

            query = "SELECT id, dt, hh, msg_title FROM " + tableName;
            if( ServerUtils.tableExists( con, tableName ) )
            {
                int index = 1;
                ResultSet rs = null;
                // The row query adds the page's limit clause to the same WHERE string, so the rows
                // listed are a window of those counted.
                PreparedStatement ps = con.prepareStatement( query + where + page.sqlLimit() );
                // This binding must mirror the count query's binding and the WHERE string exactly.
                if( mid > 0 )
                {
                    ps.setInt( index++, mid );
                    if ( sourceid > 0 ) ps.setInt( index++, sourceid );
                }
                if( date1 != null )
                    ps.setDate( index++, TimeUtils.convertDateToSqlDate( date1 ) );
                if( date2 != null )
                    ps.setDate( index++, TimeUtils.convertDateToSqlDate( date2 ) );

                rs = ps.executeQuery();

                while( rs.next() )
                {
                    Element error = createElement(errorMessages, "error" );
                    error.setAttribute( "id", rs.getString( 1 ) );
                    error.setAttribute( "dt", rs.getString( 2 ) );
                    error.setAttribute( "hh", rs.getString( 3 ) );
                    error.setAttribute( "title", rs.getString( 4 ) );
                }
                rs.close();
            }
        }
    }
}
