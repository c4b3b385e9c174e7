/*
 * A callback that receives one event with its listener context and reports failure by throwing
 * BGException.
 */
package ru.seltevo.bgbilling.kernel.event;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.event.common.Event;

public interface EventListener<E extends Event>
{
    public void notify(E event, final EventListenerContext context) throws BGException;
}
