/*
 * Wraps a connection made with the mikrotik ApiConnection library as a session. connect opens the
 * socket, using AnonymousSocketFactory when useSSL is set and the default factory otherwise, with
 * host, port and timeout from the base session, and then logs in. doCommand runs a command on that
 * open connection and returns a text dump of the rows. disconnect or close releases the
 * connection. The connection field is set only by connect, so doCommand and disconnect must follow
 * a successful connect. After each command the .id values of the returned rows are kept for
 * getLastIds.
 */
package ru.seltevo.bgbilling.kernel.network.mikrotik;

import seltevo.billing.server.util.AbstractSession;

import java.util.List;
import java.util.Map;

import javax.net.SocketFactory;

import me.legrange.mikrotik.ApiConnection;
import me.legrange.mikrotik.ApiConnectionException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;

public class MikrotikApiSession extends AbstractSession implements AutoCloseable
{
    private static Logger logger = LogManager.getLogger();

    private String login = null;
    private String pswd = null;
    private ApiConnection con = null;
    private String lastIds = null;

    private boolean useSSL;

    /**
     * Delegates with a null source host and source port 0, which are passed to the base session as
     * is; SSL stays off.
     */
    public MikrotikApiSession( String host, int port, String login, String pswd )
    {
        this(host, port, login, pswd, null, 0);
    }

    public MikrotikApiSession( String host, int port, String login, String pswd, String sourceHost, int sourcePort)
    {
        this(host, port, login, pswd, sourceHost, sourcePort, false);
    }

    /**
     * Host, port and source address go to AbstractSession; the timeout used by connect is not set
     * here.
     */
    public MikrotikApiSession( String host, int port, String login, String pswd, String sourceHost, int sourcePort, boolean useSSL)
    {
        super(host, port, sourceHost, sourcePort);
        this.login = login;
        this.pswd = pswd;
        this.useSSL = useSSL;
    }

    /**
     * Выполнение команды.
     * @param command текст команды
     */
    public String doCommand( String command ) throws Exception
    {
        // Cleared first so that if execute throws, getLastIds returns null rather than the ids of
        // an earlier command.
        lastIds = null;

        List<Map<String, String>> result = con.execute(command);

        StringBuffer resultStr = new StringBuffer();
        // This local builder shadows the field of the same name; the field is assigned only after
        // all rows have been read.
        StringBuilder lastIds = new StringBuilder();

        for (Map<String, String> map : result)
        {
            // A row without .id gives null, which is appended as the text null.
            String id = map.get(".id");

            if(lastIds.length() > 0)
            {
                lastIds.append(",");
            }
            lastIds.append(id);

            // Example: rows with ids *1 and *2 give lastIds "*1,*2", and each row is written as a
            // header line followed by key=value lines in the map's iteration order.
            resultStr.append("entity id = " + id + "\n");

            map.entrySet().forEach(e -> resultStr.append(e.getKey() + "=" + e.getValue() + "\n"));
        }

        this.lastIds = lastIds.toString();

        return resultStr.toString();
    }

    public String connect() throws Exception
    {
        if(useSSL)
            con = ApiConnection.connect( AnonymousSocketFactory.getDefault(), host, port, timeout);
        else
            con = ApiConnection.connect( SocketFactory.getDefault(), host, port, timeout);

        // Login is attempted only on a connected socket; otherwise a BGException is thrown.
        if( !con.isConnected() )
            throw new BGException("not connected");

        con.login( login, pswd );

        return "success";
    }

    public void disconnect() throws BGException
    {
        try
        {
            // An ApiConnectionException from close is logged and swallowed, so disconnect does not
            // propagate it.
            con.close();
        } catch( ApiConnectionException e )
        {
            logger.error( "error while closing", e );
        }
    }

    @Override
    public void close() throws Exception
    {
        // Lets try-with-resources release the connection through the same path.
        disconnect();
    }

    public String getLastIds()
    {
        return lastIds;
    }
}
