/*
 * Queue event carrying a contract's new password, which JAXB writes as an XML attribute taken
 * straight from the annotated field.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.event;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;

@XmlRootElement
public class ContractPasswordChangedEvent
    extends QueueEvent
{
    private static final long serialVersionUID = -1;

    @XmlAttribute
    private final String password;

    /**
     * No-arg constructor for JAXB; the final password must be assigned, so it starts as null.
     */
    protected ContractPasswordChangedEvent()
    {
        password = null;
    }

    public ContractPasswordChangedEvent(int userId, int contractId, String password)
    {
        super(0, contractId, userId);
        this.password = password;
    }

    public String getPassword()
    {
        return password;
    }

}
