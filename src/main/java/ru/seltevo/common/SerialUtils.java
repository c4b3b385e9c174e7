package ru.seltevo.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * serialVersionUID for classes that can't write a constant: a stable value derived from the class
 * name only, so it stays the same between builds and between client and server.
 */
public class SerialUtils
{
	/**
	 * The first 8 bytes of the SHA-1 hash of the class name, read little-endian, in the way
	 * ObjectStreamClass turns its hash into a long.
	 */
	public static long generateSerialVersionUID( Class<?> cls )
	{
		try
		{
			// Only the fully qualified name is hashed. Renaming or moving the class changes the
			// value, and changing its fields does not.
			byte[] hash = MessageDigest.getInstance( "SHA-1" ).digest( cls.getName().getBytes( StandardCharsets.UTF_8 ) );
			long result = 0;
			// Bytes 7 down to 0 are shifted in, so hash[0] ends up as the lowest byte.
			for( int i = 7; i >= 0; i-- )
			{
				result = (result << 8) | (hash[i] & 0xFF);
			}
			return result;
		}
		catch( NoSuchAlgorithmException e )
		{
			// every JVM has SHA-1
			throw new IllegalStateException( e );
		}
	}
}
