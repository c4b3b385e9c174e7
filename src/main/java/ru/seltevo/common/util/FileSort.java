/*
 * Sorts more values than fit in memory. Added values collect in a list; when it reaches bufferSize
 * it is sorted and serialized to its own temporary chunk file. Iteration merges a fresh reader
 * over each chunk file with the sorted in-memory remainder through MergeIter, which returns the
 * smallest head among its sources. clear deletes the chunk files, and recycle also empties the
 * list.
 */
package ru.seltevo.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

import ru.seltevo.common.Utils;
import ru.seltevo.common.worker.Recyclable;

public class FileSort<V>
        implements Recyclable, Iterable<V> {

    /**
     * Elements held in memory before a chunk spills; a requested 500 becomes 10000, while 400000
     * is kept.
     */
    private final int bufferSize;
    private final Comparator<V> comparator;
    private List<V> currentList;
    /**
     * Lets iterator skip re-sorting the in-memory list; every add resets it.
     */
    private boolean currentListSorted;

    /**
     * One spilled run: a temporary file holding the given list in the order passed, which callers
     * sort first.
     */
    class ChunkFile {

        final File file;

        private ChunkFile(final List<V> list)
                throws IOException {
            // The per-instance count in the prefix tells different sorters' files apart;
            // createTempFile puts them in the default temporary directory with a .tmp suffix.
            file = File.createTempFile("sort" + count + "_", null);
            writeFile(file, list);
        }
    }
    private final List<ChunkFile> chunkFileList = new ArrayList<>();

    /**
     * Shared by all instances so each sorter gets a distinct count.
     */
    private static final AtomicLong counter = new AtomicLong();
    private final long count;

    public FileSort(Comparator<V> comparator, final int bufferSize) {
        final int bsize = (bufferSize > 10000) ? bufferSize : 10000;
        this.comparator = comparator;
        this.bufferSize = bsize;
        this.count = counter.incrementAndGet();
        currentList = new ArrayList<>(bsize);
        currentListSorted = false;
    }

    public void add(final V v)
            throws IOException {
        // The spill runs before the add, so each chunk holds exactly bufferSize elements and the
        // newest element stays in memory. With bufferSize 10000, 25000 adds give two chunk files
        // and 5000 in memory.
        if (currentList.size() >= bufferSize) {
            Collections.sort(currentList, comparator);
            final ChunkFile chunkFile = new ChunkFile(currentList);
            chunkFileList.add(chunkFile);
            currentList.clear();
        }
        currentList.add(v);
        currentListSorted = false;
    }

    /**
     * Same spill rule as add, applied per element; the sorted flag is reset once after the loop.
     */
    public void addAll(final Collection<V> collection)
            throws IOException {
        for (final V v : collection) {
            if (currentList.size() >= bufferSize) {
                Collections.sort(currentList, comparator);
                final ChunkFile chunkFile = new ChunkFile(currentList);
                chunkFileList.add(chunkFile);
                currentList.clear();
            }
            currentList.add(v);
        }
        currentListSorted = false;
    }

    /**
     * Objects are written back to back with no count, so the reader finds the end only through a
     * read failure; readFile reads this format, so the two are overridden together.
     */
    protected void writeFile(final File file, final List<V> list)
            throws FileNotFoundException, IOException {
        final ObjectOutputStream os = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file), 32768));
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            os.writeObject(list.get(i));
        }
        os.flush();
        os.close();
    }

    /**
     * Streams one chunk file back, holding one read-ahead element in v; null in v means nothing is
     * buffered.
     */
    class ObjectFileIterator
            implements Iterator<V>, Closeable {

        private final ObjectInputStream is;
        private V v;

        public ObjectFileIterator(final File file)
                throws FileNotFoundException, IOException {
            is = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file), 32768));
        }

        public boolean hasNext() {
            if (v == null) {
                try {
                    v = (V) is.readObject();
                } catch (final ClassNotFoundException e) {
                    throw new RuntimeException(e);
                } catch (final IOException e) {
                    v = null;
                    try {
                        is.close();
                    } catch (IOException e1) {
                    }
                }
            }
            if (v != null) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Hands out the element buffered by hasNext and clears it, so hasNext must be called
         * before each next; otherwise null comes back.
         */
        public V next() {
            final V res = v;
            v = null;
            return res;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        public void close()
                throws IOException {
            is.close();
        }
    }

    protected Iterator<V> readFile(final File file)
            throws IOException {
        return new ObjectFileIterator(file);
    }

    /**
     * Pairs a source with its current head. The constructor reads the first element at once, so it
     * is built only over a source that has one; current becomes null when the source runs out.
     */
    static class SubIter<V> {

        final Iterator<V> iterator;
        V current;

        SubIter(final Iterator<V> iterator) {
            this.iterator = iterator;
            this.current = iterator.next();
        }

        public V next() {
            final V result = current;
            if (result != null) {
                current = iterator.hasNext() ? iterator.next() : null;
            }
            return result;
        }
    }

    static class Comp<V>
            implements Comparator<SubIter<V>> {

        private final Comparator<V> comparator;

        Comp(final Comparator<V> comparator) {
            this.comparator = comparator;
        }

        public int compare(final SubIter<V> o1, final SubIter<V> o2) {
            return comparator.compare(o1.current, o2.current);
        }
    }

    /**
     * K-way merge over sorted sources. subIters holds the sources not yet exhausted, and after
     * every next currentIndex points at the one with the smallest head, so the following call
     * takes it directly.
     */
    static class MergeIter<V>
            implements Iterator<V>, AutoCloseable {

        SubIter<V>[] subIters;
        final Comp<V> comp;
        int currentIndex;

        public MergeIter(final List<Iterator<V>> iteratorList, final Comparator<V> comparator) {
            final List<SubIter<V>> list = new ArrayList<>(iteratorList.size());
            final int size = iteratorList.size();
            for (int i = 0; i < size; i++) {
                final Iterator<V> iterator = iteratorList.get(i);
                if (iterator.hasNext()) {
                    list.add(new SubIter<V>(iteratorList.get(i)));
                }
            }
            subIters = list.toArray(new SubIter[iteratorList.size()]);
            comp = new Comp(comparator);
            // Sorting by head puts the smallest head at index 0, matching currentIndex 0.
            Arrays.sort(subIters, comp);
            currentIndex = 0;
        }

        /**
         * Exhausted sources are removed in next, so a non-empty array means a head remains.
         */
        public boolean hasNext() {
            if (subIters.length == 0) {
                return false;
            } else {
                return true;
            }
        }

        public V next() {
            SubIter<V>[] subIters = this.subIters;
            int currentIndex = this.currentIndex;
            SubIter<V> current = subIters[currentIndex];
            final V result = current.next();

            // The source just used ran out. It is cut out of the array and its reader is closed,
            // and the search restarts from index 0.
            if (current.current == null) {
                final SubIter<V>[] newSubIters = new SubIter[this.subIters.length - 1];
                System.arraycopy(subIters, 0, newSubIters, 0, currentIndex);
                System.arraycopy(subIters, currentIndex + 1, newSubIters, currentIndex, newSubIters.length - currentIndex);
                this.subIters = newSubIters;
                subIters = newSubIters;
                if (current.iterator instanceof Closeable) {
                    try {
                        ((Closeable) current.iterator).close();
                    } catch (final IOException e) {
                    }
                }
                if (subIters.length < 1) {
                    return result;
                }
                this.currentIndex = 0;
                currentIndex = 0;
                current = subIters[0];
            }

            // Chooses the source with the smallest head for the next call; with two or three
            // sources, ties keep the lower index. Example with heads 5, 3, 4: 5 > 3, then 3 > 4
            // fails, so index 1 is chosen.
            switch (subIters.length) {
                case 1:
                    // обьеденяем единственный список
                    break;
                case 2:
                    if (comp.compare(subIters[0], subIters[1]) > 0) {
                        this.currentIndex = 1;
                    } else {
                        this.currentIndex = 0;
                    }
                    break;
                case 3:
                    if (comp.compare(subIters[0], subIters[1]) > 0) {
                        if (comp.compare(subIters[1], subIters[2]) > 0) {
                            this.currentIndex = 2;
                        } else {
                            this.currentIndex = 1;
                        }
                    } else if (comp.compare(subIters[0], subIters[2]) > 0) {
                        this.currentIndex = 2;
                    } else {
                        this.currentIndex = 0;
                    }
                    break;
                default:
                    // Linear scan for four or more sources. It starts after the source just used
                    // and wraps to the front; only a strictly smaller head replaces the candidate.
                    final int idx = currentIndex;
                    for (int i = idx + 1; i < subIters.length; i++) {
                        if (comp.compare(current, subIters[i]) > 0) {
                            current = subIters[i];
                            currentIndex = i;
                        }
                    }
                    for (int i = 0; i < idx; i++) {
                        if (comp.compare(current, subIters[i]) > 0) {
                            current = subIters[i];
                            currentIndex = i;
                        }
                    }
                    this.currentIndex = currentIndex;
            }
            return result;
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        /**
         * Closes each remaining Closeable source; an exception from one stops the loop before the
         * rest are closed.
         */
        public void close()
                throws Exception {
            final SubIter<V>[] subIters = this.subIters;
            if (subIters != null && subIters.length > 0) {
                for (int i = 0; i < subIters.length; i++) {
                    final Iterator<V> iter = subIters[i].iterator;
                    if (iter instanceof Closeable) {
                        ((Closeable) iter).close();
                    }
                }
            }
        }
    }

    /**
     * Without chunk files, the in-memory list is sorted in place and its own iterator is returned.
     * Otherwise each call opens new readers over all chunk files, so the data can be iterated
     * again, and the sorted list is added as the last source.
     */
    public Iterator<V> iterator() {
        if (chunkFileList.size() == 0) {
            if (!currentListSorted) {
                Collections.sort(currentList, comparator);
                currentListSorted = true;
            }
            return currentList.iterator();
        }

        final List<Iterator<V>> iteratorList = new ArrayList<>();

        try {
            for (final ChunkFile chunkFile : chunkFileList) {
                iteratorList.add(readFile(chunkFile.file));
            }
        } catch (final IOException ex) {
            throw new RuntimeException(ex);
        }

        if (currentList.size() > 0) {
            if (!currentListSorted) {
                Collections.sort(currentList, comparator);
                currentListSorted = true;
            }
            iteratorList.add(currentList.iterator());
        }

        return new MergeIter<V>(iteratorList, comparator);
    }

    /**
     * Deletes the chunk files but keeps the in-memory list, so a later iterator yields only the
     * unspilled elements.
     */
    public void clear() {
        for (final ChunkFile chunkFile : chunkFileList) {
            chunkFile.file.delete();
        }
        chunkFileList.clear();
        currentListSorted = false;
    }

    /**
     * Also drops the in-memory elements, leaving the sorter empty.
     */
    public void recycle() {
        clear();
        currentList.clear();
    }

    /**
     * Demonstration: one million random ints with bufferSize 400000 leave two chunk files of
     * 400000 and 200000 elements in memory. Iterating twice checks that each pass is
     * non-decreasing and that the chunk files can be re-read.
     */
    public static void main(final String[] args)
            throws IOException {
        final FileSort<Integer> fileSort = new FileSort<>(new Comparator<Integer>() {
            public int compare(Integer o1, Integer o2) {
                // Subtraction cannot overflow because the values lie between 0 and 99,999,999.
                return o1 - o2;
            }
        }, 400000);
        System.gc();
        System.gc();
        System.gc();

        System.out.println(Utils.memoryStatus());

        final Random random = new Random();
        for (int i = 0; i < 1000000; i++) {
            fileSort.add(random.nextInt(100000000));
        }

        System.gc();
        System.gc();
        System.gc();

        System.out.println(Utils.memoryStatus());

        int c = Integer.MIN_VALUE;
        for (Integer i : fileSort) {
            if ( c > i ) {
                System.out.println("ERROR");
            }
            c = i;
        }
        c = Integer.MIN_VALUE;
        for (Integer i : fileSort) {
            if ( c > i ) {
                System.out.println("ERROR");
            }
            c = i;
        }
        fileSort.recycle();

        System.gc();
        System.gc();
        System.gc();
        System.out.println(Utils.memoryStatus());

    }
}
