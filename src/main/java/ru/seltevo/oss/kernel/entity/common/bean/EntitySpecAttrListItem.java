/*
 * A selectable value of a list-type spec attribute: an id and title plus the id of the parameter
 * it belongs to and a flag saying whether the value is still in use.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.entity.common.event.EntitySpecAttrListItemModifiedEvent;

/**
 * Элемент списка для атрибута {@link EntitySpecAttr}
 */
@DirectoryItem(eventClass = EntitySpecAttrListItemModifiedEvent.class)
public class EntitySpecAttrListItem extends IdTitle
{
    /**
     * Stays 0 unless a constructor or setter supplies the owning parameter.
     */
    private int parameterId = 0;
    /**
     * Defaults to true, so every constructor without the flag yields an item marked in use.
     */
    private boolean inUse = true;

    public EntitySpecAttrListItem()
    {
    }

    /**
     * Sets only the id; title stays unset and parameterId stays 0.
     */
    public EntitySpecAttrListItem(int id)
    {
        setId(id);
    }

    public EntitySpecAttrListItem(int id, int parameterId, String title)
    {
        super(id, title);
        this.parameterId = parameterId;
    }

    public EntitySpecAttrListItem(int id, int parameterId, String title, boolean inUse)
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
