package ru.seltevo.common.io;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Standard Base64 (RFC 4648, no line breaks) over java.util.Base64, with text helpers for header
 * values. Decoding rejects invalid input with IllegalArgumentException.
 */
public class Base64
{
    public static byte[] encode(byte[] data)
    {
        return java.util.Base64.getEncoder().encode(data);
    }

    public static byte[] decode(byte[] data)
    {
        return java.util.Base64.getDecoder().decode(data);
    }

    /**
     * Encodes the text in UTF-8.
     */
    public static String encode(String text)
    {
        return encode(text, StandardCharsets.UTF_8.name());
    }

    public static String encode(String text, String charset)
    {
        // An unknown charset name throws a subclass of IllegalArgumentException, the same family
        // as invalid Base64 input.
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(Charset.forName(charset)));
    }

    public static String decode(String text, String charset)
    {
        // Invalid Base64 fails before any charset decoding.
        return new String(java.util.Base64.getDecoder().decode(text), Charset.forName(charset));
    }
}
