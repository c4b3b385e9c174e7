/*
 * Callback for handling NetFlow v9 data in a buffer, given its length, a time and the template
 * that describes its layout.
 */
package ru.seltevo.bgbilling.kernel.network.flow;

import java.nio.ByteBuffer;

public interface Netflow9Processor
{
    void process( ByteBuffer data, int len, long time, NetFlow9Template template )
        throws Exception;
}
