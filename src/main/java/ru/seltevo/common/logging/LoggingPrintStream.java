package ru.seltevo.common.logging;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Print stream that writes each line to a log4j logger. A line written while the same thread is
 * already logging (a console appender bound to this stream) goes to the original stream instead.
 */
public class LoggingPrintStream
    extends PrintStream
{
    /**
     * Sends System.out to the logger "stdout" (INFO) and System.err to "stderr" (ERROR); the
     * original streams stay as the fallback. A second call changes nothing.
     */
    public static synchronized void assignToOutput()
    {
        // The check keeps a second call from wrapping the logging stream in itself.
        if( !(System.out instanceof LoggingPrintStream) )
        {
            // The current System.out becomes the fallback for lines written while logging.
            System.setOut( new LoggingPrintStream( LogManager.getLogger( "stdout" ), Level.INFO, System.out ) );
        }
        if( !(System.err instanceof LoggingPrintStream) )
        {
            System.setErr( new LoggingPrintStream( LogManager.getLogger( "stderr" ), Level.ERROR, System.err ) );
        }
    }

    public LoggingPrintStream( Logger logger, Level level, PrintStream original )
    {
        super( new LineLogger( logger, level, original ), true );
    }

    private static final class LineLogger
        extends OutputStream
    {
        private final Logger logger;
        private final Level level;
        private final PrintStream original;
        /**
         * Per-thread buffers keep output from threads writing at the same time out of each other's
         * lines.
         */
        private final ThreadLocal<ByteArrayOutputStream> line = ThreadLocal.withInitial( ByteArrayOutputStream::new );
        private final ThreadLocal<Boolean> logging = new ThreadLocal<>();

        LineLogger( Logger logger, Level level, PrintStream original )
        {
            this.logger = logger;
            this.level = level;
            this.original = original;
        }

        @Override
        public void write( int b )
        {
            // Set while this thread is inside logger.log: a console appender writing back here
            // goes straight to the original stream instead of recursing.
            if( logging.get() != null )
            {
                original.write( b );
                return;
            }
            if( b == '\n' )
            {
                ByteArrayOutputStream buffer = line.get();
                int length = buffer.size();
                // The whole line is decoded at once, so a multi-byte character split across write
                // calls comes out whole.
                byte[] bytes = buffer.toByteArray();
                // A line ending in CRLF logs the same as one ending in LF.
                if( length > 0 && bytes[length - 1] == '\r' )
                {
                    length--;
                }
                buffer.reset();
                logging.set( Boolean.TRUE );
                try
                {
                    logger.log( level, new String( bytes, 0, length, Charset.defaultCharset() ) );
                }
                finally
                {
                    // Cleared in finally so a failing logger does not leave the thread on the
                    // fallback.
                    logging.remove();
                }
            }
            else
            {
                // Text with no final newline stays buffered until one arrives; inherited array
                // writes pass each byte through here.
                line.get().write( b );
            }
        }
    }
}
