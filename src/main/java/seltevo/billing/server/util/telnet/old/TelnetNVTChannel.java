package seltevo.billing.server.util.telnet.old;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * This class implements "Network Virtual Terminal" channel on top of standard
 * input stream (presumably coming from remote host). Telnet commands are
 * handled by a registered BasicNVTListener, which sends its responses to the
 * given output stream.
 */
public class TelnetNVTChannel extends TelnetInputStream 
{

    /**
     * @param s socket from which we replicate NVT channel
     * @throws IOException
     */
    public TelnetNVTChannel(Socket s) throws IOException 
    {
        // Uses both directions of the socket: reads from its input and answers negotiation on its
        // output.
        this(s.getInputStream(), s.getOutputStream());
    }

    /**
     * Constructor for NVT channel
     * 
     * @param is Input stream from which we produce NVT.
     * @param os Output stream to which NVT transcation responses are sent.
     */
    public TelnetNVTChannel(InputStream is, OutputStream os)
    {
        // The parent reads from is, while the listener writes to os, so negotiation replies go
        // back to the peer.
        super(is);
        registerTelnetCommandListener(new BasicNVTListener(os));
    }

}
