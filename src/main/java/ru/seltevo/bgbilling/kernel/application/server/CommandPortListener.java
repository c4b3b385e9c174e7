/*
 * Runs an administrator command port. The constructor binds a server socket, registers the object
 * itself as the first command listener and starts a thread whose loop accepts connections and
 * hands each one to a daemon AdminPortThread. That thread reads lines until a blank line and joins
 * them into one command. On "stop" it registers a shutdown hook and exits; otherwise it offers the
 * command to every live listener in the shared, softly referenced list. A non-blank reply from a
 * listener is written back to the client, and if no listener replies the client gets a not-found
 * message. sendCommand is the client side: it sends one line followed by the blank terminator and
 * prints every reply line.
 */
package ru.seltevo.bgbilling.kernel.application.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.ref.SoftReference;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.bootstrap.Shutdown;

/**
 * Слушает порт администратора инсталляции. Обрабатывает комманды.
 */
public class CommandPortListener
    extends Thread
    implements CommandListener
{
    private static final Logger log = LogManager.getLogger();

    /* слушатели */
    private List<SoftReference<CommandListener>> listeners = Collections.synchronizedList(new ArrayList<SoftReference<CommandListener>>());

    /* хост, на котором слушают клиенты */
    private String host;
    /* порт, на котором слушают клиенты */
    private int port = 0;
    /* сокет сервера */
    private ServerSocket server;

    /** По конструктору поднима порт списен отдельный тред. */
    public CommandPortListener( String host, int port ) throws IOException
    {
        this.host = host;
        this.port = port;
        // Because the object registers itself, the built-in help command is answered through the
        // same dispatch path as every other listener.
        this.addListener(this);
        // The socket is bound before the class checks and before start(), so a busy port fails the
        // constructor with an IOException and no thread runs.
        this.initSocket();

        //------- проверка наличия классов -----------------

        try
        {
            // Loads one class by its string name and the two nested classes ahead of time. If any
            // is missing, the process ends with status 2 instead of failing later inside a client
            // thread.
            Class.forName("seltevo.billing.server.tariff.TariffTreesCache");
            Class.forName(AdminPortThread.class.getName());
            Class.forName(OnStopShutdown.class.getName());
        }
        catch ( ClassNotFoundException ex )
        {
            log.error("Error classpath? not found class: {}", ex.toString());
            System.exit(2);
        }

        // Starting last means run() sees host, port, server and the listener list already set.
        this.start();
    }

    public void addListener( CommandListener l )
    {
        // Equality is tested with equals on each still-live referent, so adding the same object
        // twice logs an error and keeps the single entry.
        if( listeners.stream().filter( ref -> { CommandListener listener = ref.get(); return listener != null && listener.equals( l ); } ).findFirst().isPresent() )
        {
            log.error( "Listener " + l + " already added!" );
            return;
        }

        listeners.add( new SoftReference<CommandListener>( l ) );
    }

    public void removeListener( final CommandListener l )
    {
        try
        {
            Iterator<SoftReference<CommandListener>> iter = listeners.iterator();
            while( iter.hasNext() )
            {
                SoftReference<CommandListener> ref = iter.next();
                // Cleared references are removed in the same pass, so each call also prunes
                // listeners the garbage collector has reclaimed.
                if( ref != null && ref.get() != null )
                {
                    CommandListener listener = ref.get();
                    if( listener != null && listener.equals( l ) )
                    {
                        iter.remove();
                    }
                }
                else
                {
                    iter.remove();
                }
            }
        }
        catch( Exception ex )
        {
            log.error( "error remove listener " + l, ex );
        }
    }

    /**
     * Создание сокета.
     */
    private void initSocket() throws IOException
    {
        try
        {
            // A blank host binds on all local addresses with the default backlog; otherwise the
            // socket binds to that address with a backlog of 50 pending connections.
            if ( Utils.isBlankString(host) )
            {
                server = new ServerSocket(port);
            }
            else
            {
                server = new ServerSocket(port, 50, InetAddress.getByName(host));
            }
        }
        catch( IOException ex )
        {
            // The message goes to stderr before the exception is rethrown, so the caller still
            // sees the failure. For example, a blank host and port 1234 print "Admin port 1234 is
            // busy! [...]".
            System.err.println( "Admin port "
                + ( Utils.isBlankString(host) ? "" : host + ":" ) + port
                + " is busy! [" + ex.getMessage() + "]" );
            throw ex;
        }
    }

    /**
     * Тред, который обрабатывает команды администратора.
     */
    private final class AdminPortThread
        extends Thread
    {
        private final Socket socket;
        private final BufferedReader br;
        private final PrintWriter out;

        public AdminPortThread( Socket socket )
            throws Exception
        {
            this.socket = socket;
            this.br = ServerUtils.getSocketIn( socket );
            this.out = ServerUtils.getSocketOut( socket );

            // Daemon status keeps a hanging client connection from holding the JVM open.
            setDaemon( true );

            // The thread starts from its constructor, so creating the object is enough; the reader
            // and writer are ready before run() begins.
            this.start();
        }

        private void doCommand( final String line )
        {
            // The line is split at the first space: "reload a b" gives command "reload" and params
            // "a b". A line that starts with a space gives pos 0, so the whole line stays the
            // command.
            String command = line;
            String params = "";
            int pos = line.indexOf( " " );

            if( pos > 0 )
            {
                command = line.substring( 0, pos );
                params = line.substring( pos + 1, line.length() );
            }

            // An empty command becomes help, so a client that sends only the terminator gets the
            // help of all listeners.
            if( Utils.isBlankString( command ) )
                command = "help";

            boolean commandExecuted = false;

            // Every live listener is asked, not only the first that answers, so several non-blank
            // replies are all printed in list order.
            for( SoftReference<CommandListener> ref : listeners )
            {
                CommandListener l = ref.get();
                if( l == null )
                    continue;
                String result = l.executeCommand( command, params );
                if( Utils.notBlankString( result ) )
                {
                    commandExecuted = true;
                    out.println( result );
                }
            }

            if( !commandExecuted )
                out.println( "Command '" + command + "' not found." );
        }

        /**
         * Принимает команду клиента, выполняет ее и выкладывает в сокет результат.
         */
        @Override
        public void run()
        {
            try
            {
                StringBuilder buf = new StringBuilder();
                String line = null;
                // Reading stops at end of stream or at the first blank line. The lines before it
                // are appended with no separator, so "a" then "b" arrive as "ab".
                while( ( line = br.readLine() ) != null && !Utils.isBlankString( line ) )
                    buf.append( line );

                String command = buf.toString();
                log.info( "Admin command: " + command );

                // Only the exact text stop, with no parameters, shuts the process down.
                // System.exit does not return, so the reply and the socket close are left to the
                // registered hook.
                if( command.equals( "stop" ) )
                {
                    try
                    {
                        // If registering the hook throws, the error is printed and the exit still
                        // happens.
                        Shutdown.addOnShutdown( new OnStopShutdown( socket, out ) );
                    }
                    catch ( Throwable e )
                    {
                        e.printStackTrace();
                    }
                    System.exit( 0 );
                }
                else
                {
                    doCommand( command );
                }

                // Closing the socket ends the client's read loop in sendCommand.
                socket.close();
            }
            catch( Exception ex )
            {
                System.err.println( "error AdminPortThread.run" );
                ex.printStackTrace();
            }
        }
    }

    /**
     * Holds the client's socket and writer so that, when Shutdown invokes this hook, the reply to
     * stop can be written and the connection closed.
     */
    private static class OnStopShutdown
            implements Shutdown.OnShutdown
    {
        private Socket socket;
        private PrintWriter out;

        public OnStopShutdown( Socket socket, PrintWriter out )
        {
            this.socket = socket;
            this.out = out;
        }

        @Override
        public void onShutdown()
        {
            try
            {
                out.println( "App stopped." );
                // Flushing before close makes sure the reply line leaves the writer's buffer.
                out.flush();
                socket.close();
            }
            catch( IOException e )
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Слушает сокет и поруяает обработку клиента отдельному треду.
     */
    @Override
    public void run()
    {
        System.out.println( "Starting CommandPortListener on port " + this.port );
        // The loop never exits. A failure in accept, or in setting up one client thread, is
        // printed and the next connection is awaited.
        while ( true )
        {
            try
            {
                Socket socket = server.accept();
                new AdminPortThread( socket );
            }
            catch( Exception ex )
            {
                System.err.println( "error CommandPortListener.run" );
                ex.printStackTrace();
            }
        }
    }

    /**
     * Отправка команды администратору. Будт запущен клиент сокет, который по указанному хосту и порту
     * попробует достучаться до инсталляции и выполнить указанную команду.
     */
    public static void sendCommand( String host, int port, String[] args )
    {
        // Arguments are joined with spaces, and an argument that contains a space is wrapped in
        // double quotes, so {"cmd", "a b"} becomes cmd "a b" once the trailing space is trimmed.
        // The receiving side splits only at the first space and keeps the quotes in params.
        StringBuffer command = new StringBuffer();
        for( int i = 0; i < args.length; i++ )
        {
            if( args[ i ].contains( " " ) )
                command.append( "\"" ).append( args[ i ] ).append( "\"" ).append( " " );
            else
                command.append( args[ i ] ).append( " " );
        }
        InetAddress inetAddress;
        try
        {
            inetAddress = InetAddress.getByName( host );
        }
        catch( Exception ex )
        {
            System.err.println( "Error: host " + host + ": " + ex.getLocalizedMessage() );
            ex.printStackTrace();
            return;
        }

        try ( Socket socket = new Socket( inetAddress, port ) )
        {
            // The read timeout comes from the socket.timeout system property in milliseconds, with
            // 30000 passed to parseInt as the fallback. It limits each wait for a reply line.
            socket.setSoTimeout( Utils.parseInt( System.getProperty( "socket.timeout" ), 30000 ) );

            PrintWriter out = new PrintWriter( socket.getOutputStream(), true );
            out.println( command.toString().trim() );
            out.println(); // пустая строка значит что команда закончена
            String line = null;
            BufferedReader in = new BufferedReader( new InputStreamReader( socket.getInputStream() ) );
            // Lines are printed until the server closes the connection after answering.
            while( (line = in.readLine()) != null )
                System.out.println( line );
        }
        catch( SocketTimeoutException ex )
        {
            // A read timeout gets its own message; other failures, such as a refused connection,
            // go to the general handler below.
            System.err.println( "Error: " + host + ":" + port + " unavailable: " + ex.getLocalizedMessage() );
        }
        catch( Exception ex )
        {
            System.err.println( "Error: " + host + ":" + port + ": " + ex.getLocalizedMessage() );
        }
    }

    @Override
    public String getCommandsHelp()
    {
        return "help - show Help\n";
    }

    @Override
    public String executeCommand( String command, String params )
    {
        StringBuilder result = new StringBuilder();
        // Only help produces text here; for any other command the empty result tells doCommand
        // that this listener did not handle it.
        if( "help".equals( command ) )
        {
            result.append( "Help:\n" );

            // The list includes this object, so its own help line appears among the others.
            for( SoftReference<CommandListener> ref : listeners )
            {
                CommandListener l = ref.get();
                if( l != null )
                {
                    String create = l.getCommandsHelp();
                    if( create != null )
                        result.append( create );
                }
            }
        }

        return result.toString();
    }

    public void setApplicationBean( Object applicationBean )
    {
    }
}
