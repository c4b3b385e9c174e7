/*
 * JAX-WS contract for linking event types to scripts: reading, listing, updating and deleting
 * links, deleting functions, and listing scripts and event types. Each method is a web operation,
 * and the data methods can throw BGException.
 */
package ru.seltevo.bgbilling.kernel.script.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.script.common.bean.EventScriptLink;
import ru.seltevo.bgbilling.kernel.script.common.bean.EventType;
import ru.seltevo.common.model.IdTitle;

@WebService
public interface EventScriptService
{
	/**
	 * Int constants grouped as modes: all is -1, global 0, contract 1; getEventTypeList takes an
	 * int mode.
	 */
	class Mode
	{
		public final static int MODE_ALL = -1;
		public final static int MODE_GLOBAL = 0;
		public final static int MODE_CONTRACT = 1;
	}

	@WebMethod
	List<EventScriptLink> getEventLinksByScript(int scriptId) throws BGException;

	@WebMethod
	void updateEventScriptLink(EventScriptLink eventScriptLink) throws BGException;

	@WebMethod
	EventScriptLink getEventScriptLink(int id) throws BGException;

	@WebMethod
	void deleteEventScriptLink(int id) throws BGException;

	@WebMethod
	void deleteFunction(int functionId) throws BGException;

	@WebMethod
	List<IdTitle> getScriptList() throws BGException;

	@WebMethod
	List<EventType> getEventTypeList(int mode, boolean disabledInAllModes) throws BGException;

	@WebMethod
	List<EventType> getEventTypesByEventId(String eventId) throws BGException;

	@WebMethod
	List<EventScriptLink> getEventLinks() throws BGException;

	/**
	 * This and getSuperclassName are the only operations here declared without BGException.
	 */
	@WebMethod
	String getInterfaceName();

	@WebMethod
	String getSuperclassName();
}
