/*
 * Carries the before and after states of a ChargeType directory item, with module and user ids, as
 * an XML-bindable event; it adds no logic beyond passing its arguments to
 * DirectoryItemModifiedEvent.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;

/**
 * XmlSeeAlso registers ChargeType with the JAXB context, since the erased generic payload type
 * would otherwise be unknown to the binder.
 */
@XmlRootElement
@XmlSeeAlso(ChargeType.class)
public class ChargeTypeModifiedEvent extends DirectoryItemModifiedEvent<ChargeType>
{
    /**
     * JAXB needs this no-argument constructor to create the event when unmarshalling.
     */
    public ChargeTypeModifiedEvent()
    {
        super();
    }

    public ChargeTypeModifiedEvent( int moduleId, int userId, ChargeType previous, ChargeType next )
    {
        super( moduleId, userId, previous, next );
    }
}
