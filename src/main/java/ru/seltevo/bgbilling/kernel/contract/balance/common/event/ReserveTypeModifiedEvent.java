/*
 * Carries the old and new states of a ReserveType directory item, with module and user ids, as an
 * XML-bindable event; it adds no logic beyond passing its arguments to DirectoryItemModifiedEvent.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ReserveType;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;

/**
 * XmlSeeAlso registers ReserveType with the JAXB context, since the erased generic payload type
 * would otherwise be unknown to the binder.
 */
@XmlRootElement
@XmlSeeAlso(ReserveType.class)
public class ReserveTypeModifiedEvent extends DirectoryItemModifiedEvent<ReserveType>
{
    /**
     * JAXB needs this no-argument constructor to create the event when unmarshalling.
     */
    public ReserveTypeModifiedEvent()
    {
        super();
    }

    public ReserveTypeModifiedEvent( int moduleId, int userId, ReserveType oldValue, ReserveType newValue )
    {
        super( moduleId, userId, oldValue, newValue );
    }
}
