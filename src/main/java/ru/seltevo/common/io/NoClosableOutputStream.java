/*
 * Wraps a stream so that close only flushes, ignores a flush IOException, and leaves the wrapped
 * stream open.
 */
package ru.seltevo.common.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class NoClosableOutputStream extends FilterOutputStream {

    public NoClosableOutputStream(final OutputStream out) {
        super(out);
    }

    @Override
    public void close() throws IOException {
        try {
            flush();
        } catch (final IOException e) {
        }
    }
}
