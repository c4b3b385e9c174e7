/*
 * Gives the call module's actions two shared tools. One is a LoginManager bound to the action's
 * connection and module id mid. The other writes the time conditions of a login limit into the
 * table user_login_condition_<mid>.
 */
package seltevo.billing.server.call.action.base;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;

import seltevo.billing.server.call.bean.LoginManager;

/**
 * Базовый класс действий модуля "call": логины модуля mid и их ограничения.
 */
public abstract class ActionBase extends seltevo.billing.server.ActionBase
{
    /**
     * A new manager is built on each call and nothing is cached; every manager uses the action's
     * own connection.
     */
    protected LoginManager getLoginManager()
    {
        return new LoginManager( con, mid );
    }

    /**
     * Записывает временные условия ограничения llid в user_login_condition_&lt;mid&gt;.
     * kr - интервалы через "-", каждый "часы_дни недели_дни месяца_месяцы" (маски; пусто - 0);
     * повторы пропускаются.
     */
    protected void insertLimitCondition( String llid, String kr )
        throws SQLException
    {
        // With a null kr the method returns before any statement is prepared, so the table is left
        // untouched.
        if( kr == null )
        {
            return;
        }
        // LinkedHashSet keeps the first-seen order of the intervals. For example,
        // "8_0_0_0-8_0_0_0--_31_" yields two intervals, "8_0_0_0" and "_31_".
        Set<String> intervals = new LinkedHashSet<>();
        for( String interval : kr.split( "-" ) )
        {
            if( interval.length() > 0 )
            {
                intervals.add( interval );
            }
        }
        String query = "INSERT INTO user_login_condition_" + mid + " ( llid, hh, dw, dm, mm ) VALUES ( ?, ?, ?, ?, ? )";
        try( PreparedStatement ps = con.prepareStatement( query ) )
        {
            for( String interval : intervals )
            {
                // The limit -1 keeps empty trailing parts. "_31_" splits to ["", "31", ""], which
                // gives hh 0, dw 31, dm 0, mm 0; a part beyond the array is also 0.
                String[] parts = interval.split( "_", -1 );
                ps.setInt( 1, Integer.parseInt( llid ) );
                for( int i = 0; i < 4; i++ )
                {
                    ps.setInt( 2 + i, i < parts.length && parts[i].trim().length() > 0 ? Integer.parseInt( parts[i].trim() ) : 0 );
                }
                // Each interval is its own insert, so rows written before a failing parse stay
                // written by this method.
                ps.executeUpdate();
            }
        }
    }
}
