/*
 * Keeps the inherited file-backed queue in first-in, first-out order. Each inserted element is
 * serialized to the end of the inherited file, and filePointers records the offset just after its
 * bytes, so the first pointer marks where the oldest element ends. Extraction slides all later
 * bytes down to initialPosition and truncates the file. It then shifts the remaining pointers by
 * the same distance, so the offsets stay aligned with the in-memory queue.
 */
package ru.seltevo.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import ru.seltevo.bgbilling.common.BGException;

public class FileBackedFIFOQueue<E>
extends FileBackedLIFOQueue<E>
{
    private FileChannel channel;

    public FileBackedFIFOQueue(File file, int capacity) throws BGException
    {
        super(file, capacity);
        try {
            channel = this.file.getChannel();
        } catch (Exception ex) {
            throw new BGException(ex);
        }
    }

    /**
     * Reused copy buffer, replaced by a larger one when the bytes to move exceed its capacity.
     */
    private ByteBuffer byteBuffer = ByteBuffer.allocate( 128*1024 );
    @Override
    protected E extract() {
        try {
            long pos1 = filePointers.peekFirst().value;
            long pos2 = filePointers.peekLast().value;
            long size = pos2 - pos1;
            file.seek( initialPosition );
            if( byteBuffer.capacity() < size ) {
                byteBuffer = ByteBuffer.allocate( (int)size );
            }
            byteBuffer.clear();
            channel.read( byteBuffer, pos1 );
            byteBuffer.flip();
            channel.position( initialPosition );
            channel.write( byteBuffer );
            file.setLength( size + initialPosition );
            E polled = queue.pollFirst();
            filePointers.pollFirst();
            for (FilePointer filePointer : filePointers) {
                // Example: initialPosition 4 and pointers 10, 25, 40. Bytes 10..40 move to 4, the
                // file becomes 34 long, and pointers 25 and 40 become 19 and 34.
                filePointer.value -= pos1 - initialPosition;
            }
            count--;
            notFull.signal();
            return polled;
        } catch(IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void insert(final E e, boolean signal) {
        try {
            out.writeObject(e);
            out.reset();
            out.flush();

            filePointers.add( new FilePointer( file.getFilePointer() ) );
            queue.offer(e);
            count++;
            if (signal)
                notEmpty.signal();
        } catch (IOException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
