/*
 * Event that reports a change to an ObjectParameterGroupAttr parameter definition, carrying module
 * id, user id and old and new values through DirectoryItemModifiedEvent. @XmlSeeAlso adds the
 * concrete value class to the JAXB context.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
@XmlSeeAlso(ObjectParameterGroupAttr.class)
public class ObjectParameterModifiedEvent extends DirectoryItemModifiedEvent<ObjectParameterGroupAttr>
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ObjectParameterModifiedEvent.class);

    /**
     * A no-argument constructor for JAXB that sets ids to -1 and leaves both values null.
     */
    protected ObjectParameterModifiedEvent() {
        super(-1, -1, null, null);
    }

    public ObjectParameterModifiedEvent(final int moduleId,
            final int userId, final ObjectParameterGroupAttr oldValue,
            final ObjectParameterGroupAttr newValue) {
        super(moduleId, userId, oldValue, newValue);
    }
}
