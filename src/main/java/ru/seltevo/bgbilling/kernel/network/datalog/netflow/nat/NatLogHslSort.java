/*
 * Extends FileSort with the file format for NatLogHsl events. writeFile stores each event as a
 * fixed 34-byte record. readFile returns an iterator that parses those records back in file order,
 * one per hasNext/next pair. The destination address and ports are not stored.
 */
package ru.seltevo.bgbilling.kernel.network.datalog.netflow.nat;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import ru.seltevo.common.ByteBufferUtils;
import ru.seltevo.common.util.FileSort;

public class NatLogHslSort
    extends FileSort<NatLogHsl>
{
    public NatLogHslSort(final Comparator<NatLogHsl> comparator, final int bufferSize)
    {
        super(comparator, bufferSize);
    }

    @Override
    protected void writeFile(File file, List<NatLogHsl> list)
        throws FileNotFoundException, IOException
    {
        final RandomAccessFile raf = new RandomAccessFile(file, "rw");
        final FileChannel channel = raf.getChannel();
        // размер буфера кратен размеру записи (34 байта)
        final ByteBuffer bb = ByteBuffer.allocate(65535 * 2);

        final int size = list.size();

        for(int i = 0; i < size; i++)
        {
            final NatLogHsl log = list.get(i);

            // 8 + 8 + 4 + 2 + 4 + 2 + 4 + 1 + 1 = 34 байта
            bb.putLong(log.millis);
            bb.putLong(log.millis2);
            // put writes the whole array, so the 34-byte layout holds only for 4-byte IPv4 source
            // and translated addresses.
            bb.put(log.srcAddress);
            ByteBufferUtils.putUnsignedShort(bb, log.srcPort);
            bb.put(log.t_srcAddress);
            ByteBufferUtils.putUnsignedShort(bb, log.t_srcPort);
            bb.putInt(log.vrfId);
            bb.put(log.protocol);
            bb.put(log.add ? (byte)1 : (byte)2);

            // The buffer holds 131070 bytes, which is exactly 3855 records of 34 bytes, so it
            // fills at a record boundary before it is written out.
            if(!bb.hasRemaining())
            {
                bb.flip();
                channel.write(bb);
                bb.clear();
            }
        }

        // Writes whatever is left of the last partial buffer. An empty list leaves an empty file.
        bb.flip();
        channel.write(bb);

        if(channel.isOpen())
        {
            channel.force(true);
        }
        // Closing the channel first, then the RandomAccessFile, releases the file handle once the
        // data is forced to disk.
        channel.close();
        raf.close();
    }

    class FileIterator
        implements Iterator<NatLogHsl>, Closeable
    {
        private NatLogHsl v = null;
        private final ByteBuffer bb = ByteBuffer.allocate(65535 * 2);
        private final RandomAccessFile raf;
        private final FileChannel channel;

        FileIterator(File file)
            throws FileNotFoundException
        {
            raf = new RandomAccessFile(file, "r");
            channel = raf.getChannel();
            // A zero limit makes the new buffer look empty, so the first hasNext reads from the
            // file.
            bb.limit(0);
        }

        @Override
        public boolean hasNext()
        {
            // A parsed record stays cached until next takes it, so calling hasNext again does not
            // skip records.
            if(v != null)
            {
                return true;
            }
            try
            {
                // The loop also covers a read that returns 0 bytes. A return of -1 means end of
                // file, and so no more records.
                while(!bb.hasRemaining())
                {
                    bb.clear();
                    if(channel.read(bb) == -1)
                    {
                        return false;
                    }
                    bb.flip();
                }
                // Parsing assumes the bytes in the buffer end on a record boundary, matching the
                // 34-byte records written by writeFile.
                final long millis = bb.getLong();
                final long millis2 = bb.getLong();

                final byte [] intAddress = new byte[4];
                bb.get(intAddress);
                final int intPort = ByteBufferUtils.getUnsignedShort(bb);

                final byte [] extAddress = new byte[4];
                bb.get(extAddress);
                final int extPort = ByteBufferUtils.getUnsignedShort(bb);

                final int vrfId = bb.getInt();

                final byte protocol = bb.get();

                final boolean add = bb.get() == 1;

                // без порта назначения
                v = new NatLogHsl(intAddress, intPort, extAddress, extPort, new byte[4], 0, new byte[4], 0, vrfId, protocol, millis, millis2, add);

                return true;
            }
            catch(IOException ex)
            {
                // Iterator.hasNext cannot throw checked exceptions, so read failures come out
                // unchecked.
                throw new RuntimeException(ex);
            }
        }

        @Override
        public NatLogHsl next()
        {
            // next does not read on its own. Without a prior true hasNext it returns null.
            final NatLogHsl result = v;
            v = null;
            return result;
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public void close()
            throws IOException
        {
            if(channel.isOpen())
            {
                channel.force(true);
            }
            // Closing the RandomAccessFile also closes the channel obtained from it.
            raf.close();
        }
    }

    @Override
    protected Iterator<NatLogHsl> readFile(File file)
        throws IOException
    {
        // Each call opens a new read-only iterator on the file. Whoever receives it must close it
        // through Closeable.
        return new FileIterator(file);
    }
}
