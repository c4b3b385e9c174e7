package ru.seltevo.oss;

import java.sql.Connection;

import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.test.TestDatabase;

/**
 * The server settings of home/data over the test database, and a server context on a new
 * connection to it (not committed: closing the test's connection drops what it wrote, except what
 * DDL committed), as the server hands one to its services and actions.
 */
public final class OssTestContext
{
    private static Setup setup;

    private OssTestContext()
    {
    }

    /**
     * Synchronized so that the Setup is built only once; every call still opens its own
     * connection.
     */
    public static synchronized ServerContext context(int moduleId)
        throws Exception
    {
        Connection con = TestDatabase.connection();
        if (setup == null)
        {
            // The property and the shared Setup are set only on the first call and remain for the
            // rest of the JVM.
            System.setProperty("db.url", TestDatabase.URL);
            setup = new Setup("home.data", "data");
            Setup.setSetup(setup);
        }
        // The caller owns the connection; closing it drops whatever it did not commit.
        return new ServerContext(setup, ConnectionSet.newInstance(setup, con, false), moduleId, 1);
    }
}
