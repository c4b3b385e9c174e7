/*
 * Models one EAP packet (code, identifier, type and payload) and converts it to and from RADIUS
 * EAP-Message attributes (vendor -1, type 79). newEAPMessage reads the header from the first such
 * attribute and joins the payload of all of them into a buffer sized from the EAP length field.
 * toRadiusAttributes does the reverse, splitting the encoded message into chunks of at most 253
 * bytes. The toByteArray and toByteBuffer helpers write the 5-byte header plus payload, while the
 * PEAPv0 variants write only type plus payload. Each method that reads the shared payload buffer
 * calls clear() on it first, so earlier position and limit changes do not carry over.
 */
package ru.seltevo.bgbilling.kernel.network.radius.eap;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttribute;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusPacket;

public class EAPMessage
{
	/**
	 * Counts code, identifier, two length bytes and type; the length field of a Request or
	 * Response includes these bytes, so payload length is length minus 5.
	 */
	public static final int EAP_HEADER_LENGTH = 5;
	
	public static final byte
	CODE_REQUEST = 1,
	CODE_RESPONSE = 2,
	CODE_SUCCESS = 3,
	CODE_FAILURE = 4;

	public static final byte
	TYPE_IDENTITY = 1,
	TYPE_NOTIFICATION = 2,
	TYPE_NAK = 3,
	TYPE_MD5CHALLENGE = 4,
	TYPE_ONETYPEPASSWORD = 5,
	TYPE_GENERICTOKENCARD = 6,
	TYPE_RSA_PUBLIC_KEY_AUTH = 9,
	TYPE_EAP_TLS = 13,
	TYPE_EAP_LEAP = 17,
	TYPE_SRP_SHA1 = 19,
	TYPE_SRP_SHA2=20,
	TYPE_EAP_TTLS = 21,
	TYPE_PEAP = 25,
	TYPE_EAP_MSCHAP_V2 = 26,
	TYPE_EAP_TLV = 33;

	/**
	 * type carries meaning only for Request and Response; newEAPMessage sets it to 0 for other
	 * codes.
	 */
	public final byte
	code,
	identifier,
	type;

	public EAPMessage(byte code, byte identifier, byte type, ByteBuffer data) {
		this.code = code;
		this.identifier = identifier;
		this.type = type;
		this.data = data;
	}

	/**
	 * Payload after the type byte, or null for none; encoders take its capacity, not its limit, as
	 * the payload length.
	 */
	private final ByteBuffer data;

	/**
	 * Resetting position and limit first means callers always see the whole payload, whatever
	 * earlier reads did; the view shares content with the payload.
	 */
	public ByteBuffer getData() {
		data.clear();
		return data.asReadOnlyBuffer();
	}

	/**
	 * Largest value a single RADIUS attribute can carry (255 minus the 2-byte attribute header).
	 */
	private static final int EAP_ATTRIBUTE_LENGHT = 253;

	/**
	 * Returns null when the packet has no EAP-Message. For Request or Response the length field
	 * fixes the buffer size: length 300 gives 295 bytes, filled from the rest of the first
	 * attribute and then from the following ones in order. Bytes beyond 295 are dropped, and short
	 * input leaves the zero-filled tail.
	 */
	public static EAPMessage newEAPMessage(RadiusPacket packet) {	
		List<RadiusAttribute<?>> eap = packet.getAttributes(-1, 79);

		if(eap != null) {
			RadiusAttribute<?> ra = eap.get(0);
			ByteBuffer bb = ra.getData();
			byte code = bb.get();
			byte identifier = bb.get();
			byte type;
			ByteBuffer data;

			if(code == CODE_REQUEST || code == CODE_RESPONSE) {
				// Masking reads the length unsigned, so values above 32767 stay positive.
				int length = bb.getShort() & 0xFFFF;
				/* header (5 bytes):
				* code 
				* identifier
				* length 
				* type
				*/
				type = bb.get();
				// Math.max keeps a length smaller than the header from giving a negative size;
				// such input yields an empty buffer.
				data = ByteBuffer.allocate(Math.max(0, length - EAP_HEADER_LENGTH));
				putAvailable(data, bb);
				for(int size = eap.size(), i = 1; i < size; i++) {
					ra = eap.get(i);
					bb = ra.getData();
					putAvailable(data, bb);
				}
			} else {
				type = 0;
				data = null;
			}
			return new EAPMessage(code, identifier, type, data);
		}
		return null;
	}

	/**
	 * Copies only what fits: when src is larger, a duplicate with a shortened limit fills dst
	 * exactly, avoiding BufferOverflowException, and src itself is not advanced.
	 */
	private static void putAvailable(final ByteBuffer dst, final ByteBuffer src) {
		if(src.remaining() > dst.remaining()) {
			ByteBuffer part = src.duplicate();
			part.limit(part.position() + dst.remaining());
			dst.put(part);
		} else {
			dst.put(src);
		}
	}

	public static void toByteBuffer(final ByteBuffer bb, final byte code, final byte identifier, final byte type, final ByteBuffer data) {
		short length = 5;
		if(data != null) {
			length += data.capacity();
		}
		bb.put(code);
		bb.put(identifier);
		bb.putShort((short)(length&0xffff));
		bb.put(type);
		if(data != null) {
			data.clear();
			bb.put(data);
		}
	}

	/**
	 * Example: a 10-byte payload gives length 15, written big-endian as 00 0F, in a 15-byte array.
	 */
	public static byte[] toByteArray(final byte code, final byte identifier, final byte type, final ByteBuffer data) {
		short length = 5;
		if(data != null) {
			length += data.capacity();
		}
		byte[] result = new byte[length];
		ByteBuffer bb = ByteBuffer.wrap(result);
		bb.put(code);
		bb.put(identifier);
		bb.putShort((short)(length&0xffff));
		bb.put(type);
		if(data != null) {
			data.clear();
			bb.put(data);
		}
		return result;
	}

	public void toByteBuffer(final ByteBuffer bb) {
		toByteBuffer(bb, code, identifier, type, data);
	}

	public byte[] toByteArray() {
		return toByteArray(code, identifier, type, data);
	}

	/**
	 * Tunnel form used inside PEAPv0: code, identifier and length are left out.
	 */
	public void toPEAPv0ByteBuffer(final ByteBuffer bb) {
		bb.put(type);
		if(data != null) {
			data.clear();
			bb.put(data);
		}
	}

	public byte[] toPEAPv0ByteArray() {
		short length = 1;
		if(data != null) {
			length += data.capacity();
		}
		byte[] result = new byte[length];
		ByteBuffer bb = ByteBuffer.wrap(result);
		bb.put(type);
		if(data != null) {
			data.clear();
			bb.put(data);
		}
		return result;
	}

	/**
	 * The first attribute holds the 5-byte header and up to 248 payload bytes, and each later one
	 * up to 253. Example: a 600-byte payload gives length 605, split as 253, 253 and 99 bytes.
	 */
	public List<RadiusAttribute<?>> toRadiusAttributes() {
		List<RadiusAttribute<?>> result = new ArrayList<>();

		int length = 5 + (data != null?data.capacity():0);
		ByteBuffer bb = ByteBuffer.allocate(Math.min(length, EAP_ATTRIBUTE_LENGHT));

		bb.put(code);
		bb.put(identifier);
		bb.putShort((short)(length&0xffff));
		bb.put(type);
		
		if(code != CODE_REQUEST && code != CODE_RESPONSE) {
			bb.rewind();
			result.add(new RadiusAttribute(-1, 79, bb));
		} else {
			data.clear();
			// Caps the payload at the space left in the first chunk after the header.
			data.limit(bb.remaining());
			bb.put(data);
			assert data.hasRemaining()==bb.hasRemaining();

			bb.rewind();
			result.add(new RadiusAttribute(-1, 79, bb));
			// Moves the limit one chunk ahead, so each later put takes at most 253 bytes.
			data.limit(Math.min(data.capacity(), data.position() + EAP_ATTRIBUTE_LENGHT));
			// remaining data is split into further EAP-Message attributes
			while(data.hasRemaining()) {
				bb = ByteBuffer.allocate(Math.min(data.remaining(), EAP_ATTRIBUTE_LENGHT));
				bb.put(data);
				bb.rewind();
				result.add(new RadiusAttribute(-1, 79, bb));
				data.limit(Math.min(data.capacity(), data.position() + EAP_ATTRIBUTE_LENGHT));
			}
		}

		return result;
	}
}
