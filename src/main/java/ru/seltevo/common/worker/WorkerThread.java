/*
 * Runs a thread's target inside a per-thread context. It pushes an optional nested logging label,
 * then initializes and installs the context, runs the target and commits on success. It then
 * restores the previous context and tears everything down in reverse order.
 */
package ru.seltevo.common.worker;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.common.logging.BGNestedContext;

public class WorkerThread<C extends ThreadContext> extends Thread {
    protected final C context;
    private final String nestedContext;

    private final static Logger logger = LogManager.getLogger();

    public WorkerThread(ThreadGroup group, Runnable target, String name, long stackSize, String nestedContext,
            C context) {
        super(group, target, name, stackSize);
        this.context = context;
        this.nestedContext = nestedContext;
    }

    @Override
    public void run() {
        if (nestedContext != null) BGNestedContext.push(nestedContext);
        if (context != null) context.init();
        // The context already set for this thread is saved so the finally block can put it back;
        // context itself may be null and is installed as is.
        ThreadContext parentContext = ThreadContext.get();
        ThreadContext.set(context);
        try {
            super.run();
            // Commit is reached only when the target returned normally; any Throwable skips it and
            // is logged instead of rethrown, so the thread still ends normally.
            if (context instanceof Commitable) ((Commitable) context).commit();
        } catch (Throwable t) {
            logger.error(t.getMessage(), t);
        } finally {
            ThreadContext.set(parentContext);
            if (context instanceof Recyclable) {
                ((Recyclable) context).recycle();
            }
            if (context != null) context.destroy();
            if (nestedContext != null) BGNestedContext.pop();
        }
    }
}
