/*
 * Keeps a bounded blocking deque both in memory and in a file of serialized elements, so elements
 * still queued when the process stops are loaded back on the next construction. The in-memory
 * ArrayDeque answers reads. Two parallel deques of byte offsets record where each element's record
 * starts and ends in the file. Adding or removing at the head moves all remaining file content
 * through the channel and shifts every offset, while adding or removing at the tail only appends
 * or truncates. Each operation relies on the offsets, the queue and the count staying in step.
 */
package ru.seltevo.common.concurrent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.util.AbstractBlockingDeque;

/**
 * Работа с файлом включена внутри критической секции lock,<br>
 * ошибки не ожидаются (либо фатальны, например место на диске).<br>
 * Исключение из {@link IOException} преобразуется в {@link IllegalStateException}
 * @param <E>
 */
public class FileBackedBlockingDeque<E> extends AbstractBlockingDeque<E>
{
   private static final Logger logger = LogManager.getLogger();

   /**
    * Файл, хранящий все сообщения с начала загрузки процесса.<br>
    * Работа с файлом включена внутри критической секции lock,<br>
    * ошибки не ожидаются (либо фатальны, например место на диске).<br>
    * Исключение из {@link IOException} преобразуется в {@link IllegalStateException}
    */
   private final RandomAccessFile file;

   private FileChannel channel;

   private final ObjectOutputStream out;

   /**
    * Offset just past the stream header; element records always begin here, and the header is not
    * rewritten.
    */
   private final long initialPosition;

   private final ArrayDeque<E> queue;

   /**
    * Mutable holder, so moving bytes inside the file can adjust every offset in place.
    */
   class FilePointer
   {
      public long value;
      public FilePointer(long value)
      {
         this.value = value;
      }
   }

   /**
    * Start offset of each element's record, in queue order; endFilePointers holds the matching end
    * offsets.
    */
   protected final ArrayDeque<FilePointer> filePointers;
   protected final ArrayDeque<FilePointer> endFilePointers;

   public FileBackedBlockingDeque(File file, int capacity) throws BGException
   {
      super(capacity);
      queue = new ArrayDeque<E>();
      count = 0;
      filePointers = new ArrayDeque<>();
      endFilePointers = new ArrayDeque<>();

      try
      {
         file.getParentFile().mkdirs();

         // Elements left in the file by an earlier run are read first; a read failure is logged
         // and the deque starts empty instead of failing.
         List<E> oldList = Collections.emptyList();
         try
         {
            oldList = extractFromFile(file);
         }
         catch( Exception e )
         {
            logger.error(e.getMessage(), e);
         }

         // The file is recreated so the new stream header and the records written below form one
         // consistent stream.
         file.delete();
         file.createNewFile();

         this.file = new RandomAccessFile(file, "rwd");
         out = new ObjectOutputStream(new FileOutputStream(this.file.getFD()));
         // Flushing writes the stream header now, so the file pointer after it marks where records
         // start.
         out.flush();
         initialPosition = this.file.getFilePointer();
         for( E e : oldList )
         {
            // Old elements are written back in their old order without signalling waiters.
            insertLast(e, false);
         }
         this.channel = this.file.getChannel();
      }
      catch( Exception e )
      {
         throw new BGException(e);
      }
   }


   @SuppressWarnings("unchecked")
   private List<E> extractFromFile(File file) throws ClassNotFoundException, IOException
   {
      List<E> result = new ArrayList<E>();
      if(!file.exists())
         return result;

      RandomAccessFile raFile = new RandomAccessFile(file, "r");

      try
      {
         ObjectInputStream in = new ObjectInputStream(new FileInputStream(raFile.getFD()));
         try
         {
            Object o;
            // Reading stops at a null object or at any IOException, which includes reaching the
            // end of the file; whatever was read up to then is kept.
            while ((o = in.readObject()) != null)
            {
               result.add((E)o);
            }
         }
         catch( IOException e )
         {
         }
         catch( ClassNotFoundException e )
         {
            logger.error(e.getMessage(), e);
         }
      }
      catch( IOException ex )
      {
         logger.error(ex.getMessage(), ex);
      }

      raFile.close();

      return result;
   }

   @Override
   public Iterator<E> iterator()
   {
      throw new UnsupportedOperationException();
   }

   @Override
   public Iterator<E> descendingIterator()
   {
      throw new UnsupportedOperationException();
   }

   @Override
   public boolean removeFirstOccurrence(Object o)
   {
      throw new UnsupportedOperationException();
   }

   @Override
   public boolean removeLastOccurrence(Object o)
   {
      throw new UnsupportedOperationException();
   }

   @Override
   protected E first()
   {
      return queue.peekFirst();
   }

   /**
    * Scratch buffer for moving file contents: 128 KiB at first, replaced by a larger one when the
    * bytes to move exceed it.
    */
   private ByteBuffer byteBuffer = ByteBuffer.allocate(128 * 1024);
   @Override
   protected boolean linkFirst(E e, boolean signal)
   {
      if(count >= capacity)
         return false;
      try
      {
         long position;
         long count;
         // With an empty deque nothing needs moving; otherwise the span from the first record's
         // start to the last record's end is all stored data.
         if( this.count == 0 )
         {
            position = initialPosition;
            count = 0;
         }
         else
         {
            position = filePointers.peekFirst().value;
            count = endFilePointers.peekLast().value - position;
         }

         // The ObjectOutputStream writes through the file's own descriptor, so this seek places
         // the new record at the start of the data area.
         file.seek(initialPosition);

         if( byteBuffer.capacity() < count )
         {
            byteBuffer = ByteBuffer.allocate((int)count);
         }
         byteBuffer.clear();

         // The existing records are copied into memory before they are overwritten.
         channel.read(byteBuffer, position);
         byteBuffer.flip();
         channel.position(initialPosition);

         out.writeObject(e);
         // reset drops the stream's memory of objects already written, so each record stands alone
         // and stays readable after records are moved or cut away.
         out.reset();
         out.flush();
         position = file.getFilePointer();
         // count now holds the new record's length; writing the saved bytes right after it and
         // adding that length to every offset keeps the offsets true. With initialPosition 4 and
         // one record at 4..14, adding a 6-byte record puts it at 4..10 and moves the old one to
         // 10..20.
         count = position - initialPosition;

         channel.write(byteBuffer);
         for( FilePointer filePointer : filePointers )
         {
            filePointer.value += count;
         }

         for( FilePointer filePointer : endFilePointers )
         {
            filePointer.value += count;
         }

         filePointers.addFirst(new FilePointer(initialPosition));
         endFilePointers.addFirst(new FilePointer(position));

         queue.addFirst(e);
         this.count++;
         if(signal)
            notEmpty.signal();

         return true;
      }
      catch( IOException ex )
      {
         throw new IllegalStateException(ex);
      }
   }

   @Override
   protected boolean linkLast(E e, boolean signal)
   {
      if(count >= capacity)
         return false;

      insertLast(e, signal);

      return true;
   }

   private void insertLast(E e, boolean signal)
   {
      try
      {
         // The record is appended at the current file pointer, which the other operations leave at
         // the end of the data.
         filePointers.add(new FilePointer(file.getFilePointer()));
         out.writeObject(e);
         out.reset();
         out.flush();
         endFilePointers.add(new FilePointer(file.getFilePointer()));

         queue.offer(e);
         this.count++;
         if( signal )
         {
            notEmpty.signal();
         }
      }
      catch( IOException ex )
      {
         throw new IllegalStateException(ex);
      }
   }

   @Override
   protected E unlinkFirst()
   {
      if(count == 0)
         return null;

      try
      {
         // The first record's end marks where the remaining data starts; count is the length of
         // everything after it.
         long position = endFilePointers.peekFirst().value;
         long count = endFilePointers.peekLast().value - position;

         file.seek(initialPosition);

         if( byteBuffer.capacity() < count )
         {
            byteBuffer = ByteBuffer.allocate((int)count);
         }
         byteBuffer.clear();

         channel.read(byteBuffer, position);
         byteBuffer.flip();
         channel.position(initialPosition);
         channel.write(byteBuffer);
         // The remaining bytes are copied to the start of the data area and the file is cut to
         // their length. With initialPosition 4 and records at 4..14 and 14..34, removing the
         // first copies 20 bytes to offset 4, sets the length to 24 and shifts the second record
         // by 10 to 4..24.
         file.setLength(count + initialPosition);

         E e = queue.pollFirst();

         filePointers.pollFirst();
         endFilePointers.pollFirst();

         for( FilePointer filePointer : filePointers )
         {
            filePointer.value -= (position - initialPosition);
         }

         for( FilePointer filePointer : endFilePointers )
         {
            filePointer.value -= (position - initialPosition);
         }

         this.count--;
         notFull.signal();
         return e;
      }
      catch( IOException ex )
      {
         throw new IllegalStateException(ex);
      }
   }

   @Override
   protected E unlinkLast()
   {
      try
      {
         // Removing the tail only truncates the file at the last record's start; seeking there
         // makes the next append land in the right place.
         long position = filePointers.removeLast().value;
         endFilePointers.removeLast();
         file.seek(position);
         file.setLength(position);
         E e = queue.pollLast();
         count--;
         notFull.signal();
         return e;
      }
      catch( IOException ex )
      {
         throw new IllegalStateException(ex);
      }
   }

   @Override
   public E peekFirst()
   {
      final ReentrantLock lock = this.lock;
      lock.lock();
      try
      {
         // Reads come from the in-memory copy; the file is read only while moving bytes or when
         // loading at construction.
         return queue.peekFirst();
      }
      finally
      {
         lock.unlock();
      }
   }

   @Override
   public E peekLast()
   {
      final ReentrantLock lock = this.lock;
      lock.lock();
      try
      {
         return queue.peekLast();
      }
      finally
      {
         lock.unlock();
      }
   }

   public static void main(String[] args) throws BGException
   {
      // Demonstration: push adds at the head, so the polls print 3, 2 and 1, then null for the
      // empty deque.
      BlockingDeque<Integer> deque = new FileBackedBlockingDeque<Integer>(new File("data/back/inetServDatabase.queue"), 100);

      deque.push(1);
      deque.push(2);
      deque.push(3);

      System.out.println(deque.poll());
      System.out.println(deque.poll());
      System.out.println(deque.poll());
      System.out.println(deque.poll());
   }
}
