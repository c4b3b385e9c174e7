/*
 * Counts amounts over a sliding time window using a ring of buckets, each one unit finer than the
 * window's unit. Each add zeroes the buckets passed over since the last time, then adds into the
 * bucket for the given time. Reads sum the whole ring. Public methods are synchronized, and
 * callers pass times in milliseconds.
 */
package ru.seltevo.common.util;

import java.util.concurrent.TimeUnit;

/**
 * Счетчик с указанным временным интервалом.
 */
public class FrequencyCounter {

    private final int period;
    private final long[] amount;
    private final long delimeter;
    private long currentPeriod;

    /**
     * Example: 60 SECONDS gives 61 one-second buckets with delimeter 1000, and 2 HOURS gives 121
     * one-minute buckets with delimeter 60000.
     */
    public FrequencyCounter( long period, TimeUnit unit ){
        this.currentPeriod = 0L;
        TimeUnit lessUnit = getLessTimeUnit( unit );
        this.period = (int)lessUnit.convert( period, unit )+1;
        amount = new long[ this.period ];
        delimeter = TimeUnit.MILLISECONDS.convert( 1, lessUnit );
    }

    private static TimeUnit getLessTimeUnit( TimeUnit unit ){
        switch (unit) {
            case DAYS:
                return TimeUnit.HOURS;
            case HOURS:
                return TimeUnit.MINUTES;
            default:
                return TimeUnit.SECONDS;
        }
    }

    public synchronized void add( final long nowMillis, final long count ){
        // Bucket index is absolute time divided by the bucket width; only forward movement clears
        // buckets and moves the position, and an earlier time adds into its ring slot without
        // clearing.
        long currentPeriod = nowMillis / delimeter;
        long delta = currentPeriod - this.currentPeriod;
        if( delta > 0L ){
            clear( (int)currentPeriod%this.period, (int)delta );
            this.currentPeriod = currentPeriod;
        }
        amount[ (int)(currentPeriod%period) ] += count;
    }

    /**
     * The sum covers all period buckets, the current one included; add runs first so buckets time
     * has passed are zeroed before summing.
     */
    public synchronized long addAndGet( final long nowMillis, final long count ){
        add(nowMillis, count);
        long result = 0L;
        for (int i=0;i<period;i++){
            result += amount[i];
        }
        return result;
    }

    public synchronized long get( final long nowMillis ){
        return addAndGet(nowMillis, 0L);
    }

    /**
     * Zeroes length buckets, walking backwards from pos and wrapping from the last index, and
     * never revisits pos, so a gap of a full period or more clears the ring. Example with 61
     * buckets: pos 1 and length 4 clear 1, 0, 60, 59.
     */
    private void clear( final int pos, int length ){
        for( int i=pos; i >= 0 && length-- > 0; i-- )
        {
            amount[i] = 0L;
        }
        for( int i=period-1; length-- > 0 && i > pos; i-- )
        {
            amount[i] = 0L;
        }
    }

    @Override
    public String toString() {
        StringBuilder a = new StringBuilder();
        for( int i=0; i < amount.length; i++ ){
            a.append(i>0 ? ", ":"").append( amount[i] );
        }
        return String.format("period = %s, delimeter = %s, currentPeriod = %s\namount = [%s]",
                             period, delimeter, currentPeriod, a.toString()
                             );
    }

    /**
     * With 61 buckets, values 0..59 land in buckets 10..60 and 0..8. The add at 72000 ms clears
     * buckets 11, 10 and 9, then adds 100 to bucket 11.
     */
    public static void main(String[] args) {
        FrequencyCounter counter = new FrequencyCounter( 60, TimeUnit.SECONDS );
        System.out.println( counter );
        for( int a=0; a<60; a++ ){
            counter.add( 10000+1000*a, a );
        }
        System.out.println( counter );
        counter.add( 72000, 100L );
        System.out.println( counter );
        counter.add( 73000, 101L );
        System.out.println( counter );
        counter.add( 95000, 102L );
        System.out.println( counter );
        System.out.println( counter.get( 95000L ) );
        System.out.println( counter );
    }
}
