/*
 * Reports a change of a ContractParameterGroupAttr directory item with its old and new values. The
 * public constructor passes 0 where ContractParameterListItemModifiedEvent passes a module id.
 * @XmlSeeAlso lets JAXB bind the attribute payload.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
@XmlSeeAlso(ContractParameterGroupAttr.class)
public class ContractParameterGroupAttrModifiedEvent
    extends DirectoryItemModifiedEvent<ContractParameterGroupAttr>
{
    /**
     * Версия класса для сериализации.
     */
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ContractParameterGroupAttrModifiedEvent.class);

    /**
     * No-arg constructor for JAXB unmarshalling; both ids become -1 and both values null.
     */
    protected ContractParameterGroupAttrModifiedEvent()
    {
        super(-1, -1, null, null);
    }

    public ContractParameterGroupAttrModifiedEvent(final int userId, final ContractParameterGroupAttr oldValue,
            final ContractParameterGroupAttr newValue)
    {
        super(0, userId, oldValue, newValue);
    }
}
