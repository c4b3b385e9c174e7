package ru.seltevo.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.MonthDay;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.jcajce.provider.digest.MD4;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Static helpers shared by the server and the client: null-safe strings, parsing with a fallback,
 * comma-separated lists, bit masks, money formatting, hex and bytes, digests, classpath scan.
 */
public class Utils
{
	private static final Logger logger = LogManager.getLogger();

	/** Upper-case hex digits. */
	public static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** Separator of secret and message in a signed answer: the value of CommonTransferManager.PART. */
	public static final String PART = "SHARED_SECRET_PLACEHOLDER";

	/** The oldest Java feature version that is supported. */
	private static final int MIN_JAVA = 17;

	private static final SecureRandom RANDOM = new SecureRandom();

	private static final String ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	// ---------------------------------------------------------------- strings

	public static boolean isBlankString( String s )
	{
		return s == null || s.isBlank();
	}

	public static boolean notBlankString( String s )
	{
		return !isBlankString( s );
	}

	public static boolean isEmptyString( String s )
	{
		return s == null || s.isEmpty();
	}

	public static boolean notEmptyString( String s )
	{
		return !isEmptyString( s );
	}

	public static String maskNull( String s )
	{
		return s == null ? "" : s;
	}

	public static String maskNull( String s, String def )
	{
		return s == null ? def : s;
	}

	public static BigDecimal maskNull( BigDecimal value )
	{
		return value == null ? BigDecimal.ZERO : value;
	}

	public static <T> List<T> maskNull( List<T> list )
	{
		// The list returned for null is new each call and is not stored anywhere.
		return list == null ? new ArrayList<>() : list;
	}

	/** def for a null or whitespace-only string. */
	public static String maskBlank( String s, String def )
	{
		return isBlankString( s ) ? def : s;
	}

	public static boolean isEmptyCollection( Collection<?> c )
	{
		return c == null || c.isEmpty();
	}

	public static boolean notEmptyCollection( Collection<?> c )
	{
		return !isEmptyCollection( c );
	}

	public static String escapeHTML( String s )
	{
		if( s == null )
			return "";
		// The extra 16 leave room for a few entities before the builder grows.
		StringBuilder sb = new StringBuilder( s.length() + 16 );
		for( int i = 0; i < s.length(); i++ )
		{
			char c = s.charAt( i );
			switch( c )
			{
				case '&': sb.append( "&amp;" ); break;
				case '<': sb.append( "&lt;" ); break;
				case '>': sb.append( "&gt;" ); break;
				case '"': sb.append( "&quot;" ); break;
				case '\'': sb.append( "&#39;" ); break;
				default: sb.append( c );
			}
		}
		return sb.toString();
	}

	/** s repeated count times, e.g. ("0", 3) gives "000". */
	public static String multiLetter( String s, int count )
	{
		// String.repeat throws on a negative count, so zero and below give "".
		return count > 0 ? s.repeat( count ) : "";
	}

	public static String booleanToStringInt( boolean value )
	{
		return value ? "1" : "0";
	}

	/** Trimmed and lower-cased; "" for null. */
	public static String normalizeEmail( String email )
	{
		return email == null ? "" : email.trim().toLowerCase( Locale.ROOT );
	}

	/** Digits only, with a leading '+' kept; "" for null. */
	public static String normalizePhone( String phone )
	{
		if( phone == null )
			return "";
		String s = phone.trim();
		String digits = s.replaceAll( "\\D", "" );
		// A lone "+" gives "", since no digits are left. "+1 (234) 56" gives "+123456".
		return s.startsWith( "+" ) && digits.length() > 0 ? "+" + digits : digits;
	}

	/** Keeps the first two characters of the name and the whole domain: "ab***@mail.ru". */
	public static String maskEmail( String email )
	{
		if( isBlankString( email ) )
			return "";
		String s = email.trim();
		int at = s.indexOf( '@' );
		String name = at < 0 ? s : s.substring( 0, at );
		// A name of one or two characters keeps only one. "ab" gives "a***", "abc" gives "ab***",
		// and an empty name gives "***".
		int keep = Math.min( name.length(), name.length() > 2 ? 2 : 1 );
		return name.substring( 0, keep ) + "***" + (at < 0 ? "" : s.substring( at ));
	}

	/** Keeps the first head and the last tail characters, the others become '*'. */
	public static String maskPhoneNumber( String phone, int head, int tail )
	{
		if( phone == null )
			return "";
		int len = phone.length();
		// When head and tail cover the whole number, nothing is masked.
		if( head + tail >= len )
			return phone;
		return phone.substring( 0, head ) + "*".repeat( len - head - tail ) + phone.substring( len - tail );
	}

	public static String guid()
	{
		return UUID.randomUUID().toString();
	}

	public static String randomAlphanumeric( int length )
	{
		StringBuilder sb = new StringBuilder( length );
		for( int i = 0; i < length; i++ )
		{
			// Each character is one of the 62 in ALPHANUMERIC, each equally likely.
			sb.append( ALPHANUMERIC.charAt( RANDOM.nextInt( ALPHANUMERIC.length() ) ) );
		}
		return sb.toString();
	}

	/**
	 * Applied to the literals that the code keeps out of plain sight. It decodes nothing and
	 * returns its argument unchanged; client and server call it on the same literals.
	 */
	public static String swapWords( String s )
	{
		return s;
	}

	// ---------------------------------------------------------------- parsing: never throws

	public static int parseInt( String s )
	{
		return parseInt( s, 0 );
	}

	public static int parseInt( String s, int def )
	{
		if( isBlankString( s ) )
			return def;
		try
		{
			// Integer.parseInt rejects surrounding spaces, hence the trim. "+5" is accepted, and
			// an overflowing value such as "3000000000" gives def.
			return Integer.parseInt( s.trim() );
		}
		catch( NumberFormatException e )
		{
			return def;
		}
	}

	public static int parseInteger( String s, int def )
	{
		return parseInt( s, def );
	}

	public static long parseLong( String s )
	{
		return parseLong( s, 0L );
	}

	public static long parseLong( String s, long def )
	{
		if( isBlankString( s ) )
			return def;
		try
		{
			return Long.parseLong( s.trim() );
		}
		catch( NumberFormatException e )
		{
			return def;
		}
	}

	public static float parseFloat( String s, float def )
	{
		if( isBlankString( s ) )
			return def;
		try
		{
			return Float.parseFloat( s.trim() );
		}
		catch( NumberFormatException e )
		{
			return def;
		}
	}

	public static double parseDouble( String s, double def )
	{
		if( isBlankString( s ) )
			return def;
		try
		{
			return Double.parseDouble( s.trim() );
		}
		catch( NumberFormatException e )
		{
			return def;
		}
	}

	public static BigDecimal parseBigDecimal( String s, BigDecimal def )
	{
		if( isBlankString( s ) )
			return def;
		try
		{
			return new BigDecimal( s.trim() );
		}
		catch( NumberFormatException e )
		{
			return def;
		}
	}

	/**
	 * A sum with two decimals. Unlike the other parsers it has no fallback: bad text throws
	 * NumberFormatException, which the register loader reports.
	 */
	public static BigDecimal parseBigDecimalSumma( String s )
	{
		// "10.005" gives 10.01. Surrounding spaces are allowed, and null throws
		// NullPointerException.
		return new BigDecimal( s.trim() ).setScale( 2, RoundingMode.HALF_UP );
	}

	/** Accepts 1/0, true/false, yes/no, on/off in any case; def for anything else. */
	public static boolean parseBoolean( String s, boolean def )
	{
		if( isBlankString( s ) )
			return def;
		// Locale.ROOT keeps the lower-casing the same whatever the default locale is.
		switch( s.trim().toLowerCase( Locale.ROOT ) )
		{
			case "1": case "true": case "yes": case "on":
				return true;
			case "0": case "false": case "no": case "off":
				return false;
			default:
				return def;
		}
	}

	public static boolean parseBoolean( String s )
	{
		return parseBoolean( s, false );
	}

	public static <T extends Enum<T>> T parseEnum( Class<T> type, String s, T def )
	{
		if( isBlankString( s ) )
			return def;
		try
		{
			// The match is exact and case-sensitive on the constant's name.
			return Enum.valueOf( type, s.trim() );
		}
		catch( IllegalArgumentException e )
		{
			return def;
		}
	}

	// ---------------------------------------------------------------- lists and sets

	/** Trimmed non-empty tokens split on any of the delims characters; a new empty list for null. */
	public static List<String> toList( String s, String delims )
	{
		List<String> result = new ArrayList<>();
		if( s == null )
			return result;
		// Each character of delims separates, and runs of separators merge, so "a,,b" gives [a,
		// b]. Blank tokens are dropped below.
		StringTokenizer st = new StringTokenizer( s, delims );
		while( st.hasMoreTokens() )
		{
			String token = st.nextToken().trim();
			if( token.length() > 0 )
				result.add( token );
		}
		return result;
	}

	public static List<String> toList( String s )
	{
		return toList( s, "," );
	}

	public static Set<String> toSet( String s )
	{
		// Duplicates are dropped and the first order is kept.
		return new LinkedHashSet<>( toList( s ) );
	}

	/** Comma-separated integers; tokens that are not integers are skipped. Never null. */
	public static List<Integer> toIntegerList( String s )
	{
		List<Integer> result = new ArrayList<>();
		for( String token : toList( s ) )
		{
			try
			{
				// "1.5" and "x" are skipped. Tokens come trimmed, so " 7 " counts.
				result.add( Integer.valueOf( token ) );
			}
			catch( NumberFormatException e )
			{
				// skipped
			}
		}
		return result;
	}

	public static Set<Integer> toIntegerSet( String s )
	{
		return new LinkedHashSet<>( toIntegerList( s ) );
	}

	public static int[] toIntArray( String s )
	{
		return toIntegerList( s ).stream().mapToInt( Integer::intValue ).toArray();
	}

	/** Joins with ","; "" for null or empty. */
	public static String toString( Iterable<?> values )
	{
		return toString( values, "," );
	}

	public static String toString( Iterable<?> values, String delim )
	{
		if( values == null )
			return "";
		StringBuilder sb = new StringBuilder();
		for( Iterator<?> it = values.iterator(); it.hasNext(); )
		{
			// A null element is written as "null".
			sb.append( it.next() );
			if( it.hasNext() )
				sb.append( delim );
		}
		return sb.toString();
	}

	public static String toString( Object[] values, String delim )
	{
		return values == null ? "" : toString( Arrays.asList( values ), delim );
	}

	/** "k1:v1;k2:v2" with (";", ":") gives {k1,v1},{k2,v2}; a pair without a value gets "". */
	public static List<String[]> stringToPairs( String s, String pairDelim, String keyValueDelim )
	{
		List<String[]> result = new ArrayList<>();
		for( String pair : toList( s, pairDelim ) )
		{
			// The split is at the first delimiter, so "a:b:c" gives {a, "b:c"}.
			int pos = pair.indexOf( keyValueDelim );
			result.add( pos < 0
				? new String[] { pair, "" }
				: new String[] { pair.substring( 0, pos ).trim(), pair.substring( pos + keyValueDelim.length() ).trim() } );
		}
		return result;
	}

	// ---------------------------------------------------------------- bit masks

	/** "1,3,5" gives a mask with bits 1, 3 and 5 set; values outside 0..63 are ignored. */
	public static long enumToMask( String values )
	{
		long mask = 0;
		for( int value : toIntegerList( values ) )
		{
			if( value >= 0 && value < 64 )
				mask |= 1L << value;
		}
		return mask;
	}

	/** The set bits as "1,3,5"; "" for 0. */
	public static String maskToEnum( long mask )
	{
		return mask == 0 ? "" : unpackValues( mask, 0 );
	}

	/** Value v sets bit (v - offset): offset 0 for hours and minutes, 1 for months and days. */
	public static long packValues( List<String> values, int offset )
	{
		long mask = 0;
		for( String value : values )
		{
			// A value that is not a number becomes -1 and then a negative bit, so it is skipped.
			// With months "1" and "12" and offset 1, bits 0 and 11 are set.
			int bit = parseInt( value, -1 ) - offset;
			if( bit >= 0 && bit < 64 )
				mask |= 1L << bit;
		}
		return mask;
	}

	/** The values of the set bits as "1,3,5"; "*" (every value) for 0. */
	public static String unpackValues( long mask, int offset )
	{
		// 0 reads as "every value" here, while maskToEnum gives "" for 0. For mask 0b1010 and
		// offset 1 the result is "2,4".
		if( mask == 0 )
			return "*";
		StringBuilder sb = new StringBuilder();
		for( int bit = 0; bit < 64; bit++ )
		{
			if( (mask & (1L << bit)) != 0 )
			{
				if( sb.length() > 0 )
					sb.append( ',' );
				sb.append( bit + offset );
			}
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- money and numbers

	public static BigDecimal roundBigDecimalSumm( BigDecimal value )
	{
		// Null counts as 0.00. HALF_UP turns 2.345 into 2.35 and 2.344 into 2.34.
		return maskNull( value ).setScale( 2, RoundingMode.HALF_UP );
	}

	/** Two decimals with a point and no grouping, "1234.50", so parseBigDecimal reads it back. */
	public static String formatBigDecimalSumm( BigDecimal value )
	{
		// toPlainString never gives an exponent, so 1E+3 comes out as "1000.00".
		return roundBigDecimalSumm( value ).toPlainString();
	}

	public static String formatBigDecimal( BigDecimal value, int scale )
	{
		return maskNull( value ).setScale( scale, RoundingMode.HALF_UP ).toPlainString();
	}

	/** A price to show: "300" for a whole sum, "299.50" otherwise. */
	public static String formatCost( BigDecimal value )
	{
		BigDecimal v = roundBigDecimalSumm( value );
		// A whole sum strips to a scale of 0 or below (300.00 becomes 3E+2), and setScale(0) then
		// needs no rounding. So 300.00 gives "300" and 299.50 gives "299.50".
		return v.stripTrailingZeros().scale() <= 0 ? v.setScale( 0 ).toPlainString() : v.toPlainString();
	}

	/**
	 * Sums to show in tables: grouped, two decimals, in the default locale like the integer
	 * renderer. A new instance each time, since DecimalFormat is not thread-safe.
	 */
	public static DecimalFormat getDecimalFormatSumma()
	{
		// The grouping separator and decimal point follow the default locale, so this text is for
		// display, not for parseBigDecimal.
		return new DecimalFormat( "###,###,###,##0.00" );
	}

	/** Digits grouped in thousands by the default locale. */
	public static String formatInteger( int value )
	{
		return NumberFormat.getIntegerInstance().format( value );
	}

	// ---------------------------------------------------------------- bytes and hex

	/** Upper-case hex, two digits a byte, no separator; "" for null. */
	public static String bytesToHexString( byte[] bytes )
	{
		return bytesToString( bytes, true, null );
	}

	/** Upper-case hex bytes separated by spaces, for logs. */
	public static String bytesToString( byte[] bytes )
	{
		return bytesToString( bytes, true, " " );
	}

	/** Hex, upper or lower case, with separator between bytes (none for null). */
	public static String bytesToString( byte[] bytes, boolean upperCase, String separator )
	{
		if( bytes == null )
			return "";
		StringBuilder sb = new StringBuilder( bytes.length * 3 );
		for( int i = 0; i < bytes.length; i++ )
		{
			if( i > 0 && separator != null )
				sb.append( separator );
			// Masking before the shift stops sign extension, so byte -1 gives "FF".
			sb.append( HEX[(bytes[i] & 0xF0) >> 4] ).append( HEX[bytes[i] & 0xF] );
		}
		return upperCase ? sb.toString() : sb.toString().toLowerCase( Locale.ROOT );
	}

	/**
	 * Hex text to bytes; separator (if not null) and whitespace are dropped first, and an odd
	 * count of digits reads as if a leading 0 were there. Throws IllegalArgumentException on a
	 * non-hex character.
	 */
	public static byte[] stringToBytes( String hex, String separator )
	{
		// The separator is removed before whitespace. A null hex throws NullPointerException.
		String s = separator != null ? hex.replace( separator, "" ) : hex;
		s = s.replaceAll( "\\s", "" );
		// "ABC" becomes "0ABC", which gives {0x0A, 0xBC}.
		if( s.length() % 2 != 0 )
			s = "0" + s;
		byte[] result = new byte[s.length() / 2];
		for( int i = 0; i < result.length; i++ )
		{
			int hi = Character.digit( s.charAt( 2 * i ), 16 );
			int lo = Character.digit( s.charAt( 2 * i + 1 ), 16 );
			if( hi < 0 || lo < 0 )
				throw new IllegalArgumentException( "Not a hex string: " + hex );
			result[i] = (byte)((hi << 4) | lo);
		}
		return result;
	}

	public static byte[] hexStringToBytes( String hex )
	{
		return stringToBytes( hex, null );
	}

	/** Big-endian. */
	public static byte[] convertIntToBytes( int value )
	{
		// 258 gives {0, 0, 1, 2}.
		return ByteBuffer.allocate( 4 ).putInt( value ).array();
	}

	public static int convertBytesToInt( byte[] bytes )
	{
		return bytesToInt( bytes );
	}

	public static byte[] convertLongToBytes( long value )
	{
		return ByteBuffer.allocate( 8 ).putLong( value ).array();
	}

	/** Big-endian value of all the bytes (the low 32 bits when there are more than 4). */
	public static int bytesToInt( byte[] bytes )
	{
		return bytesToInt( bytes, 0, bytes.length );
	}

	public static int bytesToInt( byte[] bytes, int offset, int length )
	{
		return (int)bytesToLong( bytes, offset, length );
	}

	public static long bytesToLong( byte[] bytes )
	{
		return bytesToLong( bytes, 0, bytes.length );
	}

	public static long bytesToLong( byte[] bytes, int offset, int length )
	{
		long result = 0;
		for( int i = offset; i < offset + length; i++ )
		{
			// The & 0xFF stops sign extension. {0x01, 0x02} gives 258. With more than 8 bytes only
			// the last 8 count.
			result = (result << 8) | (bytes[i] & 0xFF);
		}
		return result;
	}

	public static int unsignedByteToInt( byte b )
	{
		return b & 0xFF;
	}

	public static long unsignedIntToLong( int value )
	{
		return value & 0xFFFFFFFFL;
	}

	/** The bytes from the position to the limit; the buffer's position is not moved. */
	public static byte[] byteBufferAsArray( ByteBuffer bb )
	{
		return byteBufferAsArray( bb, bb.remaining() );
	}

	/** At most length bytes from the position; the buffer's position is not moved. */
	public static byte[] byteBufferAsArray( ByteBuffer bb, int length )
	{
		byte[] result = new byte[Math.min( length, bb.remaining() )];
		// The read goes through a duplicate, so the caller's position stays put. The duplicate
		// shares the buffer's contents.
		bb.duplicate().get( result );
		return result;
	}

	// ---------------------------------------------------------------- digests

	private static MessageDigest digest( String algorithm )
	{
		try
		{
			return MessageDigest.getInstance( algorithm );
		}
		catch( NoSuchAlgorithmException e )
		{
			// An unknown algorithm name ends up as an unchecked IllegalArgumentException.
			throw new IllegalArgumentException( e );
		}
	}

	/** MD5 of data in charset, upper-case hex. */
	public static String getDigest( String data, String charset )
	{
		return getDigest( data, charset, "MD5" );
	}

	public static String getDigest( String data, String charset, String algorithm )
	{
		// An unknown charset name makes Charset.forName throw.
		return bytesToHexString( digest( algorithm ).digest( data.getBytes( Charset.forName( charset ) ) ) );
	}

	/** MD5. */
	public static byte[] getDigestBytes( byte[] data )
	{
		return getDigestBytes( data, "MD5" );
	}

	public static byte[] getDigestBytes( byte[] data, String algorithm )
	{
		return digest( algorithm ).digest( data );
	}

	/** MD4 (the JDK does not offer it publicly), for the MS-CHAP NT hash. */
	public static MessageDigest newMD4()
	{
		return new MD4.Digest();
	}

	// ---------------------------------------------------------------- IO, XML, reflection

	/** Reads the stream to its end; the stream is left open. */
	public static byte[] readByBlock( InputStream is )
		throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		flush( is, out );
		return out.toByteArray();
	}

	/** Copies the input to its end into the output, then flushes the output; neither is closed. */
	public static void flush( InputStream is, OutputStream os )
		throws IOException
	{
		byte[] buffer = new byte[8192];
		int count;
		// read returns -1 at the end of the stream. For a non-empty buffer it blocks until at
		// least one byte is read, so the loop ends only at the end of the stream.
		while( (count = is.read( buffer )) > 0 )
		{
			os.write( buffer, 0, count );
		}
		os.flush();
	}

	/**
	 * The message of an answer: the text directly inside the document element, trimmed ("" when
	 * none). It is what a signed answer signs, so attributes added later (the signature itself)
	 * leave it unchanged.
	 */
	public static String getMessage( Document doc )
	{
		if( doc == null || doc.getDocumentElement() == null )
			return "";
		Element root = doc.getDocumentElement();
		StringBuilder sb = new StringBuilder();
		for( Node node = root.getFirstChild(); node != null; node = node.getNextSibling() )
		{
			// Only text directly under the root counts; text inside child elements is left out.
			if( node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE )
				sb.append( node.getNodeValue() );
		}
		return sb.toString().trim();
	}

	private static ClassLoader classLoader()
	{
		// The context loader is tried first so that classes from the thread's own loader are
		// found; the fallback covers threads that have none.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return loader != null ? loader : Utils.class.getClassLoader();
	}

	/**
	 * A new instance of className made by its no-argument constructor. Null when there is no
	 * such class; BGException when it is not a type, or can't be made.
	 */
	public static <T> T newInstance( String className, Class<T> type )
		throws BGException
	{
		Class<?> cls;
		try
		{
			// Loading with initialization runs the class's static initializers before the type
			// check below.
			cls = Class.forName( className, true, classLoader() );
		}
		catch( ClassNotFoundException e )
		{
			logger.debug( "Class not found: " + className );
			return null;
		}
		// A class of the wrong type is refused before its constructor runs.
		if( !type.isAssignableFrom( cls ) )
			throw new BGException( "Class " + className + " is not a " + type.getName() );
		try
		{
			return type.cast( cls.getDeclaredConstructor().newInstance() );
		}
		catch( Exception | LinkageError e )
		{
			throw new BGException( "Can't create " + className + ": " + e, e );
		}
	}

	/**
	 * The classes of a package (not of its subpackages), found in class directories and in jars
	 * on the classpath. Anonymous and local classes are left out; a class that fails to load is
	 * skipped.
	 */
	public static List<Class<?>> getClassList( String packageName )
	{
		String path = packageName.replace( '.', '/' );
		// The TreeSet sorts the names and drops a class seen both in a directory and in a jar.
		Set<String> names = new TreeSet<>();
		Set<File> jars = new LinkedHashSet<>();
		ClassLoader loader = classLoader();
		try
		{
			for( Enumeration<URL> e = loader.getResources( path ); e.hasMoreElements(); )
			{
				URL url = e.nextElement();
				if( "file".equals( url.getProtocol() ) )
				{
					File[] files = new File( url.toURI() ).listFiles();
					// listFiles gives null when the URL is not a directory.
					for( File file : files != null ? files : new File[0] )
					{
						addClassName( names, packageName, file.getName() );
					}
				}
				else if( "jar".equals( url.getProtocol() ) )
				{
					// The jar file itself is recorded, and its entries are read below.
					jars.add( new File( ((JarURLConnection)url.openConnection()).getJarFileURL().toURI() ).getAbsoluteFile() );
				}
			}
		}
		catch( IOException | URISyntaxException | IllegalArgumentException e )
		{
			logger.error( "Scanning " + packageName + ": " + e.getMessage(), e );
		}
		// a jar without directory entries is not returned by getResources: then the classpath's jars are read
		if( names.isEmpty() && jars.isEmpty() )
		{
			for( String entry : System.getProperty( "java.class.path", "" ).split( File.pathSeparator ) )
			{
				if( entry.endsWith( ".jar" ) )
					jars.add( new File( entry ).getAbsoluteFile() );
			}
		}
		for( File jar : jars )
		{
			// Classpath entries that do not exist or are not files are passed over.
			if( !jar.isFile() )
				continue;
			try( JarFile jarFile = new JarFile( jar ) )
			{
				for( Enumeration<JarEntry> e = jarFile.entries(); e.hasMoreElements(); )
				{
					String name = e.nextElement().getName();
					int slash = name.lastIndexOf( '/' );
					// Only entries directly in the package are taken. With path "a/b",
					// "a/b/C.class" has its last slash at 3 and is kept, while "a/b/c/D.class" is
					// not.
					if( slash == path.length() && name.startsWith( path ) )
						addClassName( names, packageName, name.substring( slash + 1 ) );
				}
			}
			catch( IOException e )
			{
				logger.error( "Scanning " + jar + ": " + e.getMessage(), e );
			}
		}
		List<Class<?>> result = new ArrayList<>();
		for( String name : names )
		{
			try
			{
				// Initialization is off, so scanning runs no static initializers. newInstance
				// loads with it on instead.
				result.add( Class.forName( name, false, loader ) );
			}
			catch( ClassNotFoundException | LinkageError e )
			{
				logger.debug( "Skipped " + name + ": " + e );
			}
		}
		return result;
	}

	private static void addClassName( Set<String> names, String packageName, String fileName )
	{
		if( !fileName.endsWith( ".class" ) )
			return;
		String simple = fileName.substring( 0, fileName.length() - ".class".length() );
		// Foo$1 and Foo$1Local are anonymous or local classes
		if( simple.equals( "package-info" ) || simple.equals( "module-info" ) || simple.matches( ".*\\$\\d.*" ) )
			return;
		names.add( packageName + "." + simple );
	}

	// ---------------------------------------------------------------- system

	/** Refuses a JVM older than Java 17. */
	public static void checkJava()
		throws BGException
	{
		// "17.0.2" has feature 17.
		int feature = Runtime.version().feature();
		if( feature < MIN_JAVA )
			throw new BGException( "Java " + System.getProperty( "java.version" ) + " is not supported, Java " + MIN_JAVA + " or newer is required." );
	}

	/** A configured path, trimmed, with '/' for '\'; null stays null. */
	public static String checkPath( String path )
	{
		// " C:\dir\ " gives "C:/dir/".
		return path == null ? null : path.trim().replace( '\\', '/' );
	}

	/** One line, or with full several lines (each ending with a line break) with the VM and its home. */
	public static String getOsJavaVersion( boolean full )
	{
		String os = System.getProperty( "os.name" ) + " " + System.getProperty( "os.version" ) + " " + System.getProperty( "os.arch" );
		String java = "Java " + System.getProperty( "java.version" ) + " (" + System.getProperty( "java.vendor" ) + ")";
		if( !full )
			return os + ", " + java;
		return "os: " + os + "\n"
			+ "java: " + java + "\n"
			+ "vm: " + System.getProperty( "java.vm.name" ) + " " + System.getProperty( "java.vm.version" ) + "\n"
			+ "java.home: " + System.getProperty( "java.home" ) + "\n";
	}

	/** "use/total/max" in megabytes, e.g. "120M/256M/1024M". */
	public static String memoryStatusShort()
	{
		Runtime rt = Runtime.getRuntime();
		long mb = 1024 * 1024;
		// Used memory is total minus free. Integer division rounds each figure down.
		return (rt.totalMemory() - rt.freeMemory()) / mb + "M/" + rt.totalMemory() / mb + "M/" + rt.maxMemory() / mb + "M";
	}

	public static String memoryStatus()
	{
		return "Memory (use/total/max): " + memoryStatusShort();
	}

	/** The environment, one "name=value" a line, sorted. */
	public static String getSystemVariables()
	{
		// The TreeMap sorts the variables by name.
		return lines( new TreeMap<>( System.getenv() ) );
	}

	/** The Java system properties, one "name=value" a line, sorted. */
	public static String getJavaProperties()
	{
		Map<String, String> map = new TreeMap<>();
		// Only properties whose key and value are both strings are listed.
		for( String name : System.getProperties().stringPropertyNames() )
		{
			map.put( name, System.getProperty( name ) );
		}
		return lines( map );
	}

	private static String lines( Map<String, String> map )
	{
		StringBuilder sb = new StringBuilder();
		for( Map.Entry<String, String> e : map.entrySet() )
		{
			sb.append( e.getKey() ).append( '=' ).append( e.getValue() ).append( '\n' );
		}
		return sb.toString();
	}

	/** The New Year holidays: 20 December to 10 January. */
	public static boolean isNY()
	{
		MonthDay today = MonthDay.from( LocalDate.now() );
		// The holiday period crosses the year end, so the two halves are joined with "or". 20 to
		// 31 December passes the first test and 1 to 10 January passes the second; joining them
		// with "and" would never be true.
		return !today.isBefore( MonthDay.of( 12, 20 ) ) || !today.isAfter( MonthDay.of( 1, 10 ) );
	}
}
