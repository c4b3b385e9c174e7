/*
 * Converts 64-bit long values through the Utils byte helpers. With tag 1 the wire form is 7 bytes;
 * otherwise it is 8. unwrapValue reads 8 bytes and resets the position to zero afterwards.
 */
package ru.seltevo.bgbilling.kernel.network.radius.info;

import java.nio.ByteBuffer;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttributeInfo;
import ru.seltevo.common.Utils;

public class LongInfo
    extends RadiusAttributeInfo<Long>
{
    public LongInfo(int vendor, int code, String name, Element attr, List<RadiusAttributeInfo<?>> children)
    {
        super(vendor, code, name, 3, attr, children);
    }

    protected LongInfo(int vendor, int code, String name, int valueType, Element attr, List<RadiusAttributeInfo<?>> children)
    {
        super(vendor, code, name, valueType, attr, children);
    }

    @Override
    public Long unwrapValue(ByteBuffer data)
    {
        byte[] bytes = new byte[8];
        data.get(bytes);
        data.position(0);

        // With tag 1 the first byte of the 8 read is not passed to the conversion.
        if(tag == 1)
            return Utils.bytesToLong(bytes, 1, 7);
        else
            return Utils.bytesToLong(bytes, 0, 8);
    }

    @Override
    public ByteBuffer wrapValue(Long value)
    {
        // With tag 1 only array entries 1 to 7 of the 8 returned by convertLongToBytes are put
        // into the buffer. The rewind resets the position for the reader.
        byte[] bytes = Utils.convertLongToBytes(value);
        
        if(tag == 1)
        {
            ByteBuffer bb = ByteBuffer.allocate(7);
            bb.put(bytes, 1, 7);
            bb.rewind();
            return bb;
        }
        else
        {
            ByteBuffer bb = ByteBuffer.allocate(8);
            bb.put(bytes, 0, 8);
            bb.rewind();
            return bb;
        }
    }
}
