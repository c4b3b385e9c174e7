/*
 * Event that reports a change to a ContractObjectType, carrying module id, user id and the old and
 * new values through DirectoryItemModifiedEvent. @XmlSeeAlso makes JAXB know the concrete class
 * behind the generic values.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObjectType;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
@XmlSeeAlso(ContractObjectType.class)
public class ContractObjectTypeModifiedEvent extends DirectoryItemModifiedEvent<ContractObjectType>
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ContractObjectTypeModifiedEvent.class);

    /**
     * JAXB needs a no-argument constructor; it fills both ids with -1 and both values with null.
     */
    protected ContractObjectTypeModifiedEvent() {
        super(-1, -1, null, null);
    }

    public ContractObjectTypeModifiedEvent(final int moduleId,
            final int userId, final ContractObjectType oldValue,
            final ContractObjectType newValue) {
        super(moduleId, userId, oldValue, newValue);
    }
}
