/*
 * Turns a push-style producer into an InputStream. The subclass implements next(), which writes
 * bytes into the protected output, an internal growable buffer. Reads drain that buffer, and once
 * it is empty tryNext resets it and calls next() until enough data is buffered or the producer
 * closes output. After output is closed, reads return -1 once the remaining bytes are drained.
 */
package ru.seltevo.common.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FillInputStream extends InputStream {

    final class Buffer extends ByteArrayOutputStream {

        private int bufferPosition = 0;

        public Buffer() {
            super(256);
        }

        public int bufferSize() {
            return buf.length;
        }

        /**
         * When drained, this refills through tryNext and retries. It returns -1 only after output
         * has been closed and nothing is left.
         */
        public int read() throws IOException {
            if (bufferPosition < count) {
                return buf[bufferPosition++] & 0xFF;
            }
            if (tryNext()) {
                return read();
            } else {
                return -1;
            }
        }

        public int read(final byte[] b, final int off, final int len) throws IOException {
            final int num = Math.min(count - bufferPosition, len);
            // A len of zero returns 0 without refilling, as InputStream requires.
            if (num > 0 || len == 0) {
                System.arraycopy(buf, bufferPosition, b, off, num);
                bufferPosition += num;
                return num;
            }
            if (tryNext()) {
                return read(b, off, len);
            } else {
                return -1;
            }
        }

        @Override
        public synchronized void reset() {
            super.reset();
            bufferPosition = 0;
        }

        @Override
        public void close() throws IOException {
            // Closing the write side only sets the outer flag that ends refilling. Buffered bytes
            // stay readable.
            closed = true;
        }

        @Override
        public synchronized void write(final byte[] b, final int off, final int len) {
            super.write(b, off, len);
        }

    }

    private final Buffer buffer = new Buffer();

    private boolean closed = false;

    protected final OutputStream output = buffer;

    @Override
    public int read() throws IOException {
        return buffer.read();
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        return buffer.read(b, off, len);
    }

    /**
     * reset keeps the grown backing array, so the target is half its current size. A 256-byte
     * array asks for 128 bytes, and a 4096-byte one for 2048, but never more than 8 KiB. next()
     * must either write or close output, or this loop keeps calling it.
     */
    private boolean tryNext() {
        if (closed) {
            return false;
        }
        buffer.reset();
        final int minSize = buffer.bufferSize() / 2;
        while ((buffer.size() < minSize) && !closed && (buffer.size() < 8 * 1024)) {
            next();
        }
        return true;
    }

    public abstract void next();

}
