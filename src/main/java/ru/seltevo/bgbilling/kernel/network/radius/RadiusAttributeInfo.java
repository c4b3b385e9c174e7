/*
 * Describes one dictionary attribute and converts it between wire bytes and RadiusAttribute
 * objects. read takes an already parsed header, slices the value and strips the tag byte according
 * to the tag mode. For continuation attributes it then joins the value with the vendor fragments
 * that follow, and finally asks RadiusDictionary to build the attribute. writeAttribute emits
 * either a plain attribute or a type-26 wrapper carrying the vendor id. writeAttributeInternal
 * writes type, length placeholder, tag and data, patches the lengths afterwards and recurses for
 * data that did not fit.
 */
package ru.seltevo.bgbilling.kernel.network.radius;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.network.tlv.TlvHeader;
import ru.seltevo.bgbilling.kernel.network.tlv.TlvInfo;
import ru.seltevo.common.ByteBufferUtils;
import ru.seltevo.common.Utils;

public abstract class RadiusAttributeInfo<V> extends
		TlvInfo<RadiusAttributeInfo<?>, V, RadiusAttributeInfo.RadiusAttributeHeader> {
	/**
	 * -1 means a plain attribute. Any other value makes writeAttribute wrap the attribute in type
	 * 26 with this vendor id, and readWithContinuation requires this id on each fragment.
	 */
	public final int vendor;

	protected final boolean addAvpName;

	/**
	 * Tag mode. 0 means no tag byte and 1 means a tag byte is always present. 2 means the tag byte
	 * counts only when it is 1..0x1f on read, or when the tag is above 0 on write.
	 */
	protected final int tag;

	/**
	 * When set, the value starts (after any tag) with a flag byte, and the flag 0x80 means the
	 * value continues in the next attribute.
	 */
	protected final boolean continuation;

	/**
	 * Like continuation, this makes writeAttributeInternal split long data over several
	 * attributes, but the flag byte stays 0.
	 */
	protected boolean fragmented;

	Set<String> aliases;

	public static class RadiusAttributeHeader extends TlvHeader {
		public int vendor;

		public int tag;
	}

	public RadiusAttributeInfo(final int vendor,
			final int code,
			final String name,
			final int valueType,
			final int tag,
			final int paramTypeSize,
			final int paramLengthSize,
			final boolean continuation,
			final boolean addAvpName,
			final List<RadiusAttributeInfo<?>> children) {
		super(RadiusAttributeInfo.class, code, name, valueType, paramTypeSize,
				paramLengthSize, children);
		this.vendor = vendor;
		this.tag = tag;
		this.continuation = continuation;
		this.addAvpName = addAvpName;
	}

	public RadiusAttributeInfo(final int vendor,
			final int code,
			final String name,
			final int valueType,
			final Element attr,
			final List<RadiusAttributeInfo<?>> children) {
		// typeSize and lengthSize default to 1 byte. tag accepts "yes" (mode 1) or a number,
		// default 0. continuation is on for any positive number, and add is on only for exactly
		// "yes".
		super(RadiusAttributeInfo.class, code, name, valueType, Utils.parseInt(
				attr.getAttribute("typeSize"), 1), Utils.parseInt(attr
				.getAttribute("lengthSize"), 1), children);
		this.vendor = vendor;
		final String tagString = attr.getAttribute("tag");
		this.tag = "yes".equals(tagString) ? 1 : Utils.parseInt(tagString, 0);
		this.continuation = Utils.parseInt(attr
				.getAttribute("continuation"), 0) > 0;
		this.addAvpName = "yes".equals(attr.getAttribute("add"));
	}

	@Override
	public RadiusAttribute<?> read(final ByteBuffer bb,
			final RadiusAttributeHeader header) {
		if (header.length < 0) {
			throw new IllegalArgumentException(name + " header.length="
					+ header.length);
		}
		ByteBuffer data = sliceData(bb, header.length);

		// tagUnwrap must run first: it sets header.tag, which the new attribute receives, and the
		// continuation flag sits after the tag byte.
		ByteBuffer dataWithoutTag = tagUnwrap(data, header);

		if (continuation) {
			dataWithoutTag = readWithContinuation(dataWithoutTag, bb);
		}

		return RadiusDictionary.newRadiusAttribute(this, header.tag, dataWithoutTag);
	}

	protected ByteBuffer tagUnwrap(final ByteBuffer data, RadiusAttributeHeader header) {
		ByteBuffer dataWithoutTag = data;

		final int tag;

		switch (this.tag) {
			case 2:

				// In mode 2, a first byte of 0x05 becomes tag 5 and is dropped from the value. A
				// byte of 0x00 or 0x20 is not a tag, so the buffer is rewound and the byte stays
				// in the value with tag 0.
				tag = data.get() & 0xff;

				if (tag > 0 && tag <= 0x1f) {
					dataWithoutTag = data.slice();
				} else {
					// > 0x1F или == 0 все равно тегом не считается, тэг
					// остается в данных!
					dataWithoutTag.rewind();

					header.tag = 0;

					return dataWithoutTag;
				}

				break;
			case 1:

				// Mode 1 always takes the first byte as the tag, even when it is 0.
				tag = data.get() & 0xff;
				dataWithoutTag = data.slice();

				break;
			default:
				tag = 0;

				break;
		}

		header.tag = tag;

		return dataWithoutTag;
	}

	protected ByteBuffer readWithContinuation(ByteBuffer dataWithoutTag, final ByteBuffer bb) {
		ByteBuffer wimaxData;

		// The byte is sign-extended before the comparison with the int 0xffffff80, so only a flag
		// byte of exactly 0x80 starts joining.
		byte continuation = dataWithoutTag.get();

		if (continuation == 0xffffff80) {
			final List<ByteBuffer> wimaxDataList = new ArrayList<ByteBuffer>();
			wimaxDataList.add(dataWithoutTag.slice());

			RadiusAttributeHeader header = new RadiusAttributeHeader();

			// Each pass consumes the next attribute from bb, so the caller resumes after the last
			// joined fragment. The loop stops at a flag other than 0x80 or at the end of bb.
			for (int position = bb.position(); position < bb.limit(); position = bb.position()) {
				bb.position(position);

				((RadiusAttributeInfo<?>) parent).readTypeLength(bb, header, 0, true);

				// The outer header is read with the parent's field sizes and must be type 26 with
				// this vendor. The inner header must have this type. Anything else throws
				// IllegalArgumentException.
				int vendor = bb.getInt();

				if (header.type == 26 && vendor == this.vendor) {
					readTypeLength(bb, header, header.length, true);

					if (header.type != type) {
						throw new IllegalArgumentException();
					}
				} else {
					throw new IllegalArgumentException();
				}

				ByteBuffer data = sliceData(bb, header.length);

				dataWithoutTag = tagUnwrap(data, header);
				continuation = dataWithoutTag.get();

				wimaxDataList.add(dataWithoutTag.slice());

				if (continuation != 0xffffff80) {
					break;
				}
			}

			int wimaxDataLength = 0;

			for (int i = 0, size = wimaxDataList.size(); i < size; i++) {
				// A slice's capacity is the number of bytes left when it was made, so the sum is
				// the joined length. For example, fragments of 239 and 30 bytes give 269.
				wimaxDataLength += wimaxDataList.get(i).capacity();
			}

			wimaxData = ByteBuffer.allocate(wimaxDataLength);

			for (int i = 0, size = wimaxDataList.size(); i < size; i++) {
				wimaxData.put(wimaxDataList.get(i));
			}
		} else {
			wimaxData = dataWithoutTag.slice();
		}

		// clear sets position 0 and the limit to capacity, so in both branches the result reads
		// from its start.
		wimaxData.clear();

		return wimaxData;
	}

	@SuppressWarnings("unchecked")
	public void write(final RadiusAttribute<?> attribute, final ByteBuffer bb) {
		// The start offset is recorded before any byte is written.
		attribute.bufferPosition = bb.position();
		writeAttribute(attribute.getTag(), new ByteBuffer[] { attribute.getData() }, bb);
	}

	protected void writeAttribute(final int tag, final ByteBuffer[] data, final ByteBuffer bb) {
		if (vendor == -1) {
			writeAttributeInternal(tag, data, bb, false);
		} else {
			// Vendor wrapper: type 26, a length placeholder, then the 4-byte vendor id.
			bb.put((byte) 26);
			bb.put((byte) 0);
			bb.putInt(vendor);

			if (type != -1) {
				writeAttributeInternal(tag, data, bb, true);
			} else {
				// A descriptor without its own type writes its raw data straight after the vendor
				// id.
				int pos = bb.position();

				for (int i = 0, size = data.length; i < size; i++) {
					bb.put(data[i]);
				}

				int length = bb.position() - pos + 2;

				// pos - 5 is the placeholder byte. For example, 10 data bytes give length 12 and
				// an outer length of 16: type, length, 4-byte vendor id and data.
				bb.put(pos - 5, (byte) ((length + 4) & 0xff));
			}
		}
	}

	/**
	 * The boolean vendor parameter shadows the field. It means the attribute sits inside a wrapper
	 * whose length byte must be patched.
	 */
	private void writeAttributeInternal(int tag, ByteBuffer[] data, final ByteBuffer bb, boolean vendor) {
		// The type takes 2 or 4 bytes per paramTypeLength, and 1 byte otherwise.
		switch (paramTypeLength) {
			case 2:
				ByteBufferUtils.putUnsignedShort(bb, type);
				break;
			case 4:
				bb.putInt(type);
				break;
			default:
				ByteBufferUtils.putUnsignedByte(bb, type);
		}

		// Length placeholder, patched once the content size is known. A width of 0 writes nothing.
		switch (paramLengthLength) {
			case 0:
				break;
			case 2:
				bb.putShort((short) 0);
				break;
			default:
				bb.put((byte) 0);
		}

		final int pos = bb.position();

		// Uses the same tag rule as RadiusAttribute.toString.
		if (this.tag == 1 || this.tag == 2 && tag > 0) {
			bb.put((byte) (tag & 0xff));
		}

		ByteBuffer[] continuationData = null;

		if (continuation || fragmented) {
			int continuationPosition = bb.position();

			// The flag byte is written as 0 and set to 0x80 later only if data is left over.
			bb.put((byte) 0);

			int in = 0;
			for (int i = 0, size = data.length; i < size; i++) {
				ByteBuffer d = data[i];

				int l = d.remaining();

				// A buffer whose bytes would pass 0xf0 is cut there. For example, a single
				// 300-byte buffer writes 240 bytes, and its remaining 60, followed by any later
				// buffers, become continuationData.
				if (in + l > 0xf0) {
					int oldLimit = d.limit();
					int limit = 0xf0 - in;
					d.limit(limit);

					bb.put(d);

					d.limit(oldLimit);

					d = d.slice();

					continuationData = new ByteBuffer[size - i];
					continuationData[0] = d;

					System.arraycopy(data, i + 1, continuationData, 1, continuationData.length - 1);

					break;
				} else {
					bb.put(d);
				}
			}

			if (continuation && continuationData != null) {
				bb.put(continuationPosition, (byte) 0xffffff80);
			}
		} else {
			for (int i = 0, size = data.length; i < size; i++) {
				bb.put(data[i]);
			}
		}
		// 2 is added to the bytes written since pos. For example, a tag byte, the flag and 240
		// data bytes give 244.
		int length = bb.position() - pos + 2;

		switch (paramLengthLength) {
			case 0:
				break;
			case 2:
				ByteBufferUtils.putUnsignedShort(bb, pos - paramLengthLength, length);
				break;
			default:
				ByteBufferUtils.putUnsignedByte(bb, pos - paramLengthLength, length);
		}

		if (vendor) {
			// Patches the wrapper's length byte. With 1-byte type and length, an inner length of
			// 12 gives 12+4+1+1 = 18.
			bb.put(pos - paramLengthLength - paramTypeLength - 4 - 1, (byte) ((length + 4 + paramTypeLength + paramLengthLength) & 0xff));
		}

		// Leftover data is written as a further attribute with the same tag and its own wrapper
		// when the vendor field is not -1, and it is split again if needed.
		if (continuationData != null) {
			assert(continuation || fragmented);

			writeAttribute(tag, continuationData, bb);
		}
	}
}
