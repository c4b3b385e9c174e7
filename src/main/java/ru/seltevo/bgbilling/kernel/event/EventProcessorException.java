/*
 * Exception type for the event processor; each of its four constructors hands the message and
 * cause unchanged to BGException.
 */
package ru.seltevo.bgbilling.kernel.event;

import ru.seltevo.bgbilling.common.BGException;

public class EventProcessorException
    extends BGException
{

    public EventProcessorException()
    {
        super();
    }

    public EventProcessorException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public EventProcessorException(String message)
    {
        super(message);
    }

    public EventProcessorException(Throwable cause)
    {
        super(cause);
    }

}
