/*
 * Carries a single-byte value. unwrapValue reads index 0 with an absolute get, so the buffer
 * position does not move. wrapValue puts the byte into a new one-byte buffer and rewinds it so the
 * reader starts at zero. The protected constructor lets subclasses pass another value-type code.
 */
package ru.seltevo.bgbilling.kernel.network.radius.info;

import java.nio.ByteBuffer;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttributeInfo;

public class ByteInfo
    extends RadiusAttributeInfo<Byte>
{

    public ByteInfo(int vendor, int code, String name, Element attr, List<RadiusAttributeInfo<?>> children)
    {
        super(vendor, code, name, 6, attr, children);
    }
    
    protected ByteInfo(int vendor, int code, String name, int valueType, Element attr, List<RadiusAttributeInfo<?>> children)
    {
        super(vendor, code, name, valueType, attr, children);
    }

    @Override
    public Byte unwrapValue(ByteBuffer data)
    {
        // An empty buffer makes this absolute get throw IndexOutOfBoundsException.
        return data.get(0);
    }

    @Override
    public ByteBuffer wrapValue(Byte value)
    {
        ByteBuffer bb = ByteBuffer.allocate(1);
        bb.put(value);
        bb.rewind();
        return bb;
    }
}
