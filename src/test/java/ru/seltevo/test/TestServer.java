/*
 * Runs the billing server in a child JVM for the tests and hands out its address. The first url
 * call builds a fresh database named per checkout, picks free HTTP and UDP admin ports, and starts
 * the server with its output in target/test-server.log. It then polls that log until the start
 * line appears. The process and ports are static state shared by url, command and stop, and
 * command reuses the same JVM arguments so that it reaches the running server. A shutdown hook,
 * registered once, sends a stop command and then kills the process.
 */
package ru.seltevo.test;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The real server, started as README says ({@code Server start} in home/) in a process of its own, against its own
 * database made from home/sql/*.sql (bgbilling_servertest) with one contract (title 100, password secret) and the web
 * API on. It starts when a test first needs it and stops when the tests end; ports are free ones of this machine.
 */
public class TestServer
{
    /**
     * The checkout suffix keeps this database apart from the one TestDatabase makes and from those
     * of other checkouts on the same database server.
     */
    public static final String DB = "bgbilling_servertest_" + TestDatabase.CHECKOUT;

    private static final Path HOME = Paths.get("home").toAbsolutePath();
    private static final Path LOG = Paths.get("target", "test-server.log").toAbsolutePath();
    /**
     * Under Surefire the test class path is taken from its property; otherwise the class path of
     * this JVM is used.
     */
    private static final String CLASSPATH = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));

    private static Process process;
    private static int httpPort;
    private static int adminPort;
    private static boolean hook;

    /**
     * The address of the web application, the server started if it does not run.
     */
    public static synchronized String url()
        throws Exception
    {
        // A server that has died is started again, which also drops and recreates its database, so
        // data written by earlier tests is gone.
        if(process == null || !process.isAlive())
        {
            start();
        }
        return "http://127.0.0.1:" + httpPort + "/bgbilling";
    }

    public static String log()
        throws IOException
    {
        return Files.readString(LOG, StandardCharsets.UTF_8);
    }

    /**
     * Synchronized like url, so that a caller sees the process that url started on another thread.
     */
    public static synchronized Process process()
    {
        return process;
    }

    private static void createDatabase()
        throws Exception
    {
        try(Connection con = DriverManager.getConnection("jdbc:mariadb://" + TestDatabase.HOST + "/?sessionVariables=sql_mode=NO_ENGINE_SUBSTITUTION", "root", "");
            Statement st = con.createStatement())
        {
            st.executeUpdate("DROP DATABASE IF EXISTS " + DB);
            st.executeUpdate("CREATE DATABASE " + DB + " CHARACTER SET utf8mb4");
            st.execute("USE " + DB);
            for(Path file : TestDatabase.schemaFiles())
            {
                for(String sql : TestDatabase.statements(Files.readString(file, StandardCharsets.UTF_8)))
                {
                    // Unlike TestDatabase.create, a failing statement is not wrapped with its file
                    // name and SQL text.
                    st.execute(sql);
                }
            }
            // Two contracts, titled 100 and 101, both with password secret.
            st.executeUpdate("INSERT INTO contract (title, pswd, date1) VALUES ('100', 'secret', '2024-01-01'), ('101', 'secret', '2024-01-01')");
            // Active kernel settings (mid 0) with the web API switched on.
            st.executeUpdate("INSERT INTO module_config (mid, title, config, active) VALUES (0, 'test', 'web.api.enable=true', 1)");
        }
    }

    private static int freePort()
        throws IOException
    {
        try(ServerSocket socket = new ServerSocket(0))
        {
            // Port 0 makes the system pick a free port, whose number is kept after the socket
            // closes.
            return socket.getLocalPort();
        }
    }

    private static List<String> java(String... args)
    {
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", CLASSPATH,
            "-Ddb.url=jdbc:mariadb://" + TestDatabase.HOST + "/" + DB + "?useUnicode=true&characterEncoding=UTF-8&allowMultiQueries=true"
                + "&sessionVariables=sql_mode=NO_ENGINE_SUBSTITUTION",
            "-Dconnector.http=127.0.0.1:" + httpPort, "-Dport.admin=" + adminPort, "-Ddynamic.src.dir=" + Paths.get("target", "test-dyn").toAbsolutePath(),
            "seltevo.billing.server.Server"));
        command.addAll(List.of(args));
        return command;
    }

    private static void start()
        throws Exception
    {
        createDatabase();
        httpPort = freePort();
        try(DatagramSocket socket = new DatagramSocket(0))
        {
            // The admin port is taken from a free UDP port, not from a TCP one as the HTTP port
            // is.
            adminPort = socket.getLocalPort();
        }
        // The old log is removed so that the wait below cannot match a start line left by an
        // earlier run.
        Files.deleteIfExists(LOG);
        // the sources of dynamic code, as home/dyn is in an installed home
        Files.createDirectories(Paths.get("target", "test-dyn"));
        process = new ProcessBuilder(java("start")).directory(HOME.toFile()).redirectErrorStream(true).redirectOutput(LOG.toFile()).start();
        // The flag keeps each restart through url from adding one more shutdown hook.
        if(!hook)
        {
            hook = true;
            Runtime.getRuntime().addShutdownHook(new Thread(TestServer::stop));
        }
        long until = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(120);
        // Reads the whole log every 200 ms for up to 120 seconds, and gives up at once if the
        // process has exited, putting the log into the exception.
        while(!log().contains("Start BGBillingServer OK"))
        {
            if(!process.isAlive() || System.currentTimeMillis() > until)
            {
                throw new IllegalStateException("server did not start:\n" + log());
            }
            Thread.sleep(200);
        }
    }

    /**
     * Runs {@code Server <args>} as the admin does, in home/ against the test server.
     *
     * @return what it printed
     */
    public static String command(String... args)
        throws Exception
    {
        Process command = new ProcessBuilder(java(args)).directory(HOME.toFile()).redirectErrorStream(true).start();
        // The output is read to its end before waitFor, so the child never blocks on a full pipe
        // while this thread waits for it to exit.
        String output = new String(command.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        command.waitFor(30, TimeUnit.SECONDS);
        return output;
    }

    private static synchronized void stop()
    {
        if(process != null && process.isAlive())
        {
            try
            {
                // First asks the server to stop through its own command and waits up to 20
                // seconds; destroyForcibly then runs either way.
                command("stop");
                process.waitFor(20, TimeUnit.SECONDS);
            }
            catch(Exception e)
            {
                // killed below
            }
            process.destroyForcibly();
        }
    }
}
