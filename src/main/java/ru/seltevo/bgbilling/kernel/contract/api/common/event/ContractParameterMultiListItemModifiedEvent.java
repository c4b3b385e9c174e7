/*
 * Reports a change of a ContractParameterMultiListItem directory item, with the module id, user id
 * and old and new items all supplied by the caller. @XmlSeeAlso lets JAXB bind the multi-list item
 * payload, and SerialUtils computes the serialVersionUID from the class.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterMultiListItem;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
@XmlSeeAlso(ContractParameterMultiListItem.class)
public class ContractParameterMultiListItemModifiedEvent
                extends DirectoryItemModifiedEvent<ContractParameterMultiListItem>
{
    /**
     * Версия класса для сериализации.
     */
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ContractParameterMultiListItemModifiedEvent.class);

    /**
     * No-arg constructor for JAXB unmarshalling; both ids become -1 and both items null.
     */
    protected ContractParameterMultiListItemModifiedEvent()
    {
        super(-1, -1, null, null);
    }

    public ContractParameterMultiListItemModifiedEvent(final int moduleId, final int userId, final ContractParameterMultiListItem oldValue,
                    final ContractParameterMultiListItem newValue)
    {
        super(moduleId, userId, oldValue, newValue);
    }
}
