/*
 * Event announcing that a whole directory changed in one module. It names only the record class,
 * not a record, is not tied to a contract, and can be bound as an XML root element.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.model.IdTitle;

/**
 * Событие об изменении справочника
 */
@XmlRootElement
public final class DirectoryModifiedEvent extends Event {
    public final Class<? extends IdTitle> directoryClass;

    /**
     * Leaves directoryClass null. XML binding needs a no-argument constructor.
     */
    protected DirectoryModifiedEvent() {
        this.directoryClass = null;
    }

    public DirectoryModifiedEvent(int mid, Class<? extends IdTitle> directoryClass, int userId) {
        super(mid, Event.CONTRACT_GLOBAL, userId);
        this.directoryClass = directoryClass;
    }

    public Class<? extends IdTitle> getDirectoryClass() {
        return directoryClass;
    }
}
