/*
 * Mutable holder that pairs a module with its list of payment methods and a payment mode. Each
 * setter returns the same instance, so a value can be built in one chained expression.
 */
package ru.seltevo.bgbilling.kernel.contract.basic.server.bean;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.function.server.bean.PaymentMethod;
import ru.seltevo.bgbilling.kernel.contract.function.server.bean.PaymentMode;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;

public class ModulePaymentMethods
{
    /**
     * The module and the method list start null until set; the list getter hands back the stored
     * reference as is.
     */
    private BGModule bgModule = null;
    private List<PaymentMethod> paymentMethods = null;
    /**
     * Defaults to REDIRECT when setPaymentMode is never called.
     */
    private PaymentMode paymentMode = PaymentMode.REDIRECT;

    public BGModule getBgModule()
    {
        return bgModule;
    }

    public ModulePaymentMethods setBgModule(BGModule bgModule)
    {
        this.bgModule = bgModule;
        return this;
    }

    public List<PaymentMethod> getPaymentMethods()
    {
        return paymentMethods;
    }

    public ModulePaymentMethods setPaymentMethods(List<PaymentMethod> paymentMethods)
    {
        this.paymentMethods = paymentMethods;
        return this;
    }

    public PaymentMode getPaymentMode()
    {
        return paymentMode;
    }

    public ModulePaymentMethods setPaymentMode(PaymentMode paymentMode)
    {
        this.paymentMode = paymentMode;
        return this;
    }
}
