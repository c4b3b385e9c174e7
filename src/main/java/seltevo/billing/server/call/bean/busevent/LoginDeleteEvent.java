/*
 * Carries a single login id for module mid as an Event built with CONTRACT_GLOBAL and 0; the
 * no-arg constructor lets the @XmlRootElement binding create it.
 */
package seltevo.billing.server.call.bean.busevent;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class LoginDeleteEvent
    extends Event
{
	private static final long serialVersionUID = SerialUtils
			.generateSerialVersionUID(LoginDeleteEvent.class);

	private int loginId;

	public LoginDeleteEvent() {
		super();
	}

	public LoginDeleteEvent(int mid, int lid) {
		super(mid, CONTRACT_GLOBAL, 0);
		this.loginId = lid;
	}

	public int getLoginId() {
		return loginId;
	}
}
