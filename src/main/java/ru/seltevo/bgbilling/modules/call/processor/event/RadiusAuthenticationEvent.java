/*
 * Records the result of one RADIUS authentication as a local event. The constructor copies the
 * contract, login, error code and user name out of the session, and keeps the request and response
 * packets with the log record id. The event is keyed by the module id and the session contract's
 * id, so the session must already hold a non-null contract.
 */
package ru.seltevo.bgbilling.modules.call.processor.event;

import seltevo.billing.server.contract.bean.Contract;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusPacket;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusSession;
import ru.seltevo.common.SerialUtils;

public class RadiusAuthenticationEvent extends LocalEvent
{
	private final Contract contract;
	private final Object login;
	private final int errorCode;
	private final int logRecordId;
	private final String userName;
	private final RadiusPacket request;
	private final RadiusPacket response;

	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( RadiusAuthenticationEvent.class );

	public RadiusAuthenticationEvent(RadiusSession<?,?> session, int moduleID, int logRecordId, RadiusPacket request, RadiusPacket response)
	{
		// The session's fields are read once here, so later changes to those fields do not reach
		// the event.
		super( moduleID, session.contract.getId(), 0 );
		this.contract = session.contract;
		this.login = session.login;
		this.errorCode = session.errorCode;
		this.userName = session.userName;
		this.logRecordId = logRecordId;
		this.request = request;
		this.response = response;
	}

	public Contract getContract(){
		return contract;
	}

	public Object getLogin(){
		return login;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public int getLogRecordId()
	{
		return logRecordId;
	}

	public String getUserName()
	{
		return userName;
	}

	public Object getRequest()
	{
		return request;
	}

	public Object getResponse(){
		return response;
	}
}
