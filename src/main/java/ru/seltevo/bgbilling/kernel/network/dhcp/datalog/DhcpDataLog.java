/*
 * DHCP-typed data log file that hands out readers and writers once initialised. Whether writers
 * are streamed is read once from the STREAMING parameter and cached. In streaming mode every
 * caller shares one writer whose flush and writeRecord are serialised on the data log's lock;
 * otherwise each call gets its own writer. Closing the log drops the shared writer.
 */
package ru.seltevo.bgbilling.kernel.network.dhcp.datalog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import ru.seltevo.bgbilling.kernel.base.server.datalog.BGDataLog;
import ru.seltevo.bgbilling.kernel.base.server.datalog.BGDataLogReader;
import ru.seltevo.bgbilling.kernel.base.server.datalog.ReadableDataLog;
import ru.seltevo.bgbilling.kernel.base.server.datalog.WritableDataLog;

public class DhcpDataLog
    extends BGDataLog<DhcpDataLog>
    implements ReadableDataLog<BGDataLogReader<?>>, WritableDataLog<DhcpDataLogWriter>
{
    /**
     * Type code passed to the base class to tag this log as DHCP.
     */
    public static final int DATALOG_TYPE_DHCP = 3;

    /**
     * Null until the first newWriter call decides the mode. A Boolean object is used so that the
     * undecided state can be told apart from false.
     */
    private volatile Boolean streamed;
    // streaming mode writer
    private volatile DhcpDataLogWriter streamedWriter;

    public DhcpDataLog( final int id, final File file, final RandomAccessFile raf, final FileChannel channel )
    {
        super( id, file, raf, channel, DATALOG_TYPE_DHCP );
    }

    @Override
    public BGDataLogReader<?> newReader( final Map<String, Object> params )
    {
        // Both factories require the base class to have finished initialisation and throw
        // IllegalStateException otherwise.
        if( !inited )
            throw new IllegalStateException();

        return initReader( new DhcpDataLogReader( this ) );
    }

    @SuppressWarnings( "unchecked" )
    @Override
    public DhcpDataLogWriter newWriter( final Map<String, Object> params )
    {
        if( !inited )
            throw new IllegalStateException();

        // This is checked without the lock, so more than one thread may evaluate the parameter,
        // but each does so under the lock.
        if( streamed == null )
        {
            lock.lock();
            try
            {
                final Streaming s = getParameter( STREAMING );
                // Streaming is on only when the parameter exists and its value is positive. For
                // example, 1 enables it, while 0 or a missing parameter disables it.
                streamed = s != null && s.value > 0;
            }
            finally
            {
                lock.unlock();
            }
        }
        if( !streamed )
            return initWriter( new DhcpDataLogWriter( this ) );

        lock.lock();
        try
        {
            // Created lazily under the lock, so only one shared writer exists while the log is
            // open.
            if( streamedWriter == null )
                streamedWriter = initWriter( new DhcpDataLogWriter( this )
                {
                    @Override
                    public void flush()
                        throws IOException
                    {
                        // The overrides take the same lock as newWriter. Writes from different
                        // threads through the shared writer therefore run one at a time, and the
                        // lock's reentrancy lets nested calls proceed.
                        final ReentrantLock lock = DhcpDataLog.this.lock;
                        lock.lock();
                        try
                        {
                            super.flush();
                        }
                        finally
                        {
                            lock.unlock();
                        }
                    }

                    @Override
                    public void writeRecord( final ByteBuffer recordData, final long packetParams, final int[] writeResult )
                        throws IOException
                    {
                        final ReentrantLock lock = DhcpDataLog.this.lock;
                        lock.lock();
                        try
                        {
                            super.writeRecord( recordData, packetParams, writeResult );
                        }
                        finally
                        {
                            lock.unlock();
                        }
                    }
                } );
            return streamedWriter;
        }
        finally
        {
            lock.unlock();
        }

    }

    /**
     * Закрытие файла.
     */
    @Override
    public void close()
        throws IOException
    {
        super.close();
        // Cleared after the base close so the closed writer is not handed out again.
        this.streamedWriter = null;
    }
}
