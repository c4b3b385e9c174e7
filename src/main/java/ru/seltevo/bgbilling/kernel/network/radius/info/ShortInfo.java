/*
 * Converts 16-bit short values, reading and writing at absolute index 0. When tag is 1 only one
 * byte is used, holding the low 8 bits, and it is read back unsigned. Otherwise two big-endian
 * bytes are used. The protected constructor lets subclasses pick another value-type code.
 */
package ru.seltevo.bgbilling.kernel.network.radius.info;

import java.nio.ByteBuffer;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttributeInfo;

/**
 * Формат Short - 16bit
 */
public class ShortInfo
    extends RadiusAttributeInfo<Short>
{
    public ShortInfo(int vendor, int code, String name, Element attr, List<RadiusAttributeInfo<?>> children)
    {
        super(vendor, code, name, 5, attr, children);
    }
    
    protected ShortInfo(int vendor, int code, String name, int valueType, Element attr, List<RadiusAttributeInfo<?>> children)
    {
        super(vendor, code, name, valueType, attr, children);
    }

    @Override
    public Short unwrapValue(ByteBuffer data)
    {
        if(tag == 1)
        {
            // Masking makes the byte unsigned: 0xC8 reads as 200, not -56.
            return (short)(((data.get(0) & 0xFF) << 0 ));
        }
        else
            return data.getShort(0);
    }

    @Override
    public ByteBuffer wrapValue(Short value)
    {
        if(tag == 1)
        {
            ByteBuffer bb = ByteBuffer.allocate(1);
            
            // Only the low byte is kept: 300 (0x012C) is written as 0x2C, which reads back as 44.
            bb.put(0, (byte)(value & 0xFF));
            
            return bb;
        }
        else
        {
            ByteBuffer bb = ByteBuffer.allocate(2);
            
            // putShort moves the position to 2; the rewind resets it.
            bb.putShort(value);

            bb.rewind();

            return bb;
        }
    }
}
