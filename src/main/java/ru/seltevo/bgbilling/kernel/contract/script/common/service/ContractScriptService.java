/*
 * Declares the SOAP web service for a contract's scripts. It reads script log titles and paged log
 * entries for a period, lists, fetches, updates and deletes scripts, and lists and invokes
 * additional contract actions. Each operation's request and response travel in the wrapper beans
 * of the jaxws package, whose element names follow this interface. Parameters annotated with
 * @WebParam keep their given names, while the unannotated ones in the four script methods appear
 * as arg0. The log list's Page goes in and comes back through an INOUT holder, so callers read the
 * updated Page from the holder after the call.
 */
package ru.seltevo.bgbilling.kernel.contract.script.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.ws.Holder;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;
import jakarta.xml.ws.soap.MTOM;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.script.common.bean.AdditionalContractAction;
import ru.seltevo.bgbilling.kernel.contract.script.common.bean.AdditionalContractActionResult;
import ru.seltevo.bgbilling.kernel.contract.script.common.bean.ContractScript;
import ru.seltevo.bgbilling.kernel.contract.script.common.bean.ContractScriptLog;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

@WebService
@MTOM(enabled = true)
public interface ContractScriptService {

	/**
	 * Получение списка заголовков логов скриптов договора
	 */
	List<String> getScriptLogTitleList( @WebParam( name = "contractId" ) int contractId,
										@WebParam( name = "period" ) Period period ) throws BGException, BGMessageException;

	/**
	 * Получение списка логов скриптов договора
	 */
	List<ContractScriptLog> getScriptLogList( @WebParam( name = "contractId" ) int contractId,
											  @WebParam( name = "period" ) Period period,
											  @WebParam( name = "title" ) String title,
											  @WebParam( name = "pageHolder", mode = WebParam.Mode.INOUT ) Holder<Page> pageHolder
	) throws BGException, BGMessageException;

	/**
	 * Получение списка скриптов договора
	 */
	List<ContractScript> contractScriptList( int contractId ) throws BGException, BGMessageException;

	/**
	 * Получение скрипта договора
	 */
	ContractScript contractScriptGet( int scriptId ) throws BGException, BGMessageException;

	/**
	 * Обновление скрипта договора
	 */
	void contractScriptUpdate( ContractScript script ) throws BGException, BGMessageException;

	/**
	 * Удаление скрипта договора
	 */
	void contractScriptDelete( int scriptId ) throws BGException, BGMessageException;

	/**
	 * Получение списка дополнительных действий для договора
	 */
	@Deprecated
	@WebMethod ( operationName = "additionalContractActionListOld" )
	@RequestWrapper ( className = "ru.seltevo.bgbilling.kernel.contract.script.common.jaxws.AdditionalContractActionListOldRequest" )
	@ResponseWrapper ( className = "ru.seltevo.bgbilling.kernel.contract.script.common.jaxws.AdditionalContractActionListOldResponse" )
	List<AdditionalContractAction> additionalContractActionList( @WebParam( name = "contractId" ) int contractId,
																 @WebParam( name = "customer" ) boolean customer
	) throws BGException, BGMessageException;

	/**
	 * Получение списка дополнительных действий для договора с передачей параметров
	 */
	List<AdditionalContractAction> additionalContractActionList( @WebParam( name = "contractId" ) int contractId,
																 @WebParam( name = "customer" ) boolean customer,
																 @WebParam( name = "params" ) MapHolder<String, String> params
	) throws BGException, BGMessageException;

	/**
	 * Вызов дополнительного действия для договора с передачей параметров
	 */
	AdditionalContractActionResult additionalContractActionInvoke( @WebParam( name = "contractId" ) int contractId,
																   @WebParam( name = "actionId" ) int actionId,
																   @WebParam( name = "customer" ) boolean customer,
																   @WebParam( name = "params" ) MapHolder<String, String> params
	) throws BGException, BGMessageException;

}
