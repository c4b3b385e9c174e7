/*
 * Builds RADIUS packets, writes them with a shared secret and parses the bytes back, comparing
 * attributes by vendor and type, where vendor -1 means standard attributes. Some tests patch the
 * written bytes, appending attributes and rewriting the length field, to feed parse input the
 * writer would not produce. parse returns null for a malformed packet.
 */
package ru.seltevo.bgbilling.kernel.network.radius;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.kernel.network.radius.eap.EAPMessage;

/**
 * RADIUS packets written with a shared secret and parsed back through the dictionary: standard,
 * tagged and vendor attributes, attributes from configuration strings, malformed packets.
 */
public class RadiusDictionaryTest
{
	private static final byte[] SECRET = "secret".getBytes( StandardCharsets.US_ASCII );

	/**
	 * Flipping makes the buffer readable from the start up to the written length, which is what
	 * parse expects.
	 */
	private static ByteBuffer write( RadiusPacket packet )
		throws Exception
	{
		ByteBuffer bb = ByteBuffer.allocate( 4096 );
		packet.write( bb, SECRET );
		bb.flip();
		return bb;
	}

	@Test
	public void accountingRequestKeepsItsAttributesThroughTheWire()
		throws Exception
	{
		RadiusPacket request = new RadiusPacket( RadiusPacket.ACCOUNTING_REQUEST, (byte)7 );
		request.setStringAttribute( -1, 1, "user1" );
		request.setIntAttribute( -1, 40, RadiusPacket.ACCOUNTING_STATUS_START );
		request.setStringAttribute( -1, 44, "0000A1B2" );
		// The name is resolved through the dictionary, and the attribute is read back below by
		// type 8.
		request.setAttribute( RadiusDictionary.newRadiusAttribute( "Framed-IP-Address", "10.0.0.15" ) );
		// Space-separated name=value pairs: a quoted value may hold spaces and name:1 sets tag 1;
		// the vendor attributes come back under vendors 9 and 311.
		request.addAttributes( RadiusAttributeSet.newRadiusAttributeSet( "Cisco-AVPair=\"ip:addr-pool=pool 1\" MS-MPPE-Encryption-Policy=1 Tunnel-Type:1=13" ) );

		RadiusPacket parsed = RadiusPacket.parse( write( request ) );
		assertEquals( RadiusPacket.ACCOUNTING_REQUEST, parsed.getCode() );
		assertEquals( 7, parsed.identifier );
		assertEquals( "user1", parsed.getStringAttribute( -1, 1, null ) );
		assertInstanceOf( RadiusAttribute.RadiusAttributeString.class, parsed.getAttribute( -1, 1 ) );
		// The start status set above reads back as 1.
		assertEquals( 1, parsed.getIntAttribute( -1, 40, -1 ) );
		assertEquals( "0000A1B2", parsed.getStringAttribute( -1, 44, null ) );
		assertEquals( "10.0.0.15", parsed.getAttribute( -1, 8 ).toString() );
		assertEquals( "ip:addr-pool=pool 1", parsed.getStringAttribute( 9, 1, null ) );
		assertEquals( 1, parsed.getIntAttribute( 311, 7, -1 ) );
		RadiusAttribute<?> tunnelType = parsed.getAttribute( -1, 64 );
		// A tagged attribute keeps its tag and its value apart.
		assertEquals( 1, tunnelType.getTag() );
		assertEquals( 13, tunnelType.getValue() );
	}

	@Test
	public void unknownAttributesAreKeptAsBytes()
		throws Exception
	{
		RadiusPacket request = new RadiusPacket( RadiusPacket.ACCESS_REQUEST, (byte)1 );
		request.setByteAttribute( -1, 1, "u".getBytes( StandardCharsets.US_ASCII ) );
		ByteBuffer bb = write( request );
		// a vendor attribute of a vendor the dictionary does not know: 26, len 10, vendor 99999, data
		ByteBuffer withVendor = ByteBuffer.allocate( bb.limit() + 10 );
		// put(bb) copies the written packet, and the vendor attribute goes after it.
		withVendor.put( bb ).put( new byte[] { 26, 10, 0, 1, (byte)0x86, (byte)0x9f, 1, 4, 'a', 'b' } ).flip();
		// The length field at offset 2 is rewritten so the appended bytes lie inside the packet.
		withVendor.putShort( 2, (short)withVendor.limit() );
		RadiusPacket parsed = RadiusPacket.parse( withVendor );
		assertEquals( 1, parsed.getAttributes( 99999, -1 ).size() );
		// The unknown vendor's attribute is kept although the dictionary has no info for it.
		assertNull( RadiusDictionary.getAttributeInfo( 99999, 1 ) );
		assertNull( RadiusDictionary.newRadiusAttribute( "No-Such-Attribute", "1" ) );
		// The name lookup ignores case and returns the dictionary's spelling.
		assertEquals( "User-Name", RadiusDictionary.findAttributeInfo( "user-name" ).name );
	}

	@Test
	public void papPasswordOfTwoBlocksIsDecrypted()
		throws Exception
	{
		RadiusPacket request = new RadiusPacket( RadiusPacket.ACCESS_REQUEST, (byte)2 );
		// 24 bytes take two 16-byte blocks of PAP hiding.
		RadiusUtils.setPapPassword( request, SECRET, "a-password-of-24-bytes!!" );
		RadiusPacket parsed = RadiusPacket.parse( write( request ) );
		// Decrypting with the same secret puts the plain password back into attribute 2.
		RadiusUtils.decryptPassword( parsed, SECRET );
		assertEquals( "a-password-of-24-bytes!!", parsed.getStringAttribute( -1, 2, null ) );
	}

	@Test
	public void eapMessageSplitOverAttributesIsJoined()
		throws Exception
	{
		// an EAP-TLS response of 5 + 400 bytes comes in two EAP-Message attributes, 253 and 152 bytes
		byte[] eap = EAPMessage.toByteArray( EAPMessage.CODE_RESPONSE, (byte)5, EAPMessage.TYPE_EAP_TLS, ByteBuffer.wrap( new byte[400] ) );
		RadiusPacket request = new RadiusPacket( RadiusPacket.ACCESS_REQUEST, (byte)3 );
		request.setStringAttribute( -1, 1, "u" );
		ByteBuffer bb = write( request );
		// The two attribute headers add 4 bytes; 253 + 152 = 405 bytes of EAP, and lengths 255 and
		// 154 include the 2-byte headers.
		ByteBuffer withEap = ByteBuffer.allocate( bb.limit() + eap.length + 4 );
		withEap.put( bb ).put( (byte)79 ).put( (byte)255 ).put( eap, 0, 253 ).put( (byte)79 ).put( (byte)154 ).put( eap, 253, 152 ).flip();
		withEap.putShort( 2, (short)withEap.limit() );
		// newEAPMessage joins the packet's EAP-Message attributes into one message.
		EAPMessage parsed = EAPMessage.newEAPMessage( RadiusPacket.parse( withEap ) );
		assertEquals( EAPMessage.TYPE_EAP_TLS, parsed.type );
		assertEquals( 400, parsed.getData().remaining() );
	}

	@Test
	public void malformedPacketsAreRefused()
		throws Exception
	{
		RadiusPacket request = new RadiusPacket( RadiusPacket.ACCESS_REQUEST, (byte)1 );
		request.setStringAttribute( -1, 1, "user1" );
		ByteBuffer bb = write( request );
		// attribute length beyond the packet
		bb.put( 21, (byte)60 );
		assertNull( RadiusPacket.parse( bb ) );
		// packet length beyond the data
		ByteBuffer cut = write( request );
		// A declared length of 200 exceeds the bytes written.
		cut.putShort( 2, (short)200 );
		assertNull( RadiusPacket.parse( cut ) );
		// an integer attribute with a wrong value is no attribute
		assertNull( RadiusDictionary.newRadiusAttribute( "Session-Timeout", "ten" ) );
	}
}
