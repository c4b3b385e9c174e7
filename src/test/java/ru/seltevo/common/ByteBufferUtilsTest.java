/*
 * Writes an unsigned short, int and byte into a 9-byte buffer, patches two of them by absolute
 * index, and reads the values back as unsigned.
 */
package ru.seltevo.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.ByteBuffer;

import org.junit.jupiter.api.Test;

public class ByteBufferUtilsTest
{
	@Test
	public void unsignedValuesRoundTrip()
	{
		ByteBuffer bb = ByteBuffer.allocate( 9 );
		ByteBufferUtils.putUnsignedShort( bb, 65535 );
		ByteBufferUtils.putUnsignedInt( bb, 4294967295L );
		ByteBufferUtils.putUnsignedByte( bb, 200 );
		// a length written back at its place, as the RADIUS attribute writer does
		ByteBufferUtils.putUnsignedShort( bb, 7, 40000 );
		ByteBufferUtils.putUnsignedByte( bb, 6, 255 );
		assertEquals( 7, bb.position() );
		bb.flip();
		assertEquals( 65535, ByteBufferUtils.getUnsignedShort( bb ) );
		// 4294967295 is all 32 bits set, so a signed read gives -1.
		assertEquals( -1, bb.getInt() );
		assertEquals( 255, bb.get() & 0xFF );
		// After flip the limit is 7; raising it to 9 lets the read reach the short patched at
		// index 7.
		assertEquals( 40000, ByteBufferUtils.getUnsignedShort( bb.limit( 9 ) ) );
	}
}
