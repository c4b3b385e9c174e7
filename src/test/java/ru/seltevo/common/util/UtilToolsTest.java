package ru.seltevo.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import ru.seltevo.test.Console;

/**
 * The mains of ru.seltevo.common.util, run as a user runs them, or, where a main runs endless load threads, the
 * methods that it calls on input made here.
 */
public class UtilToolsTest
{
	@Test
	public void averageCountersSumTheLastPeriodWithoutTheCurrentOne()
		throws Exception
	{
		AverageCounter counter = new AverageCounter( 60, TimeUnit.SECONDS );
		AverageCounterEx counterEx = new AverageCounterEx( 60, TimeUnit.SECONDS );
		for( int s = 0; s < 100; s++ )
		{
			counter.add( s * 1000L, 1 );
			counterEx.add( s * 1000L, 0.5 );
		}
		// seconds 40..99: the 60 s before the 100th second
		assertEquals( 60, counter.getSum( 100_000 ) );
		assertEquals( 30.0, counterEx.getSum( 100_000 ), 1e-9 );
		// after 30 idle seconds the minute holds the seconds 71..99 and 130, no slot of an older lap
		counter.add( 130_000, 1 );
		counterEx.add( 130_000, 0.5 );
		assertEquals( 30, counter.getSum( 131_000 ) );
		assertEquals( 15.0, counterEx.getSum( 131_000 ), 1e-9 );
		// a gap longer than the ring drops everything
		assertEquals( 0, counter.getSum( 300_000 ) );
		assertEquals( 0.0, counterEx.getSum( 300_000 ), 1e-9 );

		// writers in several threads, as main runs them, lose no addition
		Thread[] writers = new Thread[4];
		for( int i = 0; i < writers.length; i++ )
		{
			writers[i] = new Thread( () -> {
				for( int k = 0; k < 50_000; k++ )
				{
					counter.add( 400_000, 1 );
				}
			} );
			writers[i].start();
		}
		for( Thread writer : writers )
		{
			writer.join();
		}
		assertEquals( 200_000, counter.getSum( 401_000 ) );
	}

	@Test
	public void fileSortGivesSortedOrderTwiceOverChunksOnDisk()
		throws Exception
	{
		FileSort<Integer> sort = new FileSort<>( Integer::compare, 1000 );
		Random random = new Random( 1 );
		int[] values = new int[10_500];
		for( int i = 0; i < values.length; i++ )
		{
			sort.add( values[i] = random.nextInt( 1_000_000 ) );
		}
		Arrays.sort( values );
		for( int pass = 0; pass < 2; pass++ )
		{
			List<Integer> sorted = new ArrayList<>();
			sort.forEach( sorted::add );
			assertEquals( Arrays.stream( values ).boxed().toList(), sorted );
		}
		sort.recycle();
	}

	@Test
	public void rangeSetsFindTheRangesOfAValue()
		throws Exception
	{
		// RangeSet2: the address added twice is found in both of its ranges
		assertEquals( "[192.168.2.144-192.168.2.144, 192.168.2.144-192.168.2.144]",
			Console.capture( () -> RangeSet2.main( new String[0] ) ).trim() );
		// RangedIntegerSet {3..5}: downward from index 1 past the excepted 4 and 3, wrapping round to 5
		assertEquals( "5", Console.capture( () -> RangedIntegerSet.main( new String[0] ) ).trim() );
		// RangedLongSet from index 4 (the number 21): on to 22, then round to the numbers below it, each once
		assertEquals( Arrays.asList( 21L, 22L, 10L, 11L, 12L, 20L ), RangedLongSet.parseString( "10-12,20-22" ).freeList( 4, 10 ) );
		assertEquals( Arrays.asList( 12L, 10L, 11L ), RangedLongSet.parseString( "10-12" ).freeList( 2, 10 ) );
	}

	@Test
	public void frequencyCounterKeepsTheLastMinute()
		throws Exception
	{
		String[] lines = Console.capture( () -> FrequencyCounter.main( new String[0] ) ).split( "\n" );
		// at 95 s: the values 25..59 added at 35..69 s, and 100, 101, 102
		assertEquals( "1773", lines[lines.length - 3] );
		// an add at an earlier time leaves the position, so the count already at 100 s stays
		FrequencyCounter counter = new FrequencyCounter( 60, TimeUnit.SECONDS );
		counter.add( 100000, 5 );
		counter.add( 90000, 1 );
		assertEquals( 7, counter.addAndGet( 100000, 1 ) );
	}

	@Test
	public void synchronizedListMapGivesAListThatLaterWritesLeave()
	{
		SynchronizedListMap<String, Integer> map = new SynchronizedListMap<>( 4, 4 );
		map.add( "a", 1 );
		map.add( "a", 2 );
		List<Integer> read = map.get( "a" );
		map.add( "a", 3 );
		map.remove( "a", 1 );
		assertEquals( Arrays.asList( 1, 2 ), read );
	}

	@Test
	public void macrosFormatGivesWhatMainExpects()
		throws Exception
	{
		String out = Console.capture( () -> MacrosFormat.main( new String[0] ) );
		assertTrue( out.contains( "set speed=asd; echo IZMENENIE TARIFA НА НОВЫЙ;\n" ), out );
		// main prints each result beside the text that it expects
		assertEquals( 2, count( out, "kkk 1254132.05, 1254132.05 \"1254132.05\"\n" ) );
		assertEquals( 4, count( out, "interface Fa 0/2; swi access vlan 2; speed 2; exit\n" ) );
	}

	private static int count( String text, String line )
	{
		return text.split( line.replaceAll( "[\\\\^$.|?*+()\\[\\]{}]", "\\\\$0" ), -1 ).length - 1;
	}

	private static class Task
		implements Delayed
	{
		final int key;
		final long time;

		Task( int key, long time )
		{
			this.key = key;
			this.time = time;
		}

		@Override
		public long getDelay( TimeUnit unit )
		{
			return unit.convert( time - System.currentTimeMillis(), TimeUnit.MILLISECONDS );
		}

		@Override
		public int compareTo( Delayed o )
		{
			return Long.compare( time, ((Task)o).time );
		}

		@Override
		public boolean equals( Object o )
		{
			return o instanceof Task && ((Task)o).key == key;
		}

		@Override
		public int hashCode()
		{
			return key;
		}
	}

	@Test
	public void deduplicateDelayQueueGivesEachKeyOnceAtItsLatestTime()
		throws Exception
	{
		DeduplicateDelayQueue<Task> queue = new DeduplicateDelayQueue<>();
		long now = System.currentTimeMillis();
		queue.offer( new Task( 1, now - 3000 ) );
		queue.offer( new Task( 1, now + 1500 ) );
		queue.offer( new Task( 1, now - 1000 ) );
		queue.offer( new Task( 2, now - 2000 ) );
		queue.offer( new Task( 3, now - 1000 ) );
		queue.offer( new Task( 4, now - 500 ) );
		assertEquals( 4, queue.size() );

		List<Task> drained = new ArrayList<>();
		assertEquals( 2, queue.drainTo( drained, 2 ) );
		assertEquals( List.of( 2, 3 ), drained.stream().map( t -> t.key ).toList() );
		assertEquals( 4, queue.poll().key );
		// key 1 is due only at its latest time
		assertNull( queue.poll() );
		Task task = queue.poll( 5, TimeUnit.SECONDS );
		assertEquals( 1, task.key );
		assertTrue( System.currentTimeMillis() >= now + 1500 );
		assertNull( queue.poll( 100, TimeUnit.MILLISECONDS ) );
	}
}
