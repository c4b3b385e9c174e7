/*
 * Checks that ThreadedPrintStream picks its target by thread. After startCapture, the calling
 * thread writes to its own stream while other threads keep the default, and after stopCapture the
 * caller is back on the default.
 */
package ru.seltevo.common.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

public class ThreadedPrintStreamTest
{
    @Test
    public void captureIsPerThread() throws Exception
    {
        // script output: the evaluating thread writes to its own stream, others to the default
        ByteArrayOutputStream def = new ByteArrayOutputStream();
        ByteArrayOutputStream mine = new ByteArrayOutputStream();
        ThreadedPrintStream out = new ThreadedPrintStream(new PrintStream(def, true));
        out.startCapture(new PrintStream(mine, true));
        out.print("script");
        // The join comes before stopCapture so that the other thread writes while capture is still
        // on. It must still land in the default stream.
        Thread other = new Thread(() -> out.print("other"));
        other.start();
        other.join();
        out.stopCapture();
        out.print("after");
        assertEquals("script", mine.toString());
        assertEquals("otherafter", def.toString());
    }
}
