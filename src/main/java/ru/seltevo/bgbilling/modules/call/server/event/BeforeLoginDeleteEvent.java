/*
 * Local event carrying the login about to be deleted, keyed by the module id and that login's
 * contract id.
 */
package ru.seltevo.bgbilling.modules.call.server.event;

import seltevo.billing.server.call.bean.Login;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class BeforeLoginDeleteEvent
	extends LocalEvent
{

	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(BeforeLoginDeleteEvent.class);

	private Login login;

	/**
	 * JAXB binding needs this no-argument constructor to create the object before filling it from
	 * XML.
	 */
	protected BeforeLoginDeleteEvent()
	{
	}

	public BeforeLoginDeleteEvent(int userId, int mid, Login login)
	{
		super(mid, login.getContractId(), 0);
		this.login = login;
	}

	public Login getLogin()
	{
		return login;
	}
}
