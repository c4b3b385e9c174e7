/*
 * Holds key/value data tied to one payment, with its own id from Id and the payment's id; the info
 * map is stored and returned as given.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import java.util.Map;

import ru.seltevo.common.model.Id;

/**
 * Extra key/value data of a payment (rows of payment_info).
 */
public class PaymentInfo
    extends Id
{
    private int paymentId;

    private Map<String, String> info;

    public PaymentInfo()
    {
    }

    /**
     * Sets the id through Id and the payment id; info stays null until setInfo.
     */
    public PaymentInfo( int id, int paymentId )
    {
        super( id );
        this.paymentId = paymentId;
    }

    public int getPaymentId()
    {
        return paymentId;
    }

    public void setPaymentId( int paymentId )
    {
        this.paymentId = paymentId;
    }

    public Map<String, String> getInfo()
    {
        return info;
    }

    public void setInfo( Map<String, String> info )
    {
        this.info = info;
    }
}
