/*
 * Carries a login id, a dateFrom/dateTo period and a boolean status for module mid as an Event.
 * All of these are fixed at construction and read back through getters.
 */
package seltevo.billing.server.call.bean.busevent;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.Date;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class LoginChangedEvent
    extends Event
{

	public LoginChangedEvent() {
		super();
	}

	private static final long serialVersionUID = SerialUtils
			.generateSerialVersionUID(LoginChangedEvent.class);

	private int loginId;
	private Date dateFrom;
	private Date dateTo;
	private boolean newStatus;

	public LoginChangedEvent(int mid, int lid, Date dateFrom, Date dateTo, boolean newStatus) {
		super(mid, CONTRACT_GLOBAL, 0);
		this.loginId = lid;
		this.dateFrom = dateFrom;
		this.dateTo = dateTo;
		this.newStatus = newStatus;
	}

	public int getLoginId() {
		return loginId;
	}
	
	public Date getDateFrom() {
		return dateFrom;
	}
	
	public Date getDateTo(){
		return dateTo;
	}
	
	public boolean getNewStatus(){
		return newStatus;
	}
}
