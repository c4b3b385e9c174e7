/*
 * Reports a change of a ContractParameterGroup directory item, carrying the user id and the old
 * and new values. The public constructor fixes the module id slot at 0. @XmlSeeAlso lets JAXB bind
 * the group payload.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroup;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
@XmlSeeAlso(ContractParameterGroup.class)
public class ContractParameterGroupModifiedEvent
    extends DirectoryItemModifiedEvent<ContractParameterGroup>
{
    /**
     * Версия класса для сериализации.
     */
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ContractParameterGroupModifiedEvent.class);

    /**
     * No-arg constructor for JAXB; both ids become -1 and both values null.
     */
    protected ContractParameterGroupModifiedEvent()
    {
        super(-1, -1, null, null);
    }

    public ContractParameterGroupModifiedEvent(final int userId, final ContractParameterGroup oldValue, final ContractParameterGroup newValue)
    {
        super(0, userId, oldValue, newValue);
    }
}
