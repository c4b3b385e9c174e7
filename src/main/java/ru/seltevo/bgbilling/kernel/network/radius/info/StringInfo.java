/*
 * Converts text values as UTF-8. For a vendor attribute with addAvpName set, wrapValue writes
 * "name=value" using the lowercased name, and unwrapValue returns what follows the first "=". For
 * example, name "Foo-Bar" with value "x" is sent as "foo-bar=x" and read back as "x". Encoded
 * output is cut to at most 252 bytes.
 */
package ru.seltevo.bgbilling.kernel.network.radius.info;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttributeInfo;

public class StringInfo
    extends RadiusAttributeInfo<String>
{
    protected static final Charset UTF8 = Charset.forName("UTF-8");

    public StringInfo(int vendor, int code, String name, Element attr, List<RadiusAttributeInfo<?>> children)
    {
        super(vendor, code, name, 2, attr, children);
    }

    public StringInfo(int vendor, int code, String name, int tag, int paramTypeSize,
            int paramLengthSize, boolean continuation, boolean addAvpName,
            List<RadiusAttributeInfo<?>> children)
    {
        super(vendor, code, name, 1, tag, paramTypeSize, paramLengthSize,
                continuation, addAvpName, children);
    }

    @Override
    public String unwrapValue(ByteBuffer data)
    {
        // decode consumes the buffer, so the rewind is needed for any later read. An "=" at index
        // 0 is not treated as a separator, so the whole string is returned.
        String value = UTF8.decode(data).toString();
        data.rewind();
        if(vendor != -1 && addAvpName && value != null)
        {
            int pos = value.indexOf("=");
            if(pos > 0)
            {
                return value.substring(pos + 1);
            }
        }

        return value;
    }

    @Override
    public ByteBuffer wrapValue(String value)
    {
        if(vendor != -1 && addAvpName && addAvpName)
        {
            value = name.toLowerCase() + "=" + value;
        }

        ByteBuffer result = UTF8.encode(value);

        // The cut counts bytes: a 300-byte encoding keeps its first 252 bytes. slice then gives a
        // buffer of exactly that size starting at zero.
        if(result.limit() > 255-3)
            result.limit(255-3);

        return result.slice();
    }
}
