/*
 * Queue event that carries a BGFutureTask; it is tied to no module, contract or user and passes 0
 * for all three.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.bgbilling.kernel.task.common.bean.BGFutureTask;

/**
 * Событие об постановке задачи на выполнение.
 */
@XmlRootElement
public class BGFutureTaskEvent
    extends QueueEvent
{
    private BGFutureTask futureTask = null;
    
    /**
     * The public no-arg constructor leaves futureTask null, so getFutureTask returns null for such
     * instances.
     */
    public BGFutureTaskEvent()
    {
        super();
    }
    
    public BGFutureTaskEvent( BGFutureTask futureTask )
    {
        super( 0, 0, 0 );
        this.futureTask = futureTask;
    }
    
    public BGFutureTask getFutureTask()
    {
        return futureTask;
    }
}
