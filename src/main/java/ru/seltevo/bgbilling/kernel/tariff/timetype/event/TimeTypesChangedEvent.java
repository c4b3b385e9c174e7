/*
 * An event with no fields that signals a change of time types, bound to XML as a JAXB root
 * element.
 */
package ru.seltevo.bgbilling.kernel.tariff.timetype.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;

/**
 * Событие изменения типов времени.
 */
@XmlRootElement
public class TimeTypesChangedEvent extends Event
{
    public TimeTypesChangedEvent()
    {}
}
