/*
 * Mutable holder that pairs a module's numeric id, name, title and ModuleBase instance with the
 * payment methods it lists and a payment mode. Each setter returns this, so all fields can be
 * filled in one chained expression. No setter checks its argument, so any reference field may end
 * up null.
 */
package ru.seltevo.bgbilling.kernel.contract.function.server.bean;

import seltevo.billing.server.ModuleBase;

import java.util.List;

public class PaymentModule {

    private int moduleId = 0;
    private String moduleName = "";
    private String moduleTitle = "";
    /**
     * Null until setModule is called, so callers of getModule must allow for null.
     */
    private ModuleBase module = null;
    /**
     * Null, not an empty list, until setPaymentMethods is called.
     */
    private List<PaymentMethod> paymentMethods = null;
    private PaymentMode paymentMode = PaymentMode.REDIRECT;

    public int getModuleId() {
        return moduleId;
    }

    public PaymentModule setModuleId(int moduleId) {
        this.moduleId = moduleId;
        return this;
    }

    public String getModuleName() {
        return moduleName;
    }

    public PaymentModule setModuleName(String moduleName) {
        this.moduleName = moduleName;
        return this;
    }

    public String getModuleTitle() {
        return moduleTitle;
    }

    public PaymentModule setModuleTitle(String moduleTitle) {
        this.moduleTitle = moduleTitle;
        return this;
    }

    public ModuleBase getModule() {
        return module;
    }

    public PaymentModule setModule(ModuleBase module) {
        this.module = module;
        return this;
    }

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    /**
     * Stores the caller's list reference directly, so later changes to that list show through
     * getPaymentMethods.
     */
    public PaymentModule setPaymentMethods(List<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
        return this;
    }

    public PaymentMode getPaymentMode() {
        return paymentMode;
    }

    public PaymentModule setPaymentMode(PaymentMode paymentMode) {
        this.paymentMode = paymentMode;
        return this;
    }
}
