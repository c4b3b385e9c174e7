/*
 * Queue event announcing that a payment was deleted. It keeps the whole payment, and the payment's
 * contract id and the acting user go to the superclass.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class PaymentDeletedEvent extends QueueEvent {
    
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( PaymentDeletedEvent.class );
	
	private Payment payment;
	
	/**
	 * For XML binding; the payment stays null.
	 */
	protected PaymentDeletedEvent() {
	}
	
	public PaymentDeletedEvent( int userId, Payment payment ) {
		super( 0, payment.getContractId(), userId );
		this.payment = payment;
	}
	
	@Deprecated
	public int getPaymentId() {
		// Deprecated; reads the id from the stored payment, so it needs a non-null payment.
		return payment.getId();
	}
	
	public Payment getPayment() {
		return payment;
	}
}
