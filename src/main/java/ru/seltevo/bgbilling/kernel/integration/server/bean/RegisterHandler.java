/*
 * Gives handlers a default preload that turns an input stream into bytes through
 * Utils.readByBlock.
 */
package ru.seltevo.bgbilling.kernel.integration.server.bean;

import java.io.IOException;
import java.io.InputStream;

import ru.seltevo.common.Utils;

public interface RegisterHandler
{
    default byte[] preload(InputStream in)
        throws IOException
    {
        return Utils.readByBlock(in);
    }
}
