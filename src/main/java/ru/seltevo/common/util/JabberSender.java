/*
 * Sends XMPP chat messages through one Smack connection. The constructor splits a JID of the form
 * login@server/resource into its parts, and connect opens the connection and logs in. send needs
 * that live connection, which disconnect clears.
 */
package ru.seltevo.common.util;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

public class JabberSender
{
    private String accServ = null;
    private String accLogi = null;
    private String accPass = null;
    private String accReso = null;
    private String accHost = null;

    private XMPPConnection connection = null;

    public JabberSender( String jid, String password )
    {
        this(jid, password, null);
    }

    /**
     * Without '@' in the JID, login and server stay null unless connectServer supplies the server;
     * without '/', the resource stays null.
     */
    public JabberSender( String jid, String password, String connectServer )
    {
        accPass = password;
        int pi = jid.indexOf("/");
        if( pi != -1 ){
            accReso = jid.substring( pi+1 );
            jid = jid.substring( 0, pi );
        }
        pi = jid.indexOf("@");
        if( pi != -1 ){
            accServ = jid.substring( pi+1 );
            accLogi = jid.substring( 0, pi );
        }
        // connectServer is only the host to connect to; the service name stays the JID's server.
        if( connectServer != null ){
            accHost = connectServer;
            if( accServ == null ){
                accServ = connectServer;
            }
        }
    }

    public void connect()
            throws Exception
    {
        try {
            // An explicit host connects on port 5222 with the JID's server as the service name;
            // otherwise only the service name is handed to Smack.
            if( accHost != null ){
                connection = new XMPPConnection( new ConnectionConfiguration( accHost, 5222, accServ ) );
            } else {
                connection = new XMPPConnection( accServ );
            }
            connection.connect();
            connection.login( accLogi, accPass, accReso );
        } catch (XMPPException e) {
            // A failed connect or login drops the partial connection, and the error is rethrown
            // carrying only its message.
            disconnect();
            throw new Exception( "Ошибка логина: "+e.getMessage() );
        }
    }

    public void disconnect(){
        if( connection != null ){
            connection.disconnect();
        }
        // Nulling the field makes later send calls throw until connect succeeds again.
        connection = null;
    }

    public void send( String jid, String subject, String body )
            throws Exception
    {
        if( connection != null ){
            Message msg = new Message();
            msg.setSubject( subject );
            msg.setBody( body );
            msg.setTo( jid );
            msg.setType( Message.Type.chat );
            connection.sendPacket( msg );
        } else {
            throw new Exception("Нет коннекта");
        }
    }
}
