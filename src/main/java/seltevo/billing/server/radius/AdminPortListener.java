/*
 * Runs a command console on a loopback TCP port. The listener thread accepts each connection and
 * hands it to its own daemon thread. That thread reads one command, or a multi-line set_levels
 * block, and passes the name and arguments to RadiusManager.executeCommand. It then writes the
 * reply back line by line and closes the socket. The socket is bound in the constructor before
 * start(), and a stop command ends the process once its reply is sent.
 */
package seltevo.billing.server.radius;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

/**
 * Класс для обработки команд через сокет типа list_sessions, show_nases, clear_nas и т.п.
 */
public class AdminPortListener extends Thread {
    private Logger log = LogManager.getLogger();
    private RadiusManager manager;
    private int port = 0;
    private ServerSocket server;

    public AdminPortListener(RadiusSetup setup, int port, RadiusManager manager) {
        this.port = port;
        this.manager = manager;
        initSocket();
        start();
    }

    private void initSocket() {
        try {
            // A backlog of 0 lets ServerSocket choose its default queue length, and binding to the
            // loopback address admits only local clients.
            server = new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
        } catch (Exception ex) {
            log.error("Port " + port + " is busy!!! [" + ex.getMessage() + "]");
            // Ends the process when the port can't be bound, so start() in the constructor is
            // never reached.
            System.exit(0);
        }
    }

    //класс для обработки сокета типа list_sessions, show_nases, clear_nas и т.п.
    private final class AdminPortThread extends Thread {
        private final Socket socket;
        private final BufferedReader br;
        private final PrintWriter out;

        public AdminPortThread(Socket socket) throws Exception {
            this.socket = socket;
            br = ServerUtils.getSocketIn(socket);
            out = ServerUtils.getSocketOut(socket);
            setDaemon(true);
            start();
        }

        private void doCommand(final String cmd) {
            String command = cmd;
            String params = "";
            // Splits at the first space: "clear_nas 5" gives command "clear_nas" and params "5",
            // while a command with no space keeps params empty.
            int pos = cmd.indexOf(" ");
            if (pos > 0) {
                command = cmd.substring(0, pos);
                params = cmd.substring(pos + 1, cmd.length());
            }
            String result = manager.executeCommand(command, params);
            // StringTokenizer skips empty tokens, so blank lines in the reply are not sent.
            StringTokenizer st = new StringTokenizer(result, "\n");
            while (st.hasMoreTokens()) {
                out.println(st.nextToken());
            }
        }

        @Override
        public void run() {
            try {
                //читаем команду, которую нам посылают через адмиснкую консоль
                StringBuilder command = new StringBuilder();
                String line = br.readLine();
                command.append(line);
                command.append("\n");

                //команда типа set_levels приходит в несколько строк
                if ("set_levels".equals(line)) {
                    // Reads continuation lines until Utils.isBlankString reports one as blank,
                    // keeping each with its newline, so the set_levels block reaches the manager
                    // as one multi-line string.
                    while (true) {
                        line = br.readLine();
                        if (Utils.isBlankString(line)) break;
                        command.append(line);
                        command.append("\n");
                    }
                }

                String cmd = command.toString().trim();
                doCommand(cmd);
                // Closing before the stop check lets the client receive the full reply before
                // System.exit ends the process.
                socket.close();

                if (cmd.equals("stop")) {
                    System.exit(0);
                }
            } catch (Exception ex) {
                log.error(ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        log.info("Starting AdminPortListener on " + port);
        while (true) {
            try {
                // accept blocks until a client connects, and any error is logged while the loop
                // keeps accepting.
                Socket socket = server.accept();
                //создаем класс для обработки потока, чтобы не блиокировать остальных
                new AdminPortThread(socket);
            } catch (Exception ex) {
                log.error(ex.getMessage());
                ex.printStackTrace();
            }
        }
    }
}
