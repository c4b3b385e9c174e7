/*
 * Binds a RADIUS attribute value and its tag to a dictionary descriptor (RadiusAttributeInfo).
 * Constructors either take the descriptor directly or look it up by vendor and type through
 * RadiusDictionary, and they wrap either raw bytes or a typed value. Nested subclasses fix the
 * value type for the String, Integer, int-based IpAddr and String-based Abinary variants. Printing
 * and encoding are handed to the descriptor, which also records where in the output buffer the
 * attribute started.
 */
package ru.seltevo.bgbilling.kernel.network.radius;

import java.nio.ByteBuffer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.network.tlv.Tlv;

public class RadiusAttribute<V> extends
		Tlv<RadiusAttributeInfo<V>, V> {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Tag carried with the attribute; it is 0 when a constructor takes none. Whether it is printed
	 * or written depends on the descriptor's tag mode.
	 */
	protected final int tag;

	// общая позиция начала данного блока
	int bufferPosition;

	public int getTag() {
		return tag;
	}

	public RadiusAttribute(final RadiusAttributeInfo<V> info,
			int tag, final ByteBuffer data, final V value) {
		super(info, data, value);
		this.tag = tag;
	}

	protected RadiusAttribute(final RadiusAttributeInfo<V> info,
			int tag, final ByteBuffer data) {
		super(info, data);
		this.tag = tag;
	}

	protected RadiusAttribute(final RadiusAttributeInfo<V> info,
			int tag, final V value) {
		super(info, value);
		this.tag = tag;
	}

	/**
	 * The descriptor is looked up by vendor and type; its value type is not checked against V
	 * here.
	 */
	public RadiusAttribute(final int vendor, final int type, final int tag,
			final ByteBuffer data) {
		this(RadiusDictionary.<V> getAttributeInfo(vendor, type), tag, data);
	}

	public RadiusAttribute(final int vendor, final int type, final int tag,
			final V value) {
		this(RadiusDictionary.<V> getAttributeInfo(vendor, type), tag, value);
	}

	public RadiusAttribute(final int vendor, final int type,
			final ByteBuffer data) {
		this(RadiusDictionary.<V> getAttributeInfo(vendor, type), 0, data);
	}

	ByteBuffer getDataInternal() {
		return data;
	}

	/**
	 * A direct buffer is copied into a new heap array, so the clone shares no storage with it. A
	 * heap buffer is only duplicated, so the bytes are shared but the clone gets its own position
	 * and limit.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public RadiusAttribute<V> clone() {
		if (data.isDirect()) {
			return new RadiusAttribute<V>(info, tag, ByteBuffer
					.wrap(getDataAsByteArray()));
		} else {
			return new RadiusAttribute<V>(info, tag, data
					.duplicate());
		}
	}

	@SuppressWarnings("unchecked")
	static RadiusAttribute<?> newInstance(final int vendor, final int type,
			final ByteBuffer data) {
		return RadiusDictionary.newRadiusAttribute(vendor, type, data);
	}

	@Override
	public String toString() {
		return toString(false);
	}

	/**
	 * With a name, the result is the name, an optional ":tag", "=" and the value. For example, a
	 * tag-mode-2 attribute with tag 3 prints as name:3=value, and with tag 0 as name=value.
	 * Formatting errors are logged and shown as error!!. Without a name nothing is caught, so
	 * exceptions reach the caller.
	 */
	public String toString(boolean withName) {
		if (withName) {
			StringBuilder result = new StringBuilder(100);
			result.append(info.name);
			if (info.tag == 1
					|| (info.tag == 2 && tag > 0)) {
				result.append(":");
				result.append(tag);
			}
			result.append("=");

			String valueToString = "";

			try {
				valueToString = info.valueToString(this);
			} catch (Exception e) {
				log.error("Error while value print", e);
				valueToString = "error!!";
			}
			result.append(valueToString);

			return result.toString();
		}
		return info.valueToString(this);
	}

	public static class RadiusAttributeString extends
			RadiusAttribute<String> {

		protected RadiusAttributeString(final RadiusAttributeInfo<String> info,
				final int tag, final ByteBuffer data) {
			super(info, tag, data);
		}

		/**
		 * The value goes through controlStringLength before it is stored, so an over-long string
		 * is cut rather than rejected.
		 */
		protected RadiusAttributeString(final RadiusAttributeInfo<String> info,
				final int tag, final String data) {
			super(info, tag, controlStringLength(data));
		}

		public RadiusAttributeString(final int vendor, final int type,
				final int tag, final ByteBuffer data) {
			this(RadiusDictionary.<String> getAttributeInfo(vendor, type), tag,
					data);
		}

		public RadiusAttributeString(final int vendor, final int type,
				final ByteBuffer data) {
			this(RadiusDictionary.<String> getAttributeInfo(vendor, type), 0,
					data);
		}

		public RadiusAttributeString(final int vendor, final int type,
				final String data) {
			this(RadiusDictionary.<String> getAttributeInfo(vendor, type), 0,
					data);
		}

		public RadiusAttributeString(final int vendor, final int type,
				final int tag, final String data) {
			this(RadiusDictionary.<String> getAttributeInfo(vendor, type), tag,
					data);
		}

		@SuppressWarnings("unchecked")
		@Override
		public RadiusAttributeString clone() {
			if (data.isDirect()) {
				return new RadiusAttributeString(info,
						tag, ByteBuffer.wrap(getDataAsByteArray()));
			} else {
				return new RadiusAttributeString(info,
						tag, data.duplicate());
			}
		}

		/**
		 * Strings longer than 252 chars are cut and an error is logged. For example, a 300-char
		 * value keeps its first 252 chars. The limit applies to the char count.
		 */
		private static final String controlStringLength(String value) {
			if (value.length() > 252) {
				log.error("Too long attribute value: '" + value + "', cutting..");

				return value.substring(0, 252);
			}

			return value;
		}
	}

	public static class RadiusAttributeInteger extends
			RadiusAttribute<Integer> {

		protected RadiusAttributeInteger(
				final RadiusAttributeInfo<Integer> info, final int tag,
				final ByteBuffer data) {
			super(info, tag, data);
		}

		public RadiusAttributeInteger(
				final RadiusAttributeInfo<Integer> info, final int tag,
				final int value) {
			super(info, tag, Integer.valueOf(value));
		}

		public RadiusAttributeInteger(final int vendor, final int type,
				final int value) {
			this(RadiusDictionary.<Integer> getAttributeInfo(vendor, type), 0,
					value);
		}

		public RadiusAttributeInteger(final int vendor, final int type,
				final int tag, final int value) {
			this(RadiusDictionary.<Integer> getAttributeInfo(vendor, type), tag,
					value);
		}

		@Deprecated
		public final int getIntValue() {
			return getValue().intValue();
		}

		/**
		 * The clone is rebuilt from the integer value rather than by copying the buffer.
		 */
		@Override
		public RadiusAttributeInteger clone() {
			return new RadiusAttributeInteger(info, tag,
					getValue().intValue());
		}
	}

	/**
	 * Uses the same int-valued storage as RadiusAttributeInteger. Its clone returns this subclass,
	 * so the type survives copying.
	 */
	public static class RadiusAttributeIpAddr extends
			RadiusAttributeInteger {

		protected RadiusAttributeIpAddr(
				final RadiusAttributeInfo<Integer> info, final int tag,
				final ByteBuffer data) {
			super(info, tag, data);
		}

		public RadiusAttributeIpAddr(
				final RadiusAttributeInfo<Integer> info, final int tag,
				final int value) {
			super(info, tag, value);
		}

		public RadiusAttributeIpAddr(final int vendor, final int type,
				final int value) {
			super(vendor, type, value);
		}

		public RadiusAttributeIpAddr(final int vendor, final int type,
				final int tag, final int value) {
			super(vendor, type, tag, value);
		}

		@Override
		public RadiusAttributeIpAddr clone() {
			return new RadiusAttributeIpAddr(info, tag,
					getValue().intValue());
		}
	}

	/**
	 * Extends RadiusAttribute directly, so unlike RadiusAttributeString its String constructors
	 * pass the value on without the 252-char cut.
	 */
	public static class RadiusAttributeAbinary extends
			RadiusAttribute<String> {

		protected RadiusAttributeAbinary(
				final RadiusAttributeInfo<String> info, final int tag,
				final ByteBuffer data) {
			super(info, tag, data);
		}

		protected RadiusAttributeAbinary(
				final RadiusAttributeInfo<String> info, final int tag,
				final String data) {
			super(info, tag, data);
		}

		public RadiusAttributeAbinary(final int vendor, final int type,
				final ByteBuffer data) {
			super(vendor, type, 0, data);
		}

		public RadiusAttributeAbinary(final int vendor, final int type,
				final String data) {
			super(vendor, type, 0, data);
		}

		public RadiusAttributeAbinary(final int vendor, final int type,
				final int tag, final ByteBuffer data) {
			super(vendor, type, tag, data);
		}

		public RadiusAttributeAbinary(final int vendor, final int type,
				final int tag, final String data) {
			super(vendor, type, tag, data);
		}

		@Deprecated
		public String getStringValue() {
			return getValue();
		}

		@SuppressWarnings("unchecked")
		@Override
		public RadiusAttributeAbinary clone() {
			if (data.isDirect()) {
				return new RadiusAttributeAbinary(info,
						tag, ByteBuffer.wrap(getDataAsByteArray()));
			} else {
				return new RadiusAttributeAbinary(info,
						tag, data.duplicate());
			}
		}
	}

	/**
	 * The descriptor does the encoding and stores the start offset in bufferPosition.
	 */
	public void write(ByteBuffer bb) {
		info.write(this, bb);
	}

	/**
	 * Only the values are compared; vendor, type and tag are ignored, so different attributes
	 * holding equal values are equal. A null value on either side gives false, even when comparing
	 * an object with itself. An exception from getValue is logged and treated as unequal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof RadiusAttribute) {
			try {
				Object thisValue = this.getValue();
				Object otherValue = ((RadiusAttribute<?>) o).getValue();

				if ((thisValue == null) || (otherValue == null) || !thisValue.equals(otherValue)) {
					return false;
				}

				return true;
			} catch (Exception ex) {
				log.error(ex.getMessage(), ex);
			}
		}

		return false;
	}
}
