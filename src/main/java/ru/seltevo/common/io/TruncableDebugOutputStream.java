/*
 * Captures at most maxLenStr leading bytes of everything written, for debug text, while counting
 * the full length written.
 */
package ru.seltevo.common.io;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

public class TruncableDebugOutputStream extends OutputStream {

    private int maxLenStr = 1500; // максимальное количество хранимой информации в результате.
    private int currentTotalLen = 0;
    private byte[] buffer;

    public TruncableDebugOutputStream(int maxLenStr) {
        this.maxLenStr = maxLenStr;
        this.buffer = new byte[maxLenStr];
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
        Objects.checkFromIndexSize(off, len, b.length);
        // Bytes past the limit are counted but dropped. With maxLenStr 4, writing 6 bytes stores 4
        // and the total becomes 6, and later writes compute a negative remainder and copy nothing.
        int bytesRemainToCopy = Math.min(maxLenStr - currentTotalLen, len);
        if (bytesRemainToCopy > 0) {
            System.arraycopy(b, off, buffer, currentTotalLen, bytesRemainToCopy);
        }
        currentTotalLen += len;
    }

    public int getTotalLength() {
        return currentTotalLen;
    }

    /**
     * Decodes only the stored prefix. A multi-byte character cut at the limit decodes to the
     * replacement character.
     */
    public String getString() {
        final int bufferRealLen = Math.min(maxLenStr, currentTotalLen);
        return new String(buffer, 0, bufferRealLen, StandardCharsets.UTF_8);
    }
}
