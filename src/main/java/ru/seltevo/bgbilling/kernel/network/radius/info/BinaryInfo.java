/*
 * Treats an attribute value as a raw byte array. wrapValue wraps the caller's array without
 * copying it, so later changes to that array show in the buffer. unwrapValue copies the bytes out
 * and rewinds the buffer, and valueToString prints the bytes in braces through
 * Utils.bytesToString. The second constructor takes the framing settings directly instead of an
 * XML element; TlvInfo uses it to build placeholders for unknown sub-attributes.
 */
package ru.seltevo.bgbilling.kernel.network.radius.info;

import java.nio.ByteBuffer;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttributeInfo;
import ru.seltevo.bgbilling.kernel.network.tlv.Tlv;
import ru.seltevo.common.Utils;

/**
 * Формат Байтовой последовательности
 */
public class BinaryInfo
    extends RadiusAttributeInfo<byte[]>
{
    public BinaryInfo(int vendor, int code, String name, Element attr, List<RadiusAttributeInfo<?>> children)
    {
        super(vendor, code, name, 1, attr, children);
    }
    
    public BinaryInfo(int vendor, int code, String name, int tag, int paramTypeSize,
            int paramLengthSize, boolean continuation, boolean addAvpName,
            List<RadiusAttributeInfo<?>> children)
    {
        super(vendor, code, name, 1, tag, paramTypeSize, paramLengthSize, continuation, addAvpName, children);
    }

    @Override
    public byte[] unwrapValue(ByteBuffer bb)
    {
        // The array is sized by capacity, not limit, so every byte of the buffer from the start is
        // copied. The rewind returns the position to zero for later readers.
        byte[] result = new byte[bb.capacity()];
        bb.get(result);
        bb.rewind();
        return result;
    }

    @Override
    public ByteBuffer wrapValue(byte[] value)
    {
        return ByteBuffer.wrap(value);
    }
    
    @Override
    public String valueToString(Tlv<?, byte[]> attribute)
    {
        return "{" + Utils.bytesToString(attribute.getDataAsByteArray()) + "}";
    }
}
