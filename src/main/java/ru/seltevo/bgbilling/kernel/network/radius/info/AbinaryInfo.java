/*
 * Converts an attribute value between a string form and its bytes. wrapValue passes the string to
 * encode, and unwrapValue copies the buffer and passes it to decode. A string that starts with a
 * backslash carries a one-byte prefix as a numeric literal in characters 1 to 3. For example,
 * "\0x7hi" becomes byte 7 followed by the UTF-8 bytes of "hi". For a vendor attribute with
 * addAvpName set, encode puts the lowercased name and "=" in front of the text, and decode drops
 * everything up to the first "=".
 */
package ru.seltevo.bgbilling.kernel.network.radius.info;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttributeInfo;

public class AbinaryInfo
    extends RadiusAttributeInfo<String>
{
    public AbinaryInfo(int vendor, int code, String name, Element attr, List<RadiusAttributeInfo<?>> children)
    {
        super(vendor, code, name, 11, attr, children);
    }
    
    private byte[] encode(String data)
    {
        int len = data.length();
        
        if(len > 0 && data.charAt(0) == '\\')
        {
            // Byte.decode takes exactly the three characters after the backslash: "0x7" gives 7. A
            // string shorter than 4 characters throws StringIndexOutOfBoundsException, and a
            // literal outside -128..127 throws NumberFormatException.
            byte prefix = Byte.decode(data.substring(1, 4));
            
            byte[] encoded;
            
            if(vendor != -1 && addAvpName)
            {
                encoded = (name.toLowerCase() + "=" + data.substring(4)).getBytes(StandardCharsets.UTF_8);
            }
            else
            {
                encoded = data.substring(4).getBytes(StandardCharsets.UTF_8);                
            }
            
            // One extra byte holds the prefix, which goes at index 0; the encoded text follows
            // from index 1.
            byte[] result = new byte[encoded.length+1];
            
            result[0] = prefix;

            System.arraycopy(encoded, 0, result, 1, encoded.length);
            
            return result;
        }
        else
            return data.getBytes(StandardCharsets.UTF_8);
    }
    
    private String decode(byte[] data)
    {
        // An empty buffer yields an empty string and never reaches the prefix read.
        if(data.length == 0)
            return "";
        
        byte prefix = data[0];
        
        byte[] encoded = new byte[data.length-1];
        
        System.arraycopy(data, 1, encoded, 0, encoded.length);
        
        String decoded = new String(encoded, StandardCharsets.UTF_8);
        
        int pos;
        // Byte 7 with "foo=hi" and addAvpName set gives "\0x7hi". An "=" at index 0 is not treated
        // as a name separator, so the whole text is kept.
        if(vendor != -1 && addAvpName && decoded != null && (pos = decoded.indexOf("=")) > 0)
        {
            return "\\0x" + Integer.toHexString(prefix) + decoded.substring(pos+1);
        }
        else
            return "\\0x" + Integer.toHexString(prefix) + decoded;
    }

    @Override
    public String unwrapValue(ByteBuffer data)
    {
        // Copies limit() bytes from the current position, then rewinds so the same buffer can be
        // read again.
        byte[] encoded = new byte[data.limit()];
        
        data.get(encoded);

        data.rewind();
        
        return decode(encoded);
    }

    @Override
    public ByteBuffer wrapValue(String value)
    {
        return ByteBuffer.wrap(encode(value));
    }
}
