/*
 * Signals that a subscription mode directory item changed. The event carries both the old and the
 * new item through the generic directory-modification base.
 */
package ru.seltevo.oss.systems.inventory.subscription.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractGroupModifiedEvent;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.common.SerialUtils;
import ru.seltevo.oss.systems.inventory.subscription.common.bean.SubscriptionMode;

@XmlRootElement
public class SubscriptionModeModifiedEvent
    extends DirectoryItemModifiedEvent<SubscriptionMode>
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ContractGroupModifiedEvent.class);

    protected SubscriptionModeModifiedEvent()
    {
    }

    public SubscriptionModeModifiedEvent(int moduleId, int userId, SubscriptionMode oldItem, SubscriptionMode newItem)
    {
        super(moduleId, userId, oldItem, newItem);
    }
}
