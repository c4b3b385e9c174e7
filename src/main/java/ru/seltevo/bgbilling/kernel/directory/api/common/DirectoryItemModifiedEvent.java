/*
 * Base event carrying one directory record before and after a change, raised for the whole module
 * rather than for a single contract. Subclasses fix the item type; the no-argument constructor
 * leaves both items null.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.SerialUtils;

/**
 * Базовое событие обновления записи справочника
 *
 * @param <I> Класс item справочника
 */
public abstract class DirectoryItemModifiedEvent<I> extends Event {
    /**
     * Derived by SerialUtils from the class rather than written as a fixed number.
     */
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(DirectoryItemModifiedEvent.class);

    protected final I oldItem;
    protected final I newItem;

    protected DirectoryItemModifiedEvent() {
        this.oldItem = null;
        this.newItem = null;
    }

    public DirectoryItemModifiedEvent(final int moduleId, final int userId, final I oldItem, final I newItem) {
        super(moduleId, CONTRACT_GLOBAL, userId);

        this.oldItem = oldItem;
        this.newItem = newItem;
    }

    public I getOldItem() {
        return oldItem;
    }

    public I getNewItem() {
        return newItem;
    }
}
