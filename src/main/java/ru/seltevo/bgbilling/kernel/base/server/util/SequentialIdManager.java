/*
 * Hands out increasing per-module counters kept in the sequential_ids table, keyed by the module
 * id given at construction. Each call reads the module's current value, adds one, then writes the
 * new value back, inserting the row when the module had none. The read and the write run under one
 * lock on the class with a pooled connection that is closed when the call ends.
 */
package ru.seltevo.bgbilling.kernel.base.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Менеджер генерации последовательных уникальных ID по ключу
 * в базе данных.
 */
public class SequentialIdManager
{
    private Setup setup;
    private String moduleId;

    public SequentialIdManager( Setup setup, String moduleId )
    {
        this.moduleId = moduleId;
        this.setup = setup;
    }

    @SuppressWarnings( "resource" )
    public long generateSequentialId()
        throws BGException
    {
        // Stays 0 when the module has no row, so the increment gives 1 and the INSERT branch runs;
        // a stored 5 gives 6 and the UPDATE branch runs.
        long id = 0L;
        // Locking on the class serialises calls from every instance in this JVM, whatever their
        // module, so no two calls read the same value.
        synchronized( SequentialIdManager.class )
        {
            try( Connection con = setup.getDBConnectionFromPool() )
            {
                PreparedStatement ps = con.prepareStatement( "SELECT value FROM sequential_ids WHERE mid=?" );
                ps.setString( 1, moduleId );
                ResultSet rs = ps.executeQuery();
                if( rs.next() )
                {
                    id = rs.getLong( 1 );
                }
                rs.close();
                ps.close();

                // first id for the module is inserted, later ones update the counter
                ps = con.prepareStatement(
                      ( ++id ) > 1 ? "UPDATE sequential_ids SET value=value+1 WHERE mid=?"
                                   : "INSERT INTO sequential_ids SET value=1, mid=?" );
                ps.setString( 1, moduleId );
                ps.executeUpdate();
                ps.close();

            }
            catch( SQLException e )
            {
                throw new BGException( "sql error", e );
            }
        }
        // The returned id equals the value the write just stored: the read value plus one.
        return id;
    }
}
