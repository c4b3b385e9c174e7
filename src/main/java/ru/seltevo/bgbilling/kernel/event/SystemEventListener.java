package ru.seltevo.bgbilling.kernel.event;

import ru.seltevo.bgbilling.kernel.event.common.Event;

/**
 * Прослушиватель системных событий.
 */
public interface SystemEventListener<E extends Event>
    extends EventListener<E>
{
}
