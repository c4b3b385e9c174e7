/*
 * Concrete spec attribute registered as a directory item with its modification event and
 * EntityService; all its state comes from AbstractSpecAttr, and builder() returns an inner Builder
 * bound to a fresh instance.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.oss.kernel.entity.common.event.EntitySpecAttrModifiedEvent;
import ru.seltevo.oss.kernel.entity.common.service.EntityService;

@DirectoryItem(eventClass = EntitySpecAttrModifiedEvent.class, serviceClass = EntityService.class)
public class EntitySpecAttr extends AbstractSpecAttr
{
    private static final long serialVersionUID = 6770962976574884602L;

    public EntitySpecAttr(){}

    /**
     * The Builder constructor is private, so this method is the way to obtain one from outside.
     */
    public static Builder builder(){
        EntitySpecAttr attr = new EntitySpecAttr();
        return attr.new Builder(attr);
    }

    public class Builder extends AbstractSpecAttr.Builder<EntitySpecAttr>
    {
        private Builder(EntitySpecAttr attr)
        {
            super(attr);
        }
    }
}
