package ru.seltevo.common;

import java.nio.ByteBuffer;

/**
 * Unsigned reads and writes on a ByteBuffer (network byte order as set on the buffer).
 */
public class ByteBufferUtils
{
	public static int getUnsignedShort( ByteBuffer bb )
	{
		// The mask undoes sign extension: bytes FF FE give 65534, not -2.
		return bb.getShort() & 0xFFFF;
	}

	public static void putUnsignedByte( ByteBuffer bb, int value )
	{
		bb.put( (byte)value );
	}

	/** At an absolute index; the position is not moved. */
	public static void putUnsignedByte( ByteBuffer bb, int index, int value )
	{
		bb.put( index, (byte)value );
	}

	public static void putUnsignedShort( ByteBuffer bb, int value )
	{
		// The cast keeps the low 16 bits: 65535 is written as FF FF, and higher bits are lost.
		bb.putShort( (short)value );
	}

	/** At an absolute index; the position is not moved. */
	public static void putUnsignedShort( ByteBuffer bb, int index, int value )
	{
		bb.putShort( index, (short)value );
	}

	public static void putUnsignedInt( ByteBuffer bb, long value )
	{
		// The cast keeps the low 32 bits: 4294967295 is written as FF FF FF FF.
		bb.putInt( (int)value );
	}
}
