/*
 * Builds the payload of DHCP option 43 by joining the given sub-options, each written as code,
 * length and value. It then wraps that payload as an option with code 43.
 */
package ru.seltevo.bgbilling.kernel.network.dhcp;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Objects;

/**
 * Option43: sub-options packed as code, length, value.
 */
public class DhcpOption43
{
    private byte[] value;

    public DhcpOption43(List<DhcpOption> subOptions )
    {
        Objects.requireNonNull( subOptions );
        try(ByteArrayOutputStream out = new ByteArrayOutputStream())
        {
            // Example: sub-option code 1 with a 4-byte value adds the bytes 1, 4 and the four
            // value bytes, six bytes in all. Sub-options keep their list order.
            for( DhcpOption o : subOptions )
            {
                out.write( o.code );
                out.write( (byte) o.value.length );
                out.write( o.value );
            }
            value = out.toByteArray();
        }
        catch( Exception ex )
        {
            // On failure the exception is only printed and value stays null, so toDhcpOption then
            // carries a null payload.
            ex.printStackTrace();
        }
    }

    public DhcpOption toDhcpOption()
    {
        return new DhcpOption( (byte) 43, value);
    }
}
