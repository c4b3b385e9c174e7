/*
 * Wraps the XZ library's output stream with a single LZMA2 filter, built from a preset level plus
 * a strategy code. Every write, flush and close is passed on to that stream.
 */
package ru.seltevo.bgbilling.kernel.base.server.datalog.channels;

import java.io.IOException;
import java.io.OutputStream;

import org.tukaani.xz.FilterOptions;
import org.tukaani.xz.LZMA2Options;

public class XZOutputStream extends OutputStream
{
	private final org.tukaani.xz.XZOutputStream os;

	public XZOutputStream(OutputStream os, final int level, final int strategy) throws IOException
	{
		LZMA2Options options = new LZMA2Options(level);

		// The units digit of strategy picks the mode (1 fast, 2 normal), and the tens digit picks
		// the match finder (1 HC4, 2 BT4). Other digits keep the preset's choice, so 21 gives fast
		// mode with BT4, and 0 keeps the preset.
		final int mode = strategy % 10;
		switch (mode)
		{
			case 1:
				options.setMode(LZMA2Options.MODE_FAST);
				break;
			case 2:
				options.setMode(LZMA2Options.MODE_NORMAL);
				break;
		}

		final int mf = strategy / 10 % 10;
		switch (mf)
		{
			case 1:
				options.setMatchFinder(LZMA2Options.MF_HC4);
				break;
			case 2:
				options.setMatchFinder(LZMA2Options.MF_BT4);
				break;
		}

		this.os = new org.tukaani.xz.XZOutputStream(os, new FilterOptions[] { options });
	}

	@Override
	public void close() throws IOException
	{
		os.close();
	}

	@Override
	public boolean equals(Object obj)
	{
		return os.equals(obj);
	}

	@Override
	public void flush() throws IOException
	{
		os.flush();
	}

	@Override
	public int hashCode()
	{
		return os.hashCode();
	}

	@Override
	public String toString()
	{
		return os.toString();
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException
	{
		os.write(b, off, len);
	}

	@Override
	public void write(byte[] b) throws IOException
	{
		os.write(b);
	}

	@Override
	public void write(int b) throws IOException
	{
		os.write(b);
	}
}
