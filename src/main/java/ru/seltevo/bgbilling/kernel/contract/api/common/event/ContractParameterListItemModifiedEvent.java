/*
 * Reports a change of a ContractParameterListItem directory item, with the module id, user id and
 * old and new items all supplied by the caller. @XmlSeeAlso lets JAXB bind the list item payload,
 * and SerialUtils computes the serialVersionUID from the class.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterListItem;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
@XmlSeeAlso(ContractParameterListItem.class)
public class ContractParameterListItemModifiedEvent
        extends DirectoryItemModifiedEvent<ContractParameterListItem>
{
    /**
     * Версия класса для сериализации.
     */
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ContractParameterListItemModifiedEvent.class);

    /**
     * No-arg constructor for JAXB; both ids become -1 and both items null.
     */
    protected ContractParameterListItemModifiedEvent()
    {
        super(-1, -1, null, null);
    }

    public ContractParameterListItemModifiedEvent(final int moduleId, final int userId, final ContractParameterListItem oldValue,
            final ContractParameterListItem newValue)
    {
        super(moduleId, userId, oldValue, newValue);
    }
}
