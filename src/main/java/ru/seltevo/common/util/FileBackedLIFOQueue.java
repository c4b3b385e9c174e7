/*
 * Keeps a bounded blocking stack whose contents are mirrored in a file of Java-serialized records,
 * one per element in insertion order. Every insert appends a record and remembers where it ends.
 * Every extract drops the newest element and truncates the file back to the previous end, so the
 * file holds the elements still in memory. The constructor reloads records left from an earlier
 * run, then writes them again into a fresh file. The in-memory deque, the offsets, count and the
 * file position change only under lock.
 */
package ru.seltevo.common.util;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayDeque;
import java.util.AbstractQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Bounded blocking queue that keeps a copy of its elements, serialized one after another, in a
 * file, so they survive a restart: the elements found in the file are loaded again on creation.
 * This class takes out the newest element first (the file is cut back); the element to take next
 * is always at the head of queue.
 */
public class FileBackedLIFOQueue<E> extends AbstractQueue<E> implements BlockingQueue<E>
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Opened in rwd mode, so each content write reaches the storage device before the call
     * returns; out writes through the same descriptor and shares its position.
     */
    protected final RandomAccessFile file;
    protected final ObjectOutputStream out;
    /**
     * End of the stream header: the first record starts here.
     */
    protected final long initialPosition;
    /**
     * End offset of each record, in file order.
     */
    protected final ArrayDeque<FilePointer> filePointers = new ArrayDeque<>();
    /**
     * Elements in taking order: newest at the head and oldest at the tail, the reverse of the
     * record order in the file.
     */
    protected final ArrayDeque<E> queue = new ArrayDeque<>();
    protected final int capacity;
    protected int count;

    protected final ReentrantLock lock = new ReentrantLock();
    protected final Condition notEmpty = lock.newCondition();
    protected final Condition notFull = lock.newCondition();

    public FileBackedLIFOQueue(File file, int capacity) throws BGException
    {
        this.capacity = capacity;
        try
        {
            file.getParentFile().mkdirs();
            List<E> oldList = Collections.emptyList();
            // A file that can't be read is logged and treated as empty, so construction goes on
            // with no reloaded elements.
            try
            {
                oldList = readFile(file);
            }
            catch (Exception e)
            {
                logger.error(e.getMessage(), e);
            }
            // The old file is deleted and recreated, so the reloaded records are written again
            // behind one fresh stream header.
            file.delete();
            this.file = new RandomAccessFile(file, "rwd");
            out = new ObjectOutputStream(new FileOutputStream(this.file.getFD()));
            // flush writes the stream header at once, so the file pointer afterwards marks where
            // the first record begins.
            out.flush();
            initialPosition = this.file.getFilePointer();
            // Old elements are inserted in file order, oldest first, so the newest ends at the
            // head again; no thread can be waiting yet, so no signal is sent. Capacity is not
            // checked here, so count can start above it, and offers then fail until enough
            // elements are taken.
            for (E e : oldList)
            {
                insert(e, false);
            }
        }
        catch (IOException e)
        {
            throw new BGException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private List<E> readFile(File file) throws IOException, ClassNotFoundException
    {
        List<E> result = new ArrayList<>();
        // A missing or empty file has no stream header, so it is skipped before an
        // ObjectInputStream is opened on it.
        if (!file.exists() || file.length() == 0)
            return result;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)))
        {
            // Reads records until the stream ends; EOFException is the normal way out.
            for (;;)
            {
                result.add((E)in.readObject());
            }
        }
        catch (EOFException e)
        {
            return result;
        }
        catch (IOException | ClassNotFoundException e)
        {
            // An unreadable or unknown record ends the read: elements before it are kept and the
            // rest are dropped.
            logger.error(e.getMessage(), e);
            return result;
        }
    }

    /**
     * Appends e to the file and puts it at the head of queue; called with the lock held.
     */
    protected void insert(E e, boolean signal)
    {
        try
        {
            out.writeObject(e);
            // reset makes the next record independent of earlier ones, so truncating a record
            // never removes an object that a later record refers back to.
            out.reset();
            out.flush();
            // The offset is taken after flush, so it is the end of this record. Example: the
            // header ends at 10 and records A and B end at 50 and 90; the pointers are 50 and 90
            // and the queue is B, A.
            filePointers.add(new FilePointer(file.getFilePointer()));
            queue.addFirst(e);
            count++;
            if (signal)
                notEmpty.signal();
        }
        catch (IOException ex)
        {
            // The failure is rethrown unchecked; queue, pointers and count are updated only after
            // the write, so they stay unchanged when it fails.
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Takes the newest element out and cuts its record off the file; called with the lock held
     * and the queue not empty.
     */
    protected E extract()
    {
        try
        {
            // The head is the newest element, and its record is the last one in the file.
            E e = queue.pollFirst();
            filePointers.pollLast();
            // Continuing the example, taking B drops 90 and cuts the file to 50; taking A then
            // cuts it to initialPosition, leaving only the header.
            long end = filePointers.isEmpty() ? initialPosition : filePointers.peekLast().value;
            file.setLength(end);
            // seek moves the shared position back, so the next record written through out starts
            // where the removed one began.
            file.seek(end);
            count--;
            // One slot is freed, so one waiting putter is woken.
            notFull.signal();
            return e;
        }
        catch (IOException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    public boolean offer(E e)
    {
        if (e == null)
            throw new NullPointerException();
        lock.lock();
        try
        {
            // Non-blocking: when full it returns false at once and writes no record.
            if (count >= capacity)
                return false;
            insert(e, true);
            return true;
        }
        finally
        {
            lock.unlock();
        }
    }

    public void put(E e) throws InterruptedException
    {
        if (e == null)
            throw new NullPointerException();
        lock.lockInterruptibly();
        try
        {
            // The loop rechecks after each wake-up, since another putter may have taken the freed
            // slot.
            while (count >= capacity)
                notFull.await();
            insert(e, true);
        }
        finally
        {
            lock.unlock();
        }
    }

    public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException
    {
        if (e == null)
            throw new NullPointerException();
        long nanos = unit.toNanos(timeout);
        lock.lockInterruptibly();
        try
        {
            // Room is checked before time, so a zero timeout still inserts when the queue is not
            // full; awaitNanos returns the time left for the next pass.
            while (count >= capacity)
            {
                if (nanos <= 0)
                    return false;
                nanos = notFull.awaitNanos(nanos);
            }
            insert(e, true);
            return true;
        }
        finally
        {
            lock.unlock();
        }
    }

    public E poll()
    {
        lock.lock();
        try
        {
            // extract needs a non-empty queue, hence the count check.
            return count == 0 ? null : extract();
        }
        finally
        {
            lock.unlock();
        }
    }

    public E take() throws InterruptedException
    {
        lock.lockInterruptibly();
        try
        {
            while (count == 0)
                notEmpty.await();
            return extract();
        }
        finally
        {
            lock.unlock();
        }
    }

    public E poll(long timeout, TimeUnit unit) throws InterruptedException
    {
        long nanos = unit.toNanos(timeout);
        lock.lockInterruptibly();
        try
        {
            while (count == 0)
            {
                if (nanos <= 0)
                    return null;
                nanos = notEmpty.awaitNanos(nanos);
            }
            return extract();
        }
        finally
        {
            lock.unlock();
        }
    }

    public E peek()
    {
        lock.lock();
        try
        {
            // The newest element, the one poll would return; null when empty.
            return queue.peekFirst();
        }
        finally
        {
            lock.unlock();
        }
    }

    public int size()
    {
        lock.lock();
        try
        {
            return count;
        }
        finally
        {
            lock.unlock();
        }
    }

    public int remainingCapacity()
    {
        // Goes negative when more elements were reloaded than the capacity allows.
        return capacity - size();
    }

    /**
     * Iterates over a copy, in the order the elements would be taken.
     */
    public Iterator<E> iterator()
    {
        lock.lock();
        try
        {
            // A copy taken under the lock, so iteration does not see later changes and cannot
            // remove elements.
            return Collections.unmodifiableList(new ArrayList<>(queue)).iterator();
        }
        finally
        {
            lock.unlock();
        }
    }

    public int drainTo(Collection<? super E> c)
    {
        return drainTo(c, Integer.MAX_VALUE);
    }

    public int drainTo(Collection<? super E> c, int maxElements)
    {
        lock.lock();
        try
        {
            int n = 0;
            // Each extract truncates the file, so drained elements leave the file as they are
            // added to c, newest first.
            for (; n < maxElements && count > 0; n++)
                c.add(extract());
            return n;
        }
        finally
        {
            lock.unlock();
        }
    }
}
