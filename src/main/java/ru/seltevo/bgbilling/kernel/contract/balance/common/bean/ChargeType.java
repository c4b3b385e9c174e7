/*
 * A charge type directory entry that adds a payback flag to the base type fields; the annotation
 * ties the class to its modification event and service.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.bgbilling.kernel.contract.balance.common.event.ChargeTypeModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ChargeService;
import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;

@DirectoryItem(eventClass = ChargeTypeModifiedEvent.class,
        serviceClass = ChargeService.class)
public class ChargeType extends BalanceBaseType {

    /** Признак возврата */
    private boolean payback;

    public ChargeType() {
    }

    /**
     * parentId is taken as an int and boxed, so entries created through this constructor never
     * have a null parent.
     */
    public ChargeType(int id, String title, int type, boolean editable, int parentId, boolean payback) {
        super(id, title, type, editable, parentId);
        this.payback = payback;
    }

    @XmlAttribute
    public boolean isPayback() {
        return payback;
    }

    public void setPayback(boolean payback) {
        this.payback = payback;
    }

}
