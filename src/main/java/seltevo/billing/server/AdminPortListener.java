/*
 * Runs a loopback-only UDP command channel for the server process: the constructor resolves the
 * port, binds the socket, checks that several classes load, and starts a thread running the
 * receive loop. Each datagram is decoded as a text command. stop, status and conpool are handled
 * here; anything else goes to Application.executeCommonCommand. Every reply returns to the sender
 * through sendResponse, except that the stop reply is deferred to a Shutdown handler holding the
 * request packet, after which the process exits.
 */
package seltevo.billing.server;

import seltevo.billing.common.VersionInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.application.server.Application;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.bootstrap.Shutdown;

/**
 * Слушает UDP-порт администрирования и выполняет поступающие команды.<br>
 */
public class AdminPortListener implements Runnable
{
    private Logger logger = LogManager.getLogger();

    /**
     * May be null. In that case status omits pool data, and conpool throws an exception that the
     * receive loop logs.
     */
    private Setup setup;

    private DatagramSocket socket;

    /**
     * Открывает порт администрирования и запускает поток обработки.<br>
     * @param setup настройки сервера
     * @param port порт; если не больше 0, берется из системного свойства или настроек
     */
    public AdminPortListener(Setup setup, int port)
    {
        this.setup = setup;
        // Resolution order is a positive argument, then the ru.seltevo.common.bootstrap.adminPort
        // system property, then port.admin from setup with default 2005. For example, argument 0,
        // no property and no port.admin give 2005, while a null setup leaves 0, which binds any
        // free port.
        if (port <= 0)
            port = Utils.parseInt(System.getProperty("ru.seltevo.common.bootstrap.adminPort"), 0);
        if (port <= 0 && setup != null)
            port = setup.getInt("port.admin", 2005);
        logger.info("Starting listen admin port {}", port);
        try {
            // Binding to the loopback address means only datagrams sent from this host reach the
            // listener.
            socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        } catch (Exception ex) {
            logger.error("Port {} is busy! [{}]", port, ex.toString());
            System.exit(1);
        }
        try {
            // Each class is loaded before listening starts, so a missing class stops startup with
            // exit status 2; a bind failure above exits with status 1.
            Class.forName("seltevo.billing.common.VersionInfo");
            Class.forName("ru.seltevo.bgbilling.kernel.application.server.Application");
            Class.forName("seltevo.billing.server.Server");
            Class.forName("ru.seltevo.common.TimeUtils");
            Class.forName(OnStopShutdown.class.getName());
        } catch (ClassNotFoundException ex) {
            logger.error("Error classpath? not found class: {}", ex.toString());
            System.exit(2);
        }
        start();
    }

    public void setSetupData(Setup setup)
    {
        this.setup = setup;
    }

    /**
     * Ожидание и обработка команд.
     */
    @Override
    public void run()
    {
        // One 100-byte buffer is reused for every datagram, so a longer command is cut to its
        // first 100 bytes.
        byte[] buffer = new byte[100];
        DatagramPacket packet;
        byte[] data = null;
        while(true)
        {
            try 
            {
                // A fresh packet is built on each pass because receive shrinks a packet's length
                // to the size of the last datagram.
                packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                data = packet.getData();
                // ISO-8859-1 maps each byte to one char, and trim drops surrounding whitespace
                // such as a trailing newline, so the comparisons below are exact and
                // case-sensitive.
                String command = new String(data, 0, packet.getLength(), "ISO-8859-1").trim();
                logger.info("Admin command: "+command);
                if(command.equals("stop"))
                {
                    /*
                        Подтверждение отправляется из обработчика Shutdown при завершении
                    */
                    try
                    {
                        // The handler keeps this packet only for the sender's address and port.
                        Shutdown.addOnShutdown(new OnStopShutdown(this, packet));
                    }
                    catch(Throwable e)
                    {
                        e.printStackTrace();
                    }                    
                    // The exit happens even if registering the handler failed, and in that case no
                    // confirmation is sent.
                    System.exit(0);
                }
                else if(command.equals("status"))
                {
                    sendResponse(getStatus(), packet);
                }
                else if(command.equals("conpool"))
                {
                    sendResponse(setup.getPoolStackTrace(), packet);
                }
                else
                {
                    String result = Application.executeCommonCommand(command);
                    if(result != null)
                    {
                        sendResponse(result, packet);
                    }
                    else
                    {
                        sendResponse("Unknown admin command: "+command, packet);
                    }
                }
            }
            catch(Exception ex)
            {
                // A failure in one command is logged, and the loop goes on to the next datagram.
                logger.error("AdminPortListener error", ex);
            }
        }
    }
    
    private static class OnStopShutdown implements Shutdown.OnShutdown 
    {   
        private AdminPortListener adminPortListener;
        private DatagramPacket packet;
        public OnStopShutdown(AdminPortListener adminPortListener, DatagramPacket packet)
        {
            this.adminPortListener=adminPortListener;
            this.packet=packet;
        }
        public void onShutdown()
        {
            try
            {
                adminPortListener.sendResponse("OK stopping", packet);
            } 
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Отправляем ответ на команду.<br>
     */
    private void sendResponse(String responseStr, DatagramPacket inPacket) throws Exception 
    {
        //считаем буфер в 65535, оставим с запасом 65533
        int MAX_SIZE = 65533;
        // ISO-8859-1 encodes each char as one byte, so cutting to 65533 chars caps the payload at
        // 65533 bytes; chars outside that charset become '?'.
        if(responseStr.length() > MAX_SIZE)
            responseStr = responseStr.substring(0,MAX_SIZE);
        byte[] responseBytes = responseStr.getBytes("ISO-8859-1");
        // The reply goes to the request's source address and port, so the sender must listen on
        // the port it sent from.
        DatagramPacket response = new DatagramPacket(responseBytes, responseBytes.length, inPacket.getAddress(), inPacket.getPort());
        socket.send(response);
    }
    
    private String getStatus()
    {
        StringBuffer status = new StringBuffer();
        VersionInfo vi = VersionInfo.getVersionInfo("kernel");
        status.append("BGBillingServer v ");
        status.append(vi.getVersionString());
        status.append("\n");
        status.append(ServerUtils.uptimeStatus(Server.START_TIME));
        status.append("\n");
        status.append(Utils.memoryStatus());
        if(setup != null)
        {
            status.append("\n");
            status.append(setup.getPoolStatus());
        }
        return status.toString();
    }

    /**
     * Стартуем поток.<br>
     */
    public void start()
    {
        // Each call starts another thread reading the same socket, and the constructor already
        // makes one call.
        new Thread(this,"AdminPortListener").start();
    }
}
