/*
 * Concrete AbstractPaymentTypes subclass parameterized by itself, optionally seeded from a
 * BalanceBaseType.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

public class PaymentTypeItem extends AbstractPaymentTypes<PaymentTypeItem> {
    public PaymentTypeItem() {
    }

    public PaymentTypeItem( BalanceBaseType payment ) {
        super( payment );
    }
}
