/*
 * JAX-WS contract for global scripts: managing their links, running a script by id with or without
 * a ParameterMap and getting a String result, and reading the script log filtered by period and
 * title. Log listing is paged through a Holder, so the page travels both ways.
 */
package ru.seltevo.bgbilling.kernel.script.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.ws.Holder;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLink;
import ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLog;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

@WebService
public interface GlobalScriptService
{
	@WebMethod
	void updateGlobalScriptLink(GlobalScriptLink globalScriptLink) throws BGException;

	@WebMethod
	GlobalScriptLink getGlobalScriptLink(int id)  throws BGException;

	@WebMethod
	List<GlobalScriptLink> getGlobalScriptLinkList()  throws BGException;

	@WebMethod
	void deleteGlobalScriptLink(int id) throws BGException;

	@WebMethod
	String executeGlobalScript(int scriptId) throws BGException;

	@WebMethod
	String executeGlobalScriptParams(int scriptId, ParameterMap params) throws BGException;

	@WebMethod
	String getInterfaceName();

	@WebMethod
	String getSuperclassName();

	List<String> getScriptLogTitleList( @WebParam( name = "period" ) Period period)  throws BGException, BGMessageException;

	/**
	 * pageHolder is INOUT: the caller passes the Page it wants, and the service can write an
	 * updated Page back into the Holder for the caller to read.
	 */
	@WebMethod
	List<GlobalScriptLog> getGlobalScriptLogList(
		@WebParam( name = "period" ) Period period,
		@WebParam( name = "title" )	String title,
		@WebParam( mode = WebParam.Mode.INOUT, name = "pageHolder" ) Holder<Page> pageHolder)  throws BGException, BGMessageException;
}
