/*
 * Local event sent while a payment changes. A listener can put an error text into it through
 * setError. The error starts as null, which the caller can read as no listener objecting.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.event.ErrorReturnableEvent;
import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;

/**
 * Событие изменения поступления, в которое слушатель может вернуть ошибку.
 */
@Deprecated
@XmlRootElement
public class PaymentChangingEvent extends LocalEvent implements ErrorReturnableEvent   {
	
	private Payment payment;
    private String error;
	
	public PaymentChangingEvent(int userId, Payment payment) {
		// Reads the contract id from the payment, so a null payment throws NullPointerException.
		super( 0, payment.getContractId(), userId );
		this.payment = payment;
	}
	
	public Payment getPayment() {
		return payment;
	}

    @Override
    public String getError() {
        return error;
    }
    /**
     * Each call replaces any error set earlier, so only the last listener's text remains.
     */
    @Override
    public void setError( String error ) {
        this.error = error;
    }
}
