/*
 * A value of a multi-select spec attribute, shaped like the single-list item: an id and title, the
 * owning parameter id and an in-use flag.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.entity.common.event.EntitySpecAttrMultiListItemModifiedEvent;

/**
 * Элемент множественного списка для атрибута {@link EntitySpecAttr}
 */
@DirectoryItem(eventClass = EntitySpecAttrMultiListItemModifiedEvent.class)
public class EntitySpecAttrMultiListItem extends IdTitle
{
    /**
     * Remains 0 unless a constructor or setParameterId sets the owning parameter.
     */
    private int parameterId = 0;
    /**
     * Defaults to true; the three-argument constructor leaves the item in use.
     */
    private boolean inUse = true;

    public EntitySpecAttrMultiListItem()
    {
    }

    public EntitySpecAttrMultiListItem(int id, int parameterId, String title)
    {
        super(id, title);
        this.parameterId = parameterId;
    }

    public EntitySpecAttrMultiListItem(int id, int parameterId, String title, boolean inUse)
    {
        super(id, title);
        this.parameterId = parameterId;
        this.inUse = inUse;
    }

    public void setParameterId(int parameterId)
    {
        this.parameterId = parameterId;
    }

    public int getParameterId()
    {
        return parameterId;
    }

    public boolean isInUse() {
        return inUse;
    }

    public void setInUse(boolean inUse) {
        this.inUse = inUse;
    }
}
