/*
 * Parses an attribute whose value is a run of nested attributes. read slices the body, strips the
 * tag, and merges continuation data when that flag is set. unwrapValue then reads each nested
 * header and passes it to the child registered for that type. Unknown types are read as BinaryInfo
 * placeholders named "UNKNOWN[vendor-type]". The map is keyed by type, so a repeated type replaces
 * the earlier entry. wrapValue writes every child into one buffer, and valueToString lists the
 * children in braces.
 */
package ru.seltevo.bgbilling.kernel.network.radius.info;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttribute;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttributeInfo;
import ru.seltevo.bgbilling.kernel.network.tlv.Tlv;
import ru.seltevo.common.Utils;

/**
 * Формат tlv атрибута
 *
 */
public class TlvInfo
    extends RadiusAttributeInfo<Map<Integer, RadiusAttribute<?>>>
{
    public TlvInfo(int vendor, int code, String name, Element attr, List<RadiusAttributeInfo<?>> children)
    {
        super(vendor, code, name, 9, attr, children);
    }
    
    @Override
    public RadiusAttribute<?> read(ByteBuffer bb, RadiusAttributeHeader header)
    {
        int[] tag = new int[1];
        
        int allDataLength = header.length;

        ByteBuffer data = sliceData(bb, allDataLength);
        
        ByteBuffer dataWithoutTag = tagUnwrap(data, header);
        
        if(continuation)
        {
            // The outer buffer is passed along with the body, so readWithContinuation has access
            // to data beyond this attribute.
            dataWithoutTag = readWithContinuation(dataWithoutTag, bb);
        }
        
        Map<Integer, RadiusAttribute<?>> result = unwrapValue(dataWithoutTag);
        
        return new RadiusAttribute<Map<Integer, RadiusAttribute<?>>>(this, tag[0], dataWithoutTag, result);
    }

    @Override
    public Map<Integer, RadiusAttribute<?>> unwrapValue(ByteBuffer bb)
    {
        Map<Integer, RadiusAttribute<?>> result = new HashMap<Integer, RadiusAttribute<?>>(8);
        
        RadiusAttributeHeader header = new RadiusAttributeHeader();
        
        // The loop ends only when the buffer is consumed. Each child's read must therefore move bb
        // past its sub-attribute.
        while(bb.hasRemaining())
        {
            // One header object is reused and child reads change it (EapInfo rewrites its length),
            // so every field is reset before each entry.
            header.vendor = -1;
            header.type = 0;
            header.length = 0;
            header.tag = 0;
            
            readTypeLength(bb, header, 0, true);
            
            RadiusAttributeInfo<?> info = getChild(header.type);
            
            if(info != null)
                result.put(header.type, info.read(bb, header));
            else
            {
                String name = "UNKNOWN[" + header.vendor + "-" + header.type + "]";
                // The placeholder uses tag 0, 1-byte type and length fields, no continuation and
                // no name prefix.
                info = new BinaryInfo(header.vendor, header.type, name, 0, 1, 1, false, false, null);
                result.put(header.type, info.read(bb, header));
            }
        }
        
        // The rewind lets the buffer stored in the RadiusAttribute be read again from the start.
        bb.rewind();
        
        return result;
    }

    @Override
    public ByteBuffer wrapValue(Map<Integer, RadiusAttribute<?>> value)
    {
        // All encoded children together must fit in this fixed 4096-byte buffer.
        ByteBuffer result = ByteBuffer.allocate(4*1024);

        for(RadiusAttribute<?> ra : value.values())
        {
            ra.write(result);
        }

        // flip sets the limit to the bytes written and the position to zero, so slice returns
        // exactly those bytes. b exists only to print them to standard error.
        result.flip();
        
        ByteBuffer b = result.slice();
        
        System.err.println(Utils.bytesToString(Utils.byteBufferAsArray(b)));
        
        return result.slice();
    }
    
    @Override
    public String valueToString(Tlv<?, Map<Integer, RadiusAttribute<?>>> attribute)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("{\n    ");
        for(Map.Entry<Integer, RadiusAttribute<?>> e : attribute.getValue().entrySet())
            sb.append(e.getValue().toString(true)).append("\n    ");
        // This trims two of the four trailing spaces. An empty map therefore prints as "{", a
        // newline, two spaces and "}".
        sb.setLength(sb.length()-2);
        sb.append("}");
        return sb.toString();
    }
}
