/*
 * XML-mapped event with no data beyond its serial id; it is built through the implicit public
 * no-argument constructor.
 */
package ru.seltevo.bgbilling.kernel.event.events.system;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.SerialUtils;

/**
 * Событие для перезагрузки настроек расписания задач.
 */
@XmlRootElement
public class ScheduledTaskReloadEvent
    extends Event
{
    private static final long serialVersionUID =
        SerialUtils.generateSerialVersionUID(ScheduledTaskReloadEvent.class);

}
