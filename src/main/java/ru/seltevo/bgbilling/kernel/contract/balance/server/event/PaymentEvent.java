/*
 * Queue event announcing a created or edited payment. The contract id comes from the payment and
 * the acting user is passed to the superclass. editMode separates the two cases.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class PaymentEvent extends QueueEvent {

	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(PaymentEvent.class);

	private Payment payment;
	private boolean editMode;

	/**
	 * For XML binding; the payment stays null and editMode false.
	 */
	protected PaymentEvent() {
	}

	public PaymentEvent(int userId, Payment payment) {
		// Delegates with editMode false, so this form always reports a newly created payment.
		this(userId, payment , false);
	}
	
	public PaymentEvent(int userId, Payment payment, boolean editMode) {
		// A null payment throws NullPointerException when its contract id is read.
		super(0, payment.getContractId(), userId);
		this.payment = payment;
		this.editMode = editMode;
	}

	public Payment getPayment() {
		return payment;
	}
	
	/**
	 * true - payment changed, false - created
	 */
	public boolean isEditMode() {
		return editMode;
	}
	
	
}
