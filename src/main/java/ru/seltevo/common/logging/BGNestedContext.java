/*
 * Wraps the Log4j thread context stack so that the innermost message is also stored as a map entry
 * under KEY. Calls to push and pop must be paired on the same thread.
 */
package ru.seltevo.common.logging;

import org.apache.logging.log4j.ThreadContext;

public class BGNestedContext
{
    public static final String KEY = "nestedContext";

    public static void push( final String message )
    {
        ThreadContext.push( message );
        ThreadContext.put( KEY, message );
    }

    public static String peek()
    {
        return ThreadContext.peek();
    }

    public static String pop()
    {
        String message = ThreadContext.pop();
        // After a pop, the map entry moves to the new top of the stack, or is removed once the
        // stack is empty.
        if ( ThreadContext.getDepth() == 0 )
            ThreadContext.remove( KEY );
        else
            ThreadContext.put( KEY, ThreadContext.peek() );
        return message;
    }
}
