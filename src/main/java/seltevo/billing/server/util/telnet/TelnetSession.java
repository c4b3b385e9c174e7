/*
 * Opens a TCP telnet connection for the terminal session base class and layers its input side.
 * Bytes pass through buffering, then TelnetInputStream, which answers option negotiation on the
 * raw socket output, then AnsiTerminalInputStream. Outgoing data goes through outPutStream
 * unfiltered.
 */
package seltevo.billing.server.util.telnet;

import seltevo.billing.server.util.terminal.AbstractTerminalSession;
import seltevo.billing.server.util.terminal.AnsiTerminalInputStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import ru.seltevo.bgbilling.common.BGException;

public class TelnetSession extends AbstractTerminalSession
{
    private Socket socket = null;

    public TelnetSession(String host, int port)
    {
        super(host, port);
        this.host = host;
        this.port = port;
    }

    @Override
    protected void initConnection() throws IOException
    {
        socket = new Socket();
        // The same socketTimeTimeout limits both the connect and each blocking read.
        socket.connect(new InetSocketAddress(host, port), socketTimeTimeout);
        socket.setSoTimeout(socketTimeTimeout);
        inputStream = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        inputStream = new BufferedInputStream(inputStream);
        inputStream = new TelnetInputStream(inputStream, out);
        inputStream = new AnsiTerminalInputStream(inputStream);
        outPutStream = out;
    }

    @Override
    public void disconnect() throws BGException
    {
        try
        {
            socket.close();
            // Errors while closing are printed and swallowed, so disconnect does not throw.
            inputStream.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
