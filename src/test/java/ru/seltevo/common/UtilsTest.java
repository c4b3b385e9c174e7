/*
 * Checks the static helpers of Utils group by group: lenient number and boolean parsing with
 * defaults, list and set parsing and joining, bit masks, hex and byte conversions, digests, money
 * formatting, string helpers, reflective instantiation and class listing by package. The last test
 * compiles a probe class and packs it into a directory and into a jar. It swaps the thread's
 * context class loader and java.class.path while it runs, and a finally block restores both.
 */
package ru.seltevo.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import ru.seltevo.bgbilling.common.BGException;

public class UtilsTest
{
	@Test
	public void parsingFallsBackAndNeverThrows()
	{
		// Without a default the fallback is 0; surrounding spaces are trimmed, as 584 shows.
		assertEquals( 0, Utils.parseInt( null ) );
		assertEquals( 7, Utils.parseInt( " 7 " ) );
		assertEquals( -1, Utils.parseInt( "12a", -1 ) );
		assertEquals( 5L, Utils.parseLong( "", 5 ) );
		// The text "null" is not a number and falls back to the default like any other bad text.
		assertEquals( -1.0, Utils.parseDouble( "null", -1 ) );
		assertEquals( 2.5f, Utils.parseFloat( "2.5", 0 ) );
		// A decimal comma is not accepted, so the default, here null, comes back.
		assertNull( Utils.parseBigDecimal( "1,5", null ) );
		assertEquals( new BigDecimal( "10.25" ), Utils.parseBigDecimal( "10.25", BigDecimal.ZERO ) );
		assertTrue( Utils.parseBoolean( "1" ) && Utils.parseBoolean( "Yes" ) && Utils.parseBoolean( "true" ) );
		assertFalse( Utils.parseBoolean( "no", true ) || Utils.parseBoolean( "0", true ) );
		// Text that is neither a true nor a false word gives the default.
		assertTrue( Utils.parseBoolean( "maybe", true ) );
		assertEquals( Thread.State.NEW, Utils.parseEnum( Thread.State.class, "NEW", null ) );
		// A name that is not a constant of the enum gives the default.
		assertEquals( Thread.State.BLOCKED, Utils.parseEnum( Thread.State.class, "old", Thread.State.BLOCKED ) );
		// the register loader reports a bad sum by this exception
		assertEquals( new BigDecimal( "12.35" ), Utils.parseBigDecimalSumma( "12.345" ) );
		assertThrows( NumberFormatException.class, () -> Utils.parseBigDecimalSumma( "1 234,50" ) );
	}

	@Test
	public void listsAndSetsParseAndJoin()
	{
		// Even for null the list is empty and mutable, since add succeeds.
		List<Integer> empty = Utils.toIntegerList( null );
		empty.add( 1 );
		assertEquals( List.of( 1 ), empty );
		assertTrue( Utils.toIntegerList( "" ).isEmpty() );
		// what is not a number is dropped, so the result is safe in SQL "IN (...)"
		assertEquals( "1,3", Utils.toString( Utils.toIntegerList( "1, x,3,1;drop" ) ) );
		// The set drops the repeated 4.
		assertEquals( Set.of( 2, 4 ), Utils.toIntegerSet( "4,2,4" ) );
		assertArrayEquals( new int[] { 5, 6 }, Utils.toIntArray( "5,6" ) );
		// Items are trimmed and empty lines are skipped.
		assertEquals( List.of( "a b", "c" ), Utils.toList( " a b \n\n c\n", "\n" ) );
		assertEquals( "", Utils.toString( (List<?>)null ) );
		assertEquals( "x; y", Utils.toString( new String[] { "x", "y" }, "; " ) );
		List<String[]> pairs = Utils.stringToPairs( "0:On;1:Off;2", ";", ":" );
		assertEquals( 3, pairs.size() );
		assertArrayEquals( new String[] { "1", "Off" }, pairs.get( 1 ) );
		// A token without the inner separator gets an empty second part.
		assertArrayEquals( new String[] { "2", "" }, pairs.get( 2 ) );
	}

	@Test
	public void bitMasks()
	{
		// Value n sets bit n: 1, 3 and 5 give 0b101010.
		assertEquals( 0b101010L, Utils.enumToMask( "1,3,5" ) );
		// 64 and -1 fall outside bits 0 to 63 and are dropped, leaving only bit 63, the sign bit.
		assertEquals( 1L << 63, Utils.enumToMask( "63,64,-1" ) );
		assertEquals( "1,3,5", Utils.maskToEnum( 0b101010L ) );
		assertEquals( "", Utils.maskToEnum( 0 ) );
		// months and days are stored from bit 0 for value 1; hours and minutes from bit 0 for 0
		long months = Utils.packValues( Arrays.asList( "0", "1", "12" ), 1 );
		assertEquals( 1L | 1L << 11, months );
		assertEquals( "1,12", Utils.unpackValues( months, 1 ) );
		assertEquals( "0,59", Utils.unpackValues( Utils.packValues( Arrays.asList( "0", "59" ), 0 ), 0 ) );
	}

	@Test
	public void hexAndBytes()
	{
		byte[] bytes = { 0x0A, (byte)0xFF, 0x00 };
		assertEquals( "0AFF00", Utils.bytesToHexString( bytes ) );
		assertEquals( "0A FF 00", Utils.bytesToString( bytes ) );
		assertEquals( "0aff00", Utils.bytesToString( bytes, false, null ) );
		assertArrayEquals( bytes, Utils.stringToBytes( "0a:ff:00", ":" ) );
		// Odd-length hex gets a leading zero: "123" becomes 01 23.
		assertArrayEquals( new byte[] { 0x01, 0x23 }, Utils.stringToBytes( "123", null ) );
		assertThrows( IllegalArgumentException.class, () -> Utils.hexStringToBytes( "zz" ) );
		// Big-endian: 0A FF 00 gives 0xAFF00; 646 reads one byte at offset 1.
		assertEquals( 0xAFF00, Utils.bytesToInt( bytes ) );
		assertEquals( 0xFF, Utils.bytesToInt( bytes, 1, 1 ) );
		assertEquals( -2, Utils.convertBytesToInt( Utils.convertIntToBytes( -2 ) ) );
		assertEquals( 0x0102030405060708L, Utils.bytesToLong( Utils.convertLongToBytes( 0x0102030405060708L ) ) );
		// -1 has all 32 bits set, which is 4294967295 unsigned.
		assertEquals( 4294967295L, Utils.unsignedIntToLong( -1 ) );
		assertEquals( 255, Utils.unsignedByteToInt( (byte)-1 ) );
		ByteBuffer bb = ByteBuffer.wrap( new byte[] { 1, 2, 3, 4 } );
		bb.position( 1 );
		// Copying starts at the buffer's position, 1, and the position stays 1 afterwards, as 655
		// checks.
		assertArrayEquals( new byte[] { 2, 3 }, Utils.byteBufferAsArray( bb, 2 ) );
		assertArrayEquals( new byte[] { 2, 3, 4 }, Utils.byteBufferAsArray( bb ) );
		assertEquals( 1, bb.position() );
	}

	@Test
	public void digests()
	{
		// Digests come back as upper-case hex; the three-argument form picks the algorithm by
		// name.
		assertEquals( "900150983CD24FB0D6963F7D28E17F72", Utils.getDigest( "abc", "UTF-8" ) );
		assertEquals( "BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", Utils.getDigest( "abc", "UTF-8", "SHA-256" ) );
		// RFC 1320 test vector
		assertEquals( "A448017AAF21D8525FC10AE87AA6729D", Utils.bytesToHexString( Utils.newMD4().digest( "abc".getBytes( StandardCharsets.US_ASCII ) ) ) );
		// getDigestBytes gives the raw bytes of the same digest that 661 gives as hex.
		assertArrayEquals( Utils.hexStringToBytes( "900150983CD24FB0D6963F7D28E17F72" ), Utils.getDigestBytes( "abc".getBytes( StandardCharsets.US_ASCII ) ) );
		// cp1251 and UTF-8 differ for Cyrillic text
		assertFalse( Utils.getDigest( "д", "cp1251" ).equals( Utils.getDigest( "д", "UTF-8" ) ) );
	}

	@Test
	public void moneyFormatting()
	{
		// Always two decimals, rounding half up, so 0.005 becomes 0.01 at 674; null gives "0.00".
		assertEquals( "1234.50", Utils.formatBigDecimalSumm( new BigDecimal( "1234.5" ) ) );
		assertEquals( "0.01", Utils.formatBigDecimalSumm( new BigDecimal( "0.005" ) ) );
		assertEquals( "0.00", Utils.formatBigDecimalSumm( null ) );
		// The formatted sum parses back to the same value and sign, now with scale 2.
		assertEquals( new BigDecimal( "-7.10" ), Utils.parseBigDecimal( Utils.formatBigDecimalSumm( new BigDecimal( "-7.1" ) ), null ) );
		assertEquals( "2.346", Utils.formatBigDecimal( new BigDecimal( "2.3456" ), 3 ) );
		// formatCost drops ".00" from whole sums but keeps two decimals otherwise.
		assertEquals( "300", Utils.formatCost( new BigDecimal( "300.00" ) ) );
		assertEquals( "299.50", Utils.formatCost( new BigDecimal( "299.5" ) ) );
	}

	@Test
	public void stringsAndMessage()
		throws Exception
	{
		// Blank means only whitespace; empty means no characters at all.
		assertTrue( Utils.isBlankString( " \t" ) && !Utils.isEmptyString( " " ) );
		assertEquals( "def", Utils.maskBlank( " ", "def" ) );
		assertEquals( "&lt;a href=&quot;x&quot;&gt;&amp;", Utils.escapeHTML( "<a href=\"x\">&" ) );
		assertEquals( "+79001234567", Utils.normalizePhone( " +7 (900) 123-45-67" ) );
		// The first 4 and last 2 characters stay, and each character between becomes "*".
		assertEquals( "+790******67", Utils.maskPhoneNumber( "+79001234567", 4, 2 ) );
		// Only the first two characters of the part before "@" stay.
		assertEquals( "iv***@mail.ru", Utils.maskEmail( "ivan@mail.ru" ) );
		assertEquals( "esrcte", Utils.swapWords( "esrcte" ) );
		// the signed message does not change when the signature attribute is added
		Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		doc.appendChild( doc.createElement( "data" ) ).appendChild( doc.createTextNode( " error text " ) );
		// The message is taken before the attribute is set, so 699 can check that setting it does
		// not change the result; the text is trimmed.
		String message = Utils.getMessage( doc );
		doc.getDocumentElement().setAttribute( "secret", "X" );
		assertEquals( "error text", message );
		assertEquals( message, Utils.getMessage( doc ) );
	}

	@Test
	public void newInstanceChecksType()
		throws Exception
	{
		assertEquals( "", Utils.newInstance( "java.lang.StringBuilder", CharSequence.class ).toString() );
		// An unknown class gives null, but a class that is not of the asked type, or cannot be
		// instantiated, throws.
		assertNull( Utils.newInstance( "no.such.Clazz", Object.class ) );
		assertThrows( BGException.class, () -> Utils.newInstance( "java.lang.StringBuilder", Number.class ) );
		assertThrows( BGException.class, () -> Utils.newInstance( "java.lang.Number", Number.class ) );
	}

	@Test
	public void classListFromDirectoryAndJars( @TempDir Path tmp )
		throws Exception
	{
		// the package of a jar with directory entries, as Maven builds them
		List<Class<?>> log4j = Utils.getClassList( "org.apache.logging.log4j.spi" );
		assertTrue( log4j.contains( org.apache.logging.log4j.spi.LoggerContext.class ) );
		assertTrue( log4j.stream().allMatch( c -> c.getPackageName().equals( "org.apache.logging.log4j.spi" ) ) );

		// The anonymous Runnable makes the compiler emit a second class file for Probe, which must
		// not show up in the lists at 739 and 744.
		Path src = Files.writeString( tmp.resolve( "Probe.java" ), "package utilsprobe; public class Probe { Runnable r = new Runnable() { public void run() {} }; }" );
		Path classes = Files.createDirectories( tmp.resolve( "classes" ) );
		// The system compiler exists only on a JDK and returns 0 on success.
		assertEquals( 0, ToolProvider.getSystemJavaCompiler().run( null, null, null, "-d", classes.toString(), src.toString() ) );
		File jar = tmp.resolve( "probe.jar" ).toFile();
		try( JarOutputStream out = new JarOutputStream( new FileOutputStream( jar ) ) )
		{
			// no directory entries
			out.putNextEntry( new JarEntry( "utilsprobe/Probe.class" ) );
			out.write( Files.readAllBytes( classes.resolve( "utilsprobe/Probe.class" ) ) );
		}

		// The context class loader and java.class.path are global, so both are saved here and
		// restored in the finally block.
		ClassLoader saved = Thread.currentThread().getContextClassLoader();
		String savedPath = System.getProperty( "java.class.path" );
		try( URLClassLoader dirLoader = new URLClassLoader( new URL[] { classes.toUri().toURL() } );
			URLClassLoader jarLoader = new URLClassLoader( new URL[] { jar.toURI().toURL() } ) )
		{
			Thread.currentThread().setContextClassLoader( dirLoader );
			List<Class<?>> fromDir = Utils.getClassList( "utilsprobe" );
			assertEquals( List.of( "utilsprobe.Probe" ), fromDir.stream().map( Class::getName ).toList() );

			Thread.currentThread().setContextClassLoader( jarLoader );
			// The jar is appended to java.class.path before the jar lookup.
			System.setProperty( "java.class.path", savedPath + File.pathSeparator + jar );
			List<Class<?>> fromJar = Utils.getClassList( "utilsprobe" );
			assertEquals( List.of( "utilsprobe.Probe" ), fromJar.stream().map( Class::getName ).toList() );
			// The listed class is loaded through the context loader set at 741, not through the
			// test's own loader.
			assertEquals( jarLoader, fromJar.get( 0 ).getClassLoader() );
		}
		finally
		{
			Thread.currentThread().setContextClassLoader( saved );
			System.setProperty( "java.class.path", savedPath );
		}
	}
}
