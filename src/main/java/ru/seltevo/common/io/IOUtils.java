package ru.seltevo.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IOUtils
{
    /**
     * Copies in to out until the end of in, through a buffer of bufferSize bytes; neither stream is
     * closed.
     *
     * @return the number of bytes copied
     */
    public static long transfer(InputStream in, OutputStream out, int bufferSize)
        throws IOException
    {
        // bufferSize must be positive: with an empty buffer read returns 0 and never -1, so the
        // loop would not end.
        byte[] buffer = new byte[bufferSize];
        // long, so copies past 2 GB count correctly.
        long result = 0;
        int n;
        while ((n = in.read(buffer)) != -1)
        {
            out.write(buffer, 0, n);
            result += n;
        }
        return result;
    }
}
