/*
 * Signals that a subscription type directory item changed. The event carries the old and new item
 * through the generic directory-modification base.
 */
package ru.seltevo.oss.systems.inventory.subscription.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractGroupModifiedEvent;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.common.SerialUtils;
import ru.seltevo.oss.systems.inventory.subscription.common.bean.SubscriptionType;

@XmlRootElement
public class SubscriptionTypeModifiedEvent
    extends DirectoryItemModifiedEvent<SubscriptionType>
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ContractGroupModifiedEvent.class);

    protected SubscriptionTypeModifiedEvent()
    {
    }

    public SubscriptionTypeModifiedEvent(int moduleId, int userId, SubscriptionType oldItem, SubscriptionType newItem)
    {
        super(moduleId, userId, oldItem, newItem);
    }
}
