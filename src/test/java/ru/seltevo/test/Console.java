package ru.seltevo.test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs a command-line tool's main (or what its main calls) and gives back what it printed to System.out and System.err.
 */
public class Console
{
	public interface Body
	{
		void run()
			throws Exception;
	}

	/**
	 * Synchronized because System.out and System.err are global: two captures at once would
	 * restore each other's streams. Both streams share one autoflushed buffer, so the text keeps
	 * its print order.
	 */
	public static synchronized String capture( Body body )
		throws Exception
	{
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream stream = new PrintStream( buffer, true, StandardCharsets.UTF_8 );
		System.setOut( stream );
		System.setErr( stream );
		try
		{
			body.run();
		}
		finally
		{
			// Restored in finally, so a body that throws does not leave the console pointing at
			// the buffer.
			System.setOut( out );
			System.setErr( err );
		}
		return buffer.toString( StandardCharsets.UTF_8 );
	}
}
