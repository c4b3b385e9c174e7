/*
 * Turns the hourly IP data logs of one source into iterables of logs, readers, flow chunks or
 * single flows, visiting hours in order and the readers of each hour in the order nextReader
 * returns them. Everything is lazy: each iterator opens the next log or reader only when the
 * current one is exhausted, and many of them prefetch one element so that hasNext is a null check.
 * FlowDetailIterator filters flows through a FlowSelector into reusable, growable DetailFlowArray
 * buffers. It sorts by timestamp the runs that come from IPDataLog readers and passes other logs'
 * chunks through in reader order. main is a standalone scan that prints flows whose octet count
 * exceeds a fixed threshold.
 */
package ru.seltevo.bgbilling.kernel.network.datalog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import ru.seltevo.bgbilling.kernel.base.server.datalog.DataLog;
import ru.seltevo.bgbilling.kernel.base.server.datalog.DataLogReader;
import ru.seltevo.bgbilling.kernel.network.datalog.hourly.IPHourlyDataLog;
import ru.seltevo.bgbilling.kernel.network.flow.Data;
import ru.seltevo.bgbilling.kernel.network.flow.FlowArray;
import ru.seltevo.bgbilling.kernel.network.flow.FlowSelector;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.TimeUtils;

/**
 * Класс, содержащий общие методы работы с потоками данных из журналов данных.
 */
public class IPDataLogUtils
{
    /**
     * Yields one IPHourlyDataLog per hour from hour1 to hour2 inclusive, compared at hour
     * precision; for hour1 10:00 and hour2 12:00 it gives 10, 11 and 12. A log for hour1 is always
     * produced, even when hour1 is after hour2.
     */
    public static Iterable<IPHourlyDataLog> newIPHourlyDataLogIterable( final ParameterMap setup, final int sourceId, final Calendar hour1, final Calendar hour2 )
    {
        return new Iterable<IPHourlyDataLog>()
        {
            @Override
            public Iterator<IPHourlyDataLog> iterator()
            {
                return new Iterator<IPHourlyDataLog>()
                {
                    // Cloned per iterator so that advancing does not change the caller's hour1 and
                    // each iteration starts over.
                    private final Calendar hour = (Calendar)hour1.clone();

                    // Holds the log that next will return; null ends the iteration.
                    private IPHourlyDataLog dataLog = new IPHourlyDataLog( setup, sourceId, hour );

                    @Override
                    public boolean hasNext()
                    {
                        return dataLog != null;
                    }

                    @Override
                    public IPHourlyDataLog next()
                    {
                        IPHourlyDataLog current = dataLog;

                        // The following hour's log is created eagerly, so hasNext does no work.
                        hour.add( Calendar.HOUR_OF_DAY, 1 );
                        if( TimeUtils.compare( hour, hour2, Calendar.HOUR_OF_DAY ) <= 0 )
                            dataLog = new IPHourlyDataLog( setup, sourceId, hour );
                        else
                            dataLog = null;

                        return current;
                    }

                    @Override
                    public void remove()
                    {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }


    /**
     * Yields one log per listed hour, in list order, under the given key; an empty list yields
     * nothing.
     */
    public static Iterable<IPHourlyDataLog> newIPHourlyDataLogIterable( final ParameterMap setup, final String key, final int sourceId, final List<Calendar> hours )
    {
        return new Iterable<IPHourlyDataLog>()
        {
            @Override
            public Iterator<IPHourlyDataLog> iterator()
            {
                return new Iterator<IPHourlyDataLog>()
                {
                    private final Iterator<Calendar> hour = hours.iterator();

                    // Prefetched so that hasNext can be a null check; after the last element, next
                    // returns null rather than throwing.
                    private IPHourlyDataLog dataLog = hour.hasNext() ? new IPHourlyDataLog( setup, key, sourceId, hour.next() ) : null;

                    @Override
                    public boolean hasNext()
                    {
                        return dataLog != null;
                    }

                    @Override
                    public IPHourlyDataLog next()
                    {
                        IPHourlyDataLog current = dataLog;

                        if( hour.hasNext() )
                            dataLog = new IPHourlyDataLog( setup, key, sourceId, hour.next() );
                        else
                            dataLog = null;

                        return current;
                    }

                    @Override
                    public void remove()
                    {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }

    /**
     * A flow record plus the direction reported by the selector; the DIRECTION_* constants mirror
     * FlowSelector.Result.direction values.
     */
    public static class FlowDetail
        extends Data
    {
        public static final int DIRECTION_UNDEF = 0;
        public static final int DIRECTION_INCOMING = 1;
        public static final int DIRECTION_OUTGOING = 2;

        public int direction = DIRECTION_UNDEF;
    }

    /**
     * A flow buffer whose slots are all preallocated, so callers copy into existing objects
     * instead of allocating per flow.
     */
    static class DetailFlowArray
        extends FlowArray<FlowDetail>
    {
        public DetailFlowArray()
        {
            super( create() );
        }

        /**
         * Starts with 100 empty records; size is left to the FlowArray constructor.
         */
        private final static FlowDetail[] create()
        {
            final FlowDetail[] detail = new FlowDetail[100];
            for( int i = 0; i < detail.length; i++ )
                detail[i] = new FlowDetail();
            return detail;
        }

        /**
         * Returns the slot at index, doubling the array when the index is past the end; callers
         * here always pass the current size, which never exceeds the length, so one doubling is
         * enough.
         */
        FlowDetail get( final int index )
        {
            try
            {
                return array[index];
            }
            catch( final ArrayIndexOutOfBoundsException e )
            {
                // For example, asking for index 100 in a 100-slot array copies it into 200 slots
                // and fills slots 100 to 199 with new records, so no slot is null.
                final FlowDetail[] recs = new FlowDetail[array.length * 2];

                System.arraycopy( array, 0, recs, 0, array.length );
                for( int i = array.length, size = recs.length; i < size; i++ )
                    recs[i] =  new FlowDetail();

                this.array = recs;

                return array[index];
            }
        }
    }

    /**
     * Shared fetch and sort logic: subclasses supply read(FlowArray) to append filtered flows to
     * next, and this class decides when a batch is complete and whether it needs sorting.
     */
    abstract static class FlowIterator<D extends Data, A extends FlowArray<D>>
        implements Iterator<FlowArray<D>>
    {
        /**
         * Orders by timestamp; the millisecond difference is narrowed to int.
         */
        private final Comparator<D> comparator = new Comparator<D>()
        {
            @Override
            public int compare( D o1, D o2 )
            {
                return (int)( o1.getMilliseconds() - o2.getMilliseconds() );
            }
        };

        /**
         * Remaining hourly logs; log is the current one and hour its start in milliseconds, which
         * subclasses pass to the selector.
         */
        private Iterator<IPHourlyDataLog> logs;
        private IPHourlyDataLog log;
        long hour;

        /**
         * Buffer being filled by fetch; subclasses set it to null to signal the end.
         */
        protected A next;

        /**
         * Data log of the current reader; a change in it is what switches between sorted and
         * unsorted modes.
         */
        private DataLog<?> dataLog = null;
        /**
         * Placeholder that returns no data, so the first read immediately asks the first log for
         * its real reader; it is cleared to null when there are no logs, making fetch return
         * false.
         */
        private FlowReader reader = new FlowReader()
        {
            @Override
            public FlowArray<D> readChunk()
            {
                return null;
            }
        };

        /**
         * Batch size above which a sorted run is cut short and handed out; zero or less means a
         * run is only handed out when its readers are exhausted or the data log changes.
         */
        private final int maxSort;
        private boolean needSort = false;

        /**
         * The first log is taken here, but its reader is only opened on the first fetch.
         */
        public FlowIterator( Iterable<IPHourlyDataLog> logsIterable, A next, int maxSort )
        {
            this.maxSort = maxSort;

            this.logs = logsIterable.iterator();

            if( this.logs.hasNext() )
            {
                this.log = this.logs.next();
                this.hour = this.log.getHourInMillis();
            }
            else
                this.reader = null;
            this.next = next;
        }

        /**
         * Fills next with the next batch, moving to later hours while the current one yields
         * nothing; returns false only when every log is exhausted.
         */
        public boolean fetch()
        {
            // The buffer is reused, so clearing size is what discards the previous batch.
            this.next.size = 0;

            if( read() )
                return true;

            while( this.logs.hasNext() )
            {
                this.log = this.logs.next();
                this.hour = this.log.getHourInMillis();
                this.reader = log.nextReader( null, false );

                if( read() )
                    return true;
            }
            return false;
        }

        /**
         * Unsorted mode hands out one chunk per call. Sorted mode, used when the data comes from
         * an IPDataLog, gathers chunks from consecutive readers of the same data log and sorts
         * them by time before returning.
         */
        private boolean read()
        {
            if( this.reader == null )
                return false;

            if( !this.needSort )
            {
                FlowArray<? extends Data> f;

                // Exhausted readers are replaced by the next reader of the same hour; a null
                // reader means the hour is finished.
                while( ( f = this.reader.readChunk() ) == null )
                {
                    this.reader = this.log.nextReader( null, false );
                    if( this.reader == null )
                    {
                        return false;
                    }

                    // The first real reader always differs from the initial null dataLog, so the
                    // mode is decided per data log; an IPDataLog restarts the call in sorted mode
                    // with the new reader.
                    if( ((DataLogReader<?>)this.reader).getDataLog() != dataLog )
                    {
                        dataLog = ((DataLogReader<?>)this.reader).getDataLog();
                        this.needSort = dataLog instanceof IPDataLog;

                        if( this.needSort )
                            return read();
                    }
                }

                read( f );

                return true;
            }
            else
            {
                FlowArray<? extends Data> f;

                // Appends every chunk of the current reader, stopping early once the batch passes
                // maxSort.
                while( ( f = this.reader.readChunk() ) != null )
                {
                    read( f );

                    if( this.maxSort > 0 && this.next.size > this.maxSort )
                    {
                        // Handing out a partial run turns sorting off, so the rest of this reader
                        // is then returned chunk by chunk in the unsorted branch.
                        this.needSort = false;
                        Arrays.sort( this.next.array, 0, this.next.size, comparator );

                        return true;
                    }
                }

                // Carries on through further readers of the same data log; a reader from a
                // different log ends the run and sets the mode for that log.
                while( true )
                {
                    this.reader = this.log.nextReader( null, false );
                    if( this.reader == null )
                        break;

                    if( ((DataLogReader<?>)this.reader).getDataLog() != dataLog )
                    {
                        dataLog = ((DataLogReader<?>)this.reader).getDataLog();
                        this.needSort = dataLog instanceof IPDataLog;

                        break;
                    }

                    while( ( f = this.reader.readChunk() ) != null )
                    {
                        read( f );

                        // In this loop the early-return threshold is a fixed 10000 records rather
                        // than maxSort, while maxSort still has to be positive.
                        if( this.maxSort > 0 && this.next.size > 10000 )
                        {
                            this.needSort = false;
                            Arrays.sort( this.next.array, 0, this.next.size, comparator );

                            return true;
                        }
                    }
                }

                // Whatever was gathered is sorted and returned as one batch.
                if( this.next.size > 0 )
                {
                    Arrays.sort( this.next.array, 0, this.next.size, comparator );

                    return true;
                }

                // With nothing gathered, a remaining reader means the data log changed, so the
                // call restarts in that log's mode; a null reader ends the hour.
                if( this.reader == null )
                    return false;
                else
                    return read();
            }
        }

        /**
         * Appends the usable flows of one chunk to next, growing it as needed.
         */
        protected abstract void read( final FlowArray<? extends Data> f );

        @Override
        public boolean hasNext()
        {
            // True until a subclass clears next after a failed fetch.
            return this.next != null;
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Iterates batches of selector-approved flows, swapping two buffers so that each batch handed
     * out stays valid until the next call to next.
     */
    final static class FlowDetailIterator
        extends FlowIterator<FlowDetail, DetailFlowArray>
    {
        private final FlowSelector selector;

        /**
         * The batch last returned to the caller; it becomes the fill buffer on the following call.
         */
        private DetailFlowArray current;

        public FlowDetailIterator( Iterable<IPHourlyDataLog> logsIterable, FlowSelector selector, int maxSort )
        {
            super( logsIterable, new DetailFlowArray(), maxSort );
            this.selector = selector;
            this.current = new DetailFlowArray();

            // Prefetches the first batch, so an empty source is reported by hasNext straight away.
            if( !this.fetch() )
                this.next = null;
        }

        @Override
        protected void read( final FlowArray<? extends Data> f )
        {
            for( int i = 0, size = f.size; i < size; i++ )
            {
                Data flow = f.array[i];

                // hour is the current log's start in milliseconds, so the selector sees both the
                // hour and the flow.
                FlowSelector.Result result = selector.test( hour, flow );
                // Flows not matched as client records are dropped, so a batch may be smaller than
                // the chunks it came from.
                if( result.isClientRecord == false )
                    continue;

                // Grows the buffer when needed and reuses its record object in place of allocating
                // a new one.
                FlowDetail d = this.next.get( this.next.size );
                Data.copy( d, flow );
                d.direction = result.direction;

                this.next.size++;
            }
        }

        /**
         * Swaps the buffers and then fills the other one, so each call returns the batch
         * prefetched by the previous call.
         */
        @Override
        public FlowArray<FlowDetail> next()
        {
            DetailFlowArray next = this.current;

            this.current = this.next;
            this.next = next;

            if( !this.fetch() )
                this.next = null;

            return this.current;
        }
    }

    /**
     * Each iterator call builds a new FlowDetailIterator, which asks logsIterable for a fresh
     * iterator and reads from the first hour again.
     */
    public static Iterable<FlowArray<FlowDetail>> newFlowDetailIterable( final Iterable<IPHourlyDataLog> logsIterable, final FlowSelector selector, final int maxSort )
    {
        return new Iterable<FlowArray<FlowDetail>>()
        {
            @Override
            public Iterator<FlowArray<FlowDetail>> iterator()
            {
                return new FlowDetailIterator( logsIterable, selector, maxSort );
            }
        };
    }

    /**
     * Flattens the readers of every hour from hour1 to hour2 into one sequence, skipping hours
     * that have no readers.
     */
    public static Iterable<FlowReader> newFlowReaderIterable( final ParameterMap setup, final int sourceId, final Calendar hour1, final Calendar hour2 )
    {
        return new Iterable<FlowReader>()
        {
            @Override
            public Iterator<FlowReader> iterator()
            {
                return new Iterator<FlowReader>()
                {
                    private final Calendar hour = (Calendar)hour1.clone();

                    // Only one hourly log is open at a time; it is replaced when it runs out of
                    // readers.
                    private IPHourlyDataLog dataLog = new IPHourlyDataLog( setup, sourceId, hour );

                    private FlowReader next;
                    {
                        next();
                    }

                    @Override
                    public boolean hasNext()
                    {
                        return next != null;
                    }

                    @Override
                    public FlowReader next()
                    {
                        FlowReader result = next;

                        // Loops through later hours until one of them yields a reader; leaving via
                        // break after hour2 leaves next null, which ends the iteration.
                        while( ( next = dataLog.nextReader( null, false ) ) == null )
                        {
                            hour.add( Calendar.HOUR_OF_DAY, 1 );
                            if( TimeUtils.compare( hour, hour2, Calendar.HOUR_OF_DAY ) <= 0 )
                                dataLog = new IPHourlyDataLog( setup, sourceId, hour );
                            else
                                break;
                        }

                        return result;
                    }

                    @Override
                    public void remove()
                    {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }

    /**
     * Flattens all flow chunks of all readers over the hour range, in reader order, with no
     * filtering or sorting.
     */
    public static Iterable<FlowArray<? extends Data>> newFlowArrayIterable( final ParameterMap setup, final int sourceId, final Calendar hour1, final Calendar hour2 )
    {
        return new Iterable<FlowArray<? extends Data>>()
        {
            @Override
            public Iterator<FlowArray<? extends Data>> iterator()
            {
                return new Iterator<FlowArray<? extends Data>>()
                {
                    private Iterator<FlowReader> readerIterator = IPDataLogUtils.newFlowReaderIterable( setup, sourceId, hour1, hour2 ).iterator();
                    // Null when the range has no readers at all; then next is never prefetched and
                    // hasNext is false from the start.
                    private FlowReader reader = readerIterator.hasNext() ? readerIterator.next() : null;

                    private FlowArray<? extends Data> next;
                    {
                        if( reader != null )
                            next();
                    }

                    @Override
                    public boolean hasNext()
                    {
                        return next != null;
                    }

                    @Override
                    public FlowArray<? extends Data> next()
                    {
                        FlowArray<? extends Data> result = next;

                        // Moves to the next reader while the current one returns null; when the
                        // last reader is exhausted, next stays null.
                        while( ( next = reader.readChunk() ) == null && readerIterator.hasNext() )
                        {
                            reader = readerIterator.next();
                        }
                        return result;
                    }

                    @Override
                    public void remove()
                    {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }

    /**
     * Single-hour form: the range starts and ends at the same hour.
     */
    public static Iterable<FlowArray<? extends Data>> newFlowArrayIterable( final ParameterMap setup, final int sourceId, final Calendar hour )
    {
        return newFlowArrayIterable( setup, sourceId, hour, hour );
    }

    /**
     * Yields the individual records of one reader; hasNext must be called before each next, since
     * it loads the chunk and moves past empty ones.
     */
    static Iterable<Data> newFlowIterable( final FlowReader _reader )
    {
        return new Iterable<Data>()
        {
            @Override
            public Iterator<Data> iterator()
            {
                return new Iterator<Data>()
                {
                    private FlowReader reader = _reader;
                    private FlowArray<? extends Data> f;

                    // -1 means no chunk has been read yet.
                    private int pos = -1;

                    @Override
                    public boolean hasNext()
                    {
                        if( pos < 0 )
                        {
                            if( ( f = reader.readChunk() ) == null )
                                return false;
                            pos = 0;
                        }

                        // Skips chunks of size 0 as well as the end of each chunk; for example,
                        // after 3 records of a 3-record chunk, pos is 3 and the next chunk is
                        // read.
                        while( pos >= f.size )
                        {
                            if( ( f = reader.readChunk() ) == null )
                                return false;
                            pos = 0;
                        }

                        return true;
                    }

                    @Override
                    public Data next()
                    {
                        // Returns the element from the chunk's array without copying it.
                        return f.array[pos++];
                    }

                    @Override
                    public void remove()
                    {
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }

    /**
     * Standalone scan with a fixed setup, source id and hour range that prints every flow whose
     * octets exceed the hard-coded threshold.
     */
    public static void main( String[] args )
    {
        System.setProperty( "log4j.configuration", "log4j-error.xml" );

        final Setup setup = new Setup( "data", "data" );
        setup.set( "log.dir", "log/tmp" );

        Iterable<IPHourlyDataLog> dataLogs = newIPHourlyDataLogIterable( setup, 260, new GregorianCalendar( 2011, 0, 1 ), new GregorianCalendar( 2011, 0,
            31 ) );

        for( IPHourlyDataLog dataLog : dataLogs )
        {
            FlowReader reader;
            // Opens each of an hour's readers in turn until nextReader returns null.
            while( ( reader = dataLog.nextReader( null, false ) ) != null )
            {
                FlowArray<? extends Data> flows;
                while( ( flows = reader.readChunk() ) != null )
                {
                    for( int i = 0, size = flows.size; i < size; i++ )
                    {
                        Data flow = flows.array[i];
                        if( flow.octets > 4000967295L )
                        {
                            System.out.println( flow );
                        }
                    }
                }
            }
        }
    }
}
