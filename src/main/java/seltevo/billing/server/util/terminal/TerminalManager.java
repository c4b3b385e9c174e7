/*
 * Writes commands to a terminal and collects its output until a pattern is found. setEndString or
 * setRegexp must run before the first read to compile that pattern. doCommand writes and then
 * reads, while doCommandAsync only writes.
 */
package seltevo.billing.server.util.terminal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

public class TerminalManager
{
	private InputStream input=null;
	private String endString=null;
	private String regexp=null;

	Pattern pattern=null;

	private int timeout=0;

	private long readWait=100;
	private OutputStreamWriter writer;


	public TerminalManager(InputStream input,OutputStream out)
	{
		this.input=input;
		this.writer=new OutputStreamWriter(out);
	}

	public void setReadWait(long readWait)
	{
		this.readWait = readWait;
	}

	public String doCommand(String command) throws Exception
	{
		doCommandAsync(command);
		return readFromInput();
	}

	public String readFromInput() throws IOException, TimeoutException
	{
		StringBuilder buffer=new StringBuilder(100);

		// start is reset on every byte received, so timeout limits the idle gap since the last
		// byte, not the whole read. A timeout of zero or less waits without limit.
		long start=System.currentTimeMillis();
		int b;
		while(true)
		{
			while (input.available() > 0 && ((b=input.read())!=-1))
			{
				// Each byte becomes one char, with no charset decoding.
				buffer.append((char) b);
				start=System.currentTimeMillis();
			}

			// find scans the whole accumulated buffer, and DOTALL lets . span line breaks in a
			// multi-line prompt.
			if(pattern.matcher(buffer).find())
				break;

			if(timeout>0 && (System.currentTimeMillis()-start)>timeout)
				throw new TimeoutException();

			try
			{
				Thread.sleep(readWait);
			} catch (InterruptedException e)
			{
				// An interrupt is only printed, and polling continues.
				e.printStackTrace();
			}
		}
		return buffer.toString();
	}

	public void doCommandAsync(String command) throws Exception
	{
		writer.write(command);
		writer.flush();
	}



	public String getEndString()
	{
		return endString;
	}

	public void setEndString(String endString)
	{
		this.endString = endString;
		if (endString != null)
			setRegexp(Pattern.quote(endString));
	}

	public String getRegexp()
	{
		return regexp;
	}

	public void setRegexp(String regexp)
	{
		this.regexp = regexp;
		if (regexp != null)
		{
			pattern = Pattern.compile(regexp, Pattern.DOTALL);
		}
	}

	@Deprecated
	public void setRegexp(String regexp, int regexpBufferSize)
	{
		setRegexp(regexp);
	}

	public int getTimeout()
	{
		return timeout;
	}

	public void setTimeout(int timeout)
	{
		this.timeout = timeout;
	}

	@Deprecated
	public int getRegexpBufferSize()
	{
		return 0;
	}

	@Deprecated
	public void setRegexpBufferSize(int regexpBufferSize)
	{
	}
}
