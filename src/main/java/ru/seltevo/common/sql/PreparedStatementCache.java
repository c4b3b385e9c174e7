/*
 * Hands out prepared statements on one pooled database connection, reusing each statement for the
 * same SQL text, and runs queries and updates through them with retries. get() takes a connection
 * from the server setup's pool when needed and caches statements by query string. The execute and
 * update overloads bind positional parameters and, on any SQLException, call recycle(), which
 * closes the connection and empties the cache, so the next attempt starts on a fresh connection.
 * The connection and the statement map are shared mutable state with no locking.
 */
package ru.seltevo.common.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import ru.seltevo.bgbilling.server.util.DefaultServerSetup;
import ru.seltevo.bgbilling.server.util.ServerUtils;

public class PreparedStatementCache {
    private final DefaultServerSetup setup;

    /**
     * Connection that every cached statement was prepared on; null until the first get() and again
     * after recycle().
     */
    private Connection con;

    /**
     * Statements keyed by exact SQL text; each entry belongs to con, so the map must be emptied
     * whenever con is replaced or closed.
     */
    private final Map<String, PreparedStatement> map = new HashMap<String, PreparedStatement>(8);

    public PreparedStatementCache(DefaultServerSetup setup) {
        this.setup = setup;
    }

    public PreparedStatement get(String query)
        throws SQLException
    {
        // A closed or absent connection makes every cached statement unusable, hence the clear
        // right after taking a new connection.
        if (con == null || con.isClosed()) {
            con = setup.getDBConnectionFromPool();
            map.clear();
        }

        // The same query text returns the same statement object, so parameters bound by an earlier
        // use stay in place until they are rebound.
        PreparedStatement ps = map.get(query);
        if (ps == null) {
            ps = con.prepareStatement(query);
            map.put(query, ps);
        }

        return ps;
    }

    /**
     * Closes the connection through the server utilities, then forgets it and all statements
     * prepared on it; it also works when no connection is open.
     */
    public void recycle() {
        if (con != null) {
            ServerUtils.closeConnection(con);
            con = null;
        }

        map.clear();
    }

    public ResultSet execute(final String query, int id1, int id2)
            throws SQLException
    {
        // Counts failed attempts; once it reaches ten, only errors whose SQLState begins with 08
        // (the standard connection-exception class) are retried, and any other error is rethrown.
        int error = 0;
        while (true) {
            try {
                PreparedStatement ps = get(query);
                ps.setInt(1, id1);
                ps.setInt(2, id2);
                // The result set comes from the cached statement, and JDBC closes it when that
                // statement runs again, so callers must finish reading it before repeating the
                // same query.
                return ps.executeQuery();
            } catch (SQLException e) {
                // Recycling before the retry makes get() open a new connection and prepare the
                // statement again on the next pass of the loop.
                recycle();
                if ((e.getSQLState() != null && e.getSQLState().startsWith("08")) || error < 10) {
                    error++;
                    continue;
                }
                throw e;
            }
        }
    }

    /**
     * Runs a data-changing statement with the same retry loop as the execute overloads; the
     * affected-row count is discarded.
     */
    public void update(final String query, final Object... params)
            throws SQLException
    {
        int error = 0;
        while (true) {
            try {
                PreparedStatement ps = get(query);

                // Binds params in order to placeholders 1..n; with no params, nothing is bound.
                for (int i = 0; i < params.length; i++) {
                    ps.setObject(i + 1, params[i]);
                }

                ps.executeUpdate();

                return;
            } catch (SQLException e) {
                recycle();
                if ((e.getSQLState() != null && e.getSQLState().startsWith("08")) || error < 10) {
                    error++;
                    continue;
                }
                throw e;
            }
        }
    }

    public ResultSet execute(final String query, final Object... params)
            throws SQLException
    {
        int error = 0;
        while (true) {
            try {
                PreparedStatement ps = get(query);

                for (int i = 0; i < params.length; i++) {
                    ps.setObject(i + 1, params[i]);
                }

                return ps.executeQuery();
            } catch (SQLException e) {
                recycle();
                if ((e.getSQLState() != null && e.getSQLState().startsWith("08")) || error < 10) {
                    error++;
                    continue;
                }
                throw e;
            }
        }
    }

    public ResultSet execute(final String query, int id1)
        throws SQLException
    {
        int error = 0;
        while (true) {
            try {
                PreparedStatement ps = get(query);
                ps.setInt(1, id1);
                return ps.executeQuery();
            } catch (SQLException e) {
                recycle();
                if ((e.getSQLState() != null && e.getSQLState().startsWith("08")) || error < 10) {
                    error++;
                    continue;
                }
                throw e;
            }
        }
    }

    /**
     * Binds an int and two longs with typed setters, so the placeholders receive exactly those
     * JDBC types.
     */
    public ResultSet execute(final String query, int id1, long id2, long id3)
        throws SQLException
    {
        int error = 0;
        while (true) {
            try {
                PreparedStatement ps = get(query);
                ps.setInt(1, id1);
                ps.setLong(2, id2);
                ps.setLong(3, id3);
                return ps.executeQuery();
            } catch (SQLException e) {
                recycle();
                if ((e.getSQLState() != null && e.getSQLState().startsWith("08")) || error < 10) {
                    error++;
                    continue;
                }
                throw e;
            }
        }
    }

    public ResultSet execute(final String query, Object value1)
            throws SQLException
    {
        int error = 0;
        while (true) {
            try {
                PreparedStatement ps = get(query);
                ps.setObject(1, value1);
                return ps.executeQuery();
            } catch (SQLException e) {
                recycle();
                if ((e.getSQLState() != null && e.getSQLState().startsWith("08")) || error < 10) {
                    error++;
                    continue;
                }
                throw e;
            }
        }
    }

    public ResultSet execute(final String query, Object value1, Object value2)
            throws SQLException
    {
        int error = 0;
        while (true) {
            try {
                PreparedStatement ps = get(query);
                ps.setObject(1, value1);
                ps.setObject(2, value2);
                return ps.executeQuery();
            } catch (SQLException e) {
                recycle();
                if ((e.getSQLState() != null && e.getSQLState().startsWith("08")) || error < 10) {
                    error++;
                    continue;
                }
                throw e;
            }
        }
    }

    /**
     * Binds exactly three placeholders; a query with more placeholders keeps whatever values its
     * cached statement held from an earlier use.
     */
    public ResultSet execute(final String query, Object value1, Object value2, Object value3)
            throws SQLException
    {
        int error = 0;
        while (true) {
            try {
                PreparedStatement ps = get(query);
                ps.setObject(1, value1);
                ps.setObject(2, value2);
                ps.setObject(3, value3);
                return ps.executeQuery();
            } catch (SQLException e) {
                recycle();
                if ((e.getSQLState() != null && e.getSQLState().startsWith("08")) || error < 10) {
                    error++;
                    continue;
                }
                throw e;
            }
        }
    }
}
