/*
 * Converts 32-bit integer values to and from big-endian bytes, reading at absolute indices so the
 * buffer position is unchanged. When tag is 1 the value takes 3 bytes; otherwise it takes 4.
 * Subclasses such as IpAddrInfo reuse this encoding through the protected constructor.
 */
package ru.seltevo.bgbilling.kernel.network.radius.info;

import java.nio.ByteBuffer;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttributeInfo;

public class IntegerInfo
    extends RadiusAttributeInfo<Integer>
{
    public IntegerInfo(int vendor, int code, String name, Element attr, List<RadiusAttributeInfo<?>> children)
    {
        super(vendor, code, name, 4, attr, children);
    }
    
    protected IntegerInfo(int vendor, int code, String name, int valueType, Element attr, List<RadiusAttributeInfo<?>> children)
    {
        super(vendor, code, name, valueType, attr, children);
    }

    @Override
    public Integer unwrapValue(ByteBuffer data)
    {
        // With tag 1, bytes 01 02 03 give 0x010203 = 66051. Masking with 0xFF makes each byte
        // unsigned, so the result ranges from 0 to 16777215.
        if(tag == 1)
        {
            byte b2 = data.get(0), b1 = data.get(1), b0 = data.get(2);
            
            return ((b2 & 0xFF) << 16) | 
                   ((b1 & 0xFF) << 8)  | 
                   ((b0 & 0xFF) << 0   );
        }
        else
            return data.getInt(0);
    }

    @Override
    public ByteBuffer wrapValue(Integer value)
    {
        if(tag == 1)
        {
            // Only the low 24 bits survive: 0x12345678 is written as 34 56 78. The absolute puts
            // leave the position at zero, so no rewind is needed.
            ByteBuffer bb = ByteBuffer.allocate(3);
            
            int rest = value;
            
            bb.put(2, (byte)(rest & 0xFF));
            
            rest >>= 8;
            
            bb.put(1, (byte)(rest & 0xFF));
            
            rest >>= 8;
            
            bb.put(0, (byte)(rest & 0xFF));
            
            return bb;
        }
        else
        {
            ByteBuffer bb = ByteBuffer.allocate(4);
            // putInt moves the position to 4; the rewind resets it for the reader.
            bb.putInt(value);
            bb.rewind();
            return bb;
        }
    }
}
