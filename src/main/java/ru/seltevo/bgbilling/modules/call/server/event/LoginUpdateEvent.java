/*
 * Queue event carrying a login, keyed by the module id, the login's contract id and the given user
 * id.
 */
package ru.seltevo.bgbilling.modules.call.server.event;

import seltevo.billing.server.call.bean.Login;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class LoginUpdateEvent
	extends QueueEvent
{

	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(LoginUpdateEvent.class);

	private Login login;

	protected LoginUpdateEvent()
	{
	}

	/**
	 * The login must be non-null, since its contract id is read for the event key.
	 */
	public LoginUpdateEvent(int userId, int mid, Login login)
	{
		super(mid, login.getContractId(), userId);
		this.login = login;
	}

	public Login getLogin()
	{
		return login;
	}
}
