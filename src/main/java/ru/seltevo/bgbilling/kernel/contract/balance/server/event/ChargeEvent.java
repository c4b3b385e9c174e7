/*
 * Queue event announcing that a charge was created or edited; the contract id is read from the
 * charge itself and passed to the superclass with the acting user.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class ChargeEvent extends QueueEvent {
    
    /**
     * The serial version id is computed from the class by SerialUtils, not written as a constant.
     */
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( ChargeEvent.class );
    
    private Charge charge;
    private boolean editMode;
    
    /**
     * Used by XML binding; it leaves the charge null and editMode false.
     */
    protected ChargeEvent() {
    }
    
    /**
     * Reads the contract id from the charge, so a null charge throws NullPointerException;
     * editMode stays false, which means a new charge.
     */
    public ChargeEvent( int userId, Charge charge) {
        super( 0, charge.getContractId(), userId);
        this.charge = charge;
    }
    
    public ChargeEvent( int userId, Charge charge, boolean editMode ) {
        super( 0, charge.getContractId(), userId );
        this.charge = charge;
        this.editMode = editMode;
    }

	public Charge getCharge() {
		return charge;
	}
    
    /**
	 * true - charge changed, false - created
	 */
	public boolean isEditMode() {
		return editMode;
	}
}
