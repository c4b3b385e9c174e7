/*
 * Tests how Async uses threads and when it completes. A supplier runs off the test thread, and a
 * follow-up step runs only after the loading step has finished. A Swing step sees the event
 * dispatch thread, failures come out of get, and an uncompleted instance blocks get until another
 * thread calls complete. Each check reads the result through get, so it always looks at a finished
 * chain.
 */
package ru.seltevo.common.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.common.BGException;

public class AsyncTest
{
    @Test
    public void workRunsOffTheCallingThreadStepsAfterItAndSwingStepOnTheEventThread() throws Exception
    {
        // get blocks until the supplier returns, and the supplier returns the thread it ran on,
        // which must not be the test thread.
        assertNotEquals(Thread.currentThread(), Async.of(Thread::currentThread).get());

        // loader then init, as the permission kit editor waits on both
        List<String> order = Collections.synchronizedList(new ArrayList<>());
        // The sleep gives "init" time to overtake "load" if thenAccept did not wait for the first
        // step. The list is synchronized because worker threads write to it.
        Async<Void> loader = Async.of(() -> {
            Thread.sleep(50);
            order.add("load");
        }).thenAccept(v -> order.add("init"));
        loader.get();
        assertEquals(List.of("load", "init"), order);

        boolean[] onEdt = new boolean[1];
        // A lambda can only capture effectively final locals, so the result goes into an array
        // slot. onEdt[0] is true only if the step ran on the event dispatch thread with the value
        // 5, and get has waited for that step.
        Async.of(() -> 5).thenSwing(v -> onEdt[0] = SwingUtilities.isEventDispatchThread() && v == 5).get();
        assertTrue(onEdt[0]);
    }

    @Test
    public void failureIsRethrownByGet()
    {
        IllegalStateException error = new IllegalStateException("x");
        // An unchecked exception comes back from get as the very same object. A BGException
        // instead comes back as the cause of a RuntimeException.
        assertSame(error, assertThrows(IllegalStateException.class, () -> Async.of(() -> {
            throw error;
        }).get()));
        RuntimeException wrapped = assertThrows(RuntimeException.class, () -> Async.of(() -> {
            throw new BGException("y");
        }).get());
        assertInstanceOf(BGException.class, wrapped.getCause());
    }

    @Test
    public void uncompletedWaitsForComplete() throws Exception
    {
        Async<String> popup = Async.uncompleted();
        // get on the test thread blocks until the started thread calls complete.
        new Thread(() -> popup.complete("popup")).start();
        assertEquals("popup", popup.get());
    }
}
