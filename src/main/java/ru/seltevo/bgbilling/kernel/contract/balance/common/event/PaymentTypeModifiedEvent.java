/*
 * Carries the before and after states of a PaymentType directory item, with module and user ids,
 * as an XML-bindable event; it adds no logic beyond passing its arguments to
 * DirectoryItemModifiedEvent.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;

/**
 * XmlSeeAlso registers PaymentType with the JAXB context, since the erased generic payload type
 * would otherwise be unknown to the binder.
 */
@XmlRootElement
@XmlSeeAlso(PaymentType.class)
public class PaymentTypeModifiedEvent extends DirectoryItemModifiedEvent<PaymentType>
{
    /**
     * JAXB needs this no-argument constructor to create the event when unmarshalling.
     */
    public PaymentTypeModifiedEvent()
    {
        super();
    }

    public PaymentTypeModifiedEvent( int moduleId, int userId, PaymentType previous, PaymentType next )
    {
        super( moduleId, userId, previous, next );
    }
}
