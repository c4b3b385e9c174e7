/*
 * Wraps a servlet input stream so that no more than totalExpected bytes can be read through it;
 * once that many have been counted, every read returns -1 without touching the wrapped stream.
 */
package ru.seltevo.bgbilling.kernel.base.server.multipart;

import jakarta.servlet.ReadListener;
import jakarta.servlet.ServletInputStream;

import java.io.IOException;

public class LimitedServletInputStream
    extends ServletInputStream
{
    private ServletInputStream servletInputStream;
    private int totalExpected;
    /**
     * Only bytes actually returned are counted, so a short or end-of-stream read from the wrapped
     * stream does not use up the limit.
     */
    private int totalRead = 0;

    public LimitedServletInputStream( ServletInputStream servletInputStream, int totalExpected )
    {
        this.servletInputStream = servletInputStream;
        this.totalExpected = totalExpected;
    }

    @Override
    public int read()
        throws IOException
    {
        int result = -1;
        if( totalRead < totalExpected )
        {
            result = servletInputStream.read();
            if( result >= 0 )
                totalRead++;
        }
        return result;
    }

    @Override
    public int read( byte[] b, int off, int len )
        throws IOException
    {
        int result = -1;
        // The request is clamped to what remains; with 10 bytes left and len 4096, at most 10
        // bytes are read.
        int left = totalExpected - totalRead;
        if( left > 0 )
        {
            result = servletInputStream.read( b, off, Math.min( left, len ) );
            if( result > 0 )
                totalRead += result;
        }
        return result;
    }

    @Override
    public int readLine( byte[] b, int off, int len )
        throws IOException
    {
        int result = -1;
        int left = totalExpected - totalRead;
        if( left > 0 )
        {
            // The same clamp applies here, so a line that crosses the limit comes back cut short
            // at the limit.
            result = servletInputStream.readLine( b, off, Math.min( left, len ) );
            if( result > 0 )
                totalRead += result;
        }
        return result;
    }

    @Override
    public boolean isFinished()
    {
        return false;
    }

    @Override
    public boolean isReady()
    {
        return false;
    }

    @Override
    public void setReadListener( ReadListener readListener )
    {
    }
}
