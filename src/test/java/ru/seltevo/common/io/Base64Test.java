package ru.seltevo.common.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

public class Base64Test
{
    @Test
    public void roundTrips()
    {
        // a message header as the server sends it and the client reads it
        String header = Base64.encode("Ошибка: договор не найден", "UTF-8");
        assertEquals("Ошибка: договор не найден", Base64.decode(header, "UTF-8"));
        assertEquals("dXNlcjpwYXNz", Base64.encode("user:pass"));
        byte[] data = { 0, -1, 127, -128, 10 };
        assertArrayEquals(data, Base64.decode(Base64.encode(data)));
        assertEquals("AP9/gAo=", new String(Base64.encode(data), StandardCharsets.US_ASCII));
    }

    @Test
    public void invalidTextIsRejected()
    {
        assertThrows(IllegalArgumentException.class, () -> Base64.decode("не base64", "UTF-8"));
    }
}
