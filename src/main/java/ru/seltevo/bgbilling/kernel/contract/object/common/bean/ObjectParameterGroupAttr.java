/*
 * Attribute of an object parameter group, using the shared AbstractSpecAttr fields and marked as a
 * directory item tied to ObjectParameterModifiedEvent. builder() creates the attribute and binds
 * the inner Builder to it; building is inherited unchanged from AbstractSpecAttr.Builder.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

import ru.seltevo.bgbilling.kernel.contract.object.common.event.ObjectParameterModifiedEvent;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.oss.kernel.entity.common.bean.AbstractSpecAttr;

@DirectoryItem(eventClass = ObjectParameterModifiedEvent.class)
public class ObjectParameterGroupAttr extends AbstractSpecAttr {

    public static Builder builder() {
        ObjectParameterGroupAttr attr = new ObjectParameterGroupAttr();
        return attr.new Builder(attr);
    }

    public class Builder extends AbstractSpecAttr.Builder<ObjectParameterGroupAttr> {

        private Builder(ObjectParameterGroupAttr attr) {
            super(attr);
        }
    }
}
