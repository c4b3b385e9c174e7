/*
 * Parses one ASN.1 BER/DER element from a ByteBuffer at its current position. The constructor
 * reads the identifier octet, the length and then exactly that many content bytes, so the buffer
 * ends up just past the element. Reading consecutive blocks therefore only needs repeated
 * construction. toString renders OBJECT IDENTIFIER, UTF8String, PrintableString and IA5String
 * contents. Any other tag is shown as its number.
 */
package ru.seltevo.bgbilling.kernel.admin.certificate.common.bean;

import java.nio.ByteBuffer;

/**
 * Блок данных для парсинга в ANS.1 формате
 */
public class Ans1Block
{
    int blockClass;
    boolean blockSingle;
    int blockLen;
    int blockTagId;
    byte[] blockBytes;

    /**
     * For example, 0x30 gives class 0, blockSingle false and tag 16. The value 0x06 gives class 0,
     * blockSingle true and tag 6.
     */
    public Ans1Block(ByteBuffer buf) {
        int i = buf.get() & 0xFF;
        blockClass = (i & 0xC0) >> 6;
        // After masking, bit 0x20 is the constructed flag. blockSingle is true for primitive
        // encodings.
        i = i & 0x3F;
        this.blockSingle = (i & 0x20) == 0;
        blockTagId = i & 0x1F;

        this.blockLen = ans1BlockLen(buf);

        // buf.get throws BufferUnderflowException if fewer than blockLen bytes remain.
        blockBytes = new byte[blockLen];
        buf.get(blockBytes);
    }

    /**
     * Short form: a first byte below 0x80 is the length itself. Long form: the low 7 bits count
     * the big-endian length bytes that follow. For example, 0x82 0x01 0x00 gives 256.
     */
    private int ans1BlockLen(ByteBuffer buf) {
        int i = buf.get() & 0xFF;
        if ((i & 0x80) == 0) {
            return i & 0x7F;
        } else {
            int result = 0;
            int lenlen = i & 0x7F;
            for (; lenlen > 0; lenlen--) {
                result = (result << 8) | (buf.get() & 0xFF);
            }
            return result;
        }
    }

    @Override
    public String toString() {
        try {
            if (blockTagId == 6) {
                // OBJECT IDENTIFIER: decode base-128 sub-identifiers into dotted form
                String res = null;
                int i = 0;
                while (i < blockBytes.length) {
                    int id = 0;
                    int oiddec = 0;
                    do {
                        id = blockBytes[i++] & 0xFF;
                        oiddec = (oiddec << 7) | (id & 0x7F);
                    } while ((id & 0x80) > 0);

                    // The first sub-identifier packs the first two arcs. For example, content 2A
                    // 86 48 gives 42, which becomes "1.2". Then 0x86 0x48 gives (6<<7)|0x48 = 840,
                    // so the result is "1.2.840".
                    if (res == null) {
                        if (oiddec < 40)
                            res = "0." + oiddec;
                        else if (oiddec < 80)
                            res = "1." + (oiddec - 40);
                        else
                            res = "2." + (oiddec - 80);
                    } else {
                        res += "." + oiddec;
                    }
                }
                // The dotted string is looked up in OidMap.oidMap and returned unchanged when it
                // has no entry.
                return OidMap.oidMap.getOrDefault(res, res);
            } else if (blockTagId == 12) {
                return new String(blockBytes, "UTF-8");
            } else if (blockTagId == 19) {
                return new String(blockBytes, "Latin1");
            } else if (blockTagId == 22) {
                return new String(blockBytes, "ASCII");
            }
        } catch (Exception ere) {
            // Decoding errors, such as truncated OID bytes, are returned as the exception message
            // rather than thrown.
            return ere.getMessage();
        }
        return String.valueOf(blockTagId);
    }

    public int getBlockClass()
    {
        return blockClass;
    }

    public boolean isBlockSingle()
    {
        return blockSingle;
    }

    public int getBlockLen()
    {
        return blockLen;
    }

    public int getBlockTagId()
    {
        return blockTagId;
    }

    public byte[] getBlockBytes()
    {
        return blockBytes;
    }
}
