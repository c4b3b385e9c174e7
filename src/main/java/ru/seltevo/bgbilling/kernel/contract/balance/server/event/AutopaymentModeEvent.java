/*
 * Carries a change of a contract's autopayment mode for one payment module as a local event. The
 * contract id goes to the superclass, while the module id and the mode are kept here. Both setters
 * return the event itself, so calls can be chained.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.AutopaymentMode;
import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;

@XmlRootElement
public class AutopaymentModeEvent extends LocalEvent {

    private int paymentModuleId;
    private AutopaymentMode autopaymentMode;

    /**
     * No-argument form for XML binding: it passes -1 as the contract id and leaves the module id
     * at 0 and the mode null until set.
     */
    protected AutopaymentModeEvent() {
        super(0, -1, 0);
    }

    public AutopaymentModeEvent(final int contractId, int paymentModuleId, AutopaymentMode autopaymentMode) {
        super(0, contractId, 0);
        this.paymentModuleId = paymentModuleId;
        this.autopaymentMode = autopaymentMode;
    }

    public int getPaymentModuleId() {
        return paymentModuleId;
    }

    public AutopaymentModeEvent setPaymentModuleId(int paymentModuleId) {
        this.paymentModuleId = paymentModuleId;
        return this;
    }

    /**
     * Returns the stored mode object, not a boolean, and gives null if no mode was set.
     */
    public AutopaymentMode isAutopaymentMode() {
        return autopaymentMode;
    }

    public AutopaymentModeEvent setAutopaymentMode(AutopaymentMode autopaymentMode) {
        this.autopaymentMode = autopaymentMode;
        return this;
    }

}
