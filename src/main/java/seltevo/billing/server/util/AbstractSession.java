/*
 * Declares a base class for command sessions with a remote host and port, plus an optional local
 * source host and port. Subclasses supply connect, doCommand and disconnect. The timeout is only
 * stored here; it defaults to 0 until setTimeout is called.
 */
package seltevo.billing.server.util;

import java.net.SocketException;

import ru.seltevo.bgbilling.common.BGException;

public abstract class AbstractSession{
    
    protected String host;
    protected int port; 
    protected int timeout = 0;
    protected String sourceHost = null;
    protected int sourcePort = 0;
    
    public AbstractSession(String host, int port){
        // Leaves the source address as null with port 0, so no particular local endpoint is given.
        this(host, port, null, 0);
    }
    
    public AbstractSession(String host, int port, String sourceHost, int sourcePort){
        this.host = host;
        this.port = port;
        this.sourceHost = sourceHost;
        this.sourcePort = sourcePort;
    }

    public abstract String doCommand(String command) throws Exception;

    public abstract String connect() throws Exception;
    
    public abstract void disconnect() throws BGException;
    
    public int getTimeout(){
        return timeout;
    }
    
    public void setTimeout(int timeout) throws SocketException{
        this.timeout = timeout;
    }
    
}
