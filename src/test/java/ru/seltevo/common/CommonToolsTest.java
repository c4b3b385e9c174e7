/*
 * Runs what three common tools' mains do and checks the results. The deque test reopens a
 * file-backed deque on the same file. The GroovyMacro and MBeanUtils tests call the mains directly
 * and check the text they print, captured by Console.capture.
 */
package ru.seltevo.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.BlockingDeque;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.seltevo.common.concurrent.FileBackedBlockingDeque;
import ru.seltevo.common.groovy.GroovyMacro;
import ru.seltevo.common.jmx.MBeanUtils;
import ru.seltevo.test.Console;

/**
 * The mains of FileBackedBlockingDeque, GroovyMacro and MBeanUtils.
 */
public class CommonToolsTest
{
	@Test
	public void fileBackedDequeKeepsItsElementsOverARestart( @TempDir Path dir )
		throws Exception
	{
		// main's run, on a queue file of the test's own instead of data/back/inetServDatabase.queue
		File file = dir.resolve( "back/queue" ).toFile();
		BlockingDeque<Integer> deque = new FileBackedBlockingDeque<>( file, 100 );
		deque.push( 1 );
		deque.push( 2 );
		deque.push( 3 );
		// push adds at the head, so poll returns the last element pushed, 3.
		assertEquals( 3, deque.poll() );

		// A new deque on the same file still holds 2 and 1 in the same order, so the elements live
		// in the file and not in the first instance.
		deque = new FileBackedBlockingDeque<>( file, 100 );
		assertEquals( 2, deque.poll() );
		assertEquals( 1, deque.poll() );
		// poll on an empty deque returns null instead of blocking.
		assertNull( deque.poll() );
	}

	@Test
	public void groovyMacroCallsTheProgramForAnUnknownName()
		throws Exception
	{
		// name, global args, args, then the macro's value
		assertEquals( "asd\n[2]\n[5]\n1", Console.capture( () -> GroovyMacro.main( new String[0] ) ).trim() );
	}

	@Test
	public void mbeanUtilsListsThePlatformBeans()
		throws Exception
	{
		// Console.capture returns what the lambda prints to standard output.
		String out = Console.capture( () -> MBeanUtils.main( new String[0] ) );
		assertTrue( out.contains( "MBean java.lang:type=Runtime\nAttributes:\n" ), out );
		// Attribute lines are indented by two spaces, and name and type are separated by two tabs.
		assertTrue( out.contains( "  VmName\t\tjava.lang.String\t" ), out );
	}
}
