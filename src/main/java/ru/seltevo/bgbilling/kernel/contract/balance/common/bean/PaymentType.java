/*
 * Payment type entry that adds no state of its own to BalanceBaseType and is tagged with
 * @DirectoryItem, linking it to PaymentTypeModifiedEvent and PaymentService.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import ru.seltevo.bgbilling.kernel.contract.balance.common.event.PaymentTypeModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.PaymentService;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;

@DirectoryItem( eventClass = PaymentTypeModifiedEvent.class, serviceClass = PaymentService.class )
public class PaymentType extends BalanceBaseType {

    public PaymentType() {
        super();
    }

    /**
     * Passes every argument unchanged to BalanceBaseType.
     */
    public PaymentType( int id, String title, int type, boolean editable, Integer parentId ) {
        super( id, title, type, editable, parentId );
    }
}
