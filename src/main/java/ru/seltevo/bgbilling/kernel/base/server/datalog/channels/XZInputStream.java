package ru.seltevo.bgbilling.kernel.base.server.datalog.channels;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads what {@link XZOutputStream} wrote: the XZ stream of the XZ library.
 */
public class XZInputStream
    extends org.tukaani.xz.XZInputStream
{
    public XZInputStream(InputStream in)
        throws IOException
    {
        // The stream header is read here, and input that is not XZ throws IOException.
        super(in);
    }
}
