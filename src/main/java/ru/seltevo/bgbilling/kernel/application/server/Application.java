package ru.seltevo.bgbilling.kernel.application.server;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;

/**
 * The running application (server, scheduler, ...): its command port and the admin commands every application
 * answers.
 */
public class Application
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Set once by getInstance. It stays null only if the port failed, and by then the process has
     * exited.
     */
    private static Application instance;

    private final CommandPortListener commandPortListener;

    private Application(CommandPortListener commandPortListener)
    {
        this.commandPortListener = commandPortListener;
    }

    /**
     * Opens the command port on first use: the system property ru.seltevo.common.bootstrap.adminPort, else the
     * setting port.admin (default 2005).
     */
    public static synchronized Application getInstance()
    {
        if(instance == null)
        {
            int port = Utils.parseInt(System.getProperty("ru.seltevo.common.bootstrap.adminPort"), 0);
            // A property value of 0 or below falls back to port.admin.
            if(port <= 0)
            {
                port = Setup.getSetup().getInt("port.admin", 2005);
            }
            try
            {
                instance = new Application(new CommandPortListener(null, port));
            }
            catch(IOException e)
            {
                logger.error(e.getMessage(), e);
                // A port that cannot be opened ends the process with status 1 instead of returning
                // null.
                System.exit(1);
            }
        }
        return instance;
    }

    public CommandPortListener getCommandPortListener()
    {
        return commandPortListener;
    }

    /**
     * Answers the admin commands common to the applications: help, sysvar, javavar.
     *
     * @return the answer, or null for an unknown command
     */
    public static String executeCommonCommand(String command)
    {
        // A null command throws NullPointerException, since this switches on a String.
        switch(command)
        {
            case "help":
                // start, stop, status and conpool are listed here but return null from this
                // method.
                return "Commands: start, stop, status, sysvar, javavar, conpool, help";
            case "sysvar":
                return Utils.getSystemVariables();
            case "javavar":
                return Utils.getJavaProperties();
            default:
                return null;
        }
    }
}
