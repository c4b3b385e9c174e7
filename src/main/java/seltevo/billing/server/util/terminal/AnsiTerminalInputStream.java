/*
 * Filters a stream by dropping zero bytes and ANSI escape sequences. It returns the next plain
 * byte, or -1 when no such byte is available yet, without blocking.
 */
package seltevo.billing.server.util.terminal;

import java.io.IOException;
import java.io.InputStream;

public class AnsiTerminalInputStream extends InputStream
{

	private final int EMPTY_STATE=0;
	public static final int ESC = 0x1B;
	public static final int ESC_START = '[';
	public static final int ESC_STOP_LIMIT = '?';
	private final int STATE_ESCAPE = 3;

	private int state=EMPTY_STATE;

	private InputStream input=null;
	public AnsiTerminalInputStream(InputStream input)
	{
		this.input=input;
	}

	public int read() throws IOException
	{
		int b=-1;
		int b2;

		while (input.available() > 0)
		{
			b = input.read();
			if (b == -1)
			{
				break;
			}
			else if (b == 0)
			{
				continue;
			}
			else if (b == ESC && input.available() > 0)
			{
				b2 = input.read();
				if (b2 == ESC_START)
					state = STATE_ESCAPE;
				continue;
			}
			else if (state != STATE_ESCAPE)
				break;

			// Bytes up to '?' are sequence parameters and stay skipped, and a higher byte ends the
			// sequence. For example, ESC [ 1 ; 3 2 m followed by A yields A.
			if (b > ESC_STOP_LIMIT)
			{
				state = EMPTY_STATE;
				b = -1;
			}
		}
		// An unfinished sequence, or a lone ESC at the end of the available data, yields -1.
		if (state == STATE_ESCAPE || b == ESC)
		{
			b = -1;
		}
		return b;
	}
	public int available() throws IOException
	{
		return input.available();
	}
}
