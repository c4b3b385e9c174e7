/*
 * Reports a change of a ContractGroup directory item, carrying the module id, the user id and the
 * old and new values. @XmlSeeAlso lets JAXB bind the ContractGroup payload.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractGroup;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
@XmlSeeAlso(ContractGroup.class)
public class ContractGroupModifiedEvent
    extends DirectoryItemModifiedEvent<ContractGroup>
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ContractGroupModifiedEvent.class);

    /**
     * No-arg constructor for JAXB; sets the module and user ids to -1 and both values to null.
     */
    protected ContractGroupModifiedEvent()
    {
        super(-1, -1, null, null);
    }

    public ContractGroupModifiedEvent(final int moduleId, final int userId, final ContractGroup oldValue, final ContractGroup newValue)
    {
        super(moduleId, userId, oldValue, newValue);
    }
}
