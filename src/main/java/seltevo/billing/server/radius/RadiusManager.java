/*
 * Handles the RADIUS server's administrative commands at both ends of the connection. The static
 * methods run in a command-line client: it either prints usage or sends the arguments as one text
 * line to the admin port on the local host. An instance is built with the running setup and
 * server, and answers a received command string with result text. It handles built-in commands
 * itself and passes every other command to the server's processor.
 */
package seltevo.billing.server.radius;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusUtils;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;
import ru.seltevo.common.Utils;

/** Class for manage server */
public class RadiusManager {

    /**
     * Server whose processor reports status and handles any command not matched in executeCommand.
     */
    private Radius radius;
    /**
     * Supplies the connection pool trace for the conpool command.
     */
    private RadiusSetup setup;

    /** Constructor
     * @param setup - radius setup
     * @param radius - radius object */
    public RadiusManager(RadiusSetup setup, Radius radius) {
        this.radius = radius;
        this.setup = setup;
    }

    /** Send command to server
     * @param args - command arguments */
    public static void sendCommand(String[] args) {
        Socket socket = null;
        try {

            // Each argument gets a trailing space, so {"kill","-nas","n1"} becomes "kill -nas n1
            // ", and the trim before sending removes the last space.
            StringBuffer command = new StringBuffer();
            for(int i=0;i<args.length;i++) {
                command.append(args[i]+" ");
            }

            DefaultServerSetup sd = new DefaultServerSetup("data.radius");
            // The port is read from the data.radius setup and falls back to 1899 when admin.port
            // is absent.
            int adm_port = sd.getInt("admin.port", 1899);

            socket = new Socket(InetAddress.getByName("127.0.0.1"), adm_port);
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            String trimCommand = command.toString().trim();
            out.println(trimCommand);
            String line = null;
            // Prints reply lines until the server closes the connection, because readLine returns
            // null only at end of stream, so the client blocks until then.
            while ((line=in.readLine())!=null) {
                System.out.println(line);
            }
        } catch (Exception ex) {
            // Failures are only printed, never rethrown, so the caller cannot tell success from
            // failure.
            System.out.println("Error: "+ex.getLocalizedMessage());
        } finally {
            // If connecting failed, socket is still null, and the exception from this call is
            // swallowed along with any close failure.
            try { socket.close(); } catch (Exception ex) {}
        }
    }

    public static void showHelp() {
        StringBuffer sb = new StringBuffer();
        sb.append("\nUsage: [start|stop|help|status|ps|kill|flush_script_cache|sysvar|javavar|conpool]");
        sb.append("\nParametrs:");
        sb.append("\n\t help|?                      - show this help");
        sb.append("\n\t start                       - starting RADIUS server");
        sb.append("\n\t stop                        - stopping RADIUS server");
        sb.append("\n\t status                      - current RADIUS status");
        sb.append("\n\t sysvar                      - show system variables");
        sb.append("\n\t javavar                     - show java properties");
        sb.append("\n\t conpool                     - show connection pool trace, need option db.trace=1 in radius.properties");
        sb.append("\n######## Only for BGRadiusDialup #########");
        sb.append("\n\t banlist   - show antispam list");
        sb.append("\n\t ps        - active connections list");
        sb.append("\n\t kill [-nas <NAS identifier>] [-login <#login>]");
        sb.append("\n\t           - kill connections by filter");
        sb.append("\n\t kill doesn't work with empty params list");
        sb.append("\n\nExample: radius.sh start");
        sb.append("\n\nExample: radius.sh kill -nas supernas.example -login 11");
        System.out.println(sb.toString());
    }

    /** Parse params and process command
     * @param args - command arguments */
    public static void parseParams(String[] args) {
        // Only args[0] is checked, so the array must hold at least one element, and an empty array
        // throws here; every other word, known or not, goes to the server.
        if(args[0].equals("help") || args[0].equals("?")) {
            showHelp();
        } else {
            sendCommand(args);
        }
    }

    /** Execute command
     * @param command - command to execute
     * @param params - params of command */
    public String executeCommand(String command, String params) {
        // This stays the reply when the processor returns null for a command not matched below.
        String result = "UNKNOWN COMMAND!";
        if(command.equals("stop")) {
            // Only the reply text is produced here; this method does not stop anything itself.
            result = "OK Stopping...";
        } else if(command.equals("gc")) {
            result = "OK GarbageCollector forsed..";
            System.gc();
        } else if(command.equals("enable_radius_log")) {
            result = "OK RADIUS log enable...";
            // This is a static flag, so the change applies to all RADIUS logging in the process.
            RadiusUtils.logEnable = true;
        } else if(command.equals("disable_radius_log")) {
            result = "OK RADIUS log disable...";
            RadiusUtils.logEnable = false;
        } else if (command.equals("status")) {
            result = radius.getProcessor().getStatus();
        } else if (command.equals("conpool")) {
            result = setup.getPoolStackTrace();
        } else if (command.equals("sysvar")) {
            result = Utils.getSystemVariables();
        } else if (command.equals("javavar")) {
            result = Utils.getJavaProperties();
        } else {
            // Only this branch uses params; the built-in commands above ignore them.
            String cmdResult = radius.getProcessor().executeCommand(command, params);
            if (cmdResult != null) {
                result = cmdResult;
            }
        }
        return result;
    }
}
