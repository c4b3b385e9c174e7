package ru.seltevo.common.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Print stream whose target depends on the thread: between startCapture and stopCapture the
 * calling thread writes to its own stream, other threads keep writing to the default one.
 */
public class ThreadedPrintStream
    extends PrintStream
{
    private final Router router;

    public ThreadedPrintStream(PrintStream defaultStream)
    {
        this(new Router(defaultStream));
    }

    private ThreadedPrintStream(Router router)
    {
        // Autoflush is on; the Router holds no bytes of its own.
        super(router, true);
        this.router = router;
    }

    /**
     * Sends what the calling thread writes to target (null target: to the default stream).
     */
    public void startCapture(PrintStream target)
    {
        // flush reaches only the current target, so it runs before the switch to push out what was
        // written so far.
        flush();
        router.capture.set(target);
    }

    public void stopCapture()
    {
        flush();
        // Removing the entry returns the thread to the default stream and keeps no target on
        // pooled threads.
        router.capture.remove();
    }

    private static final class Router
        extends OutputStream
    {
        private final PrintStream defaultStream;
        /**
         * A plain ThreadLocal: threads started during a capture are not captured.
         */
        private final ThreadLocal<PrintStream> capture = new ThreadLocal<>();

        Router(PrintStream defaultStream)
        {
            this.defaultStream = defaultStream;
        }

        private PrintStream target()
        {
            PrintStream result = capture.get();
            return result != null ? result : defaultStream;
        }

        @Override
        public void write(int b)
        {
            target().write(b);
        }

        @Override
        public void write(byte[] b, int off, int len)
        {
            target().write(b, off, len);
        }

        @Override
        public void flush()
            throws IOException
        {
            target().flush();
        }
    }
}
