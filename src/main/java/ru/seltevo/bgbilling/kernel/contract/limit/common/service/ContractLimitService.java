/*
 * Declares the web service for contract limits: searching the limit change log, automatic limit
 * tasks and sub-panel logs page by page, reading the current limit and its parameters, setting or
 * moving a limit for one or several contracts, cancelling scheduled changes and switching a
 * contract's limit mode. Each operation is a JAX-WS web method whose parameters are bound by name,
 * and each may fail with BGException or BGMessageException. The beans of the bean package form its
 * payloads, and the XmlSeeAlso list makes their classes known to the XML binding even where they
 * appear only as type arguments of SearchResult.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.Holder;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitAvto;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitLog;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitMovement;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitParameters;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractSubPanelLog;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractSubPanelManage;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

@WebService
@XmlSeeAlso ({ContractLimitLog.class, ContractLimitAvto.class, ContractSubPanelManage.class, ContractSubPanelLog.class})
public interface ContractLimitService {

	@WebMethod
	SearchResult<ContractLimitLog> searchContractLimitLogList(
			@WebParam(name = "contractId") int contractId,
			@WebParam(name = "period") Period period,
			@WebParam(name = "sort") String[] sort,
			@WebParam(name = "page") Page page)
			throws BGException, BGMessageException;
	
	// The status filter is a plain String, not an enum, so whatever text the caller sends is
	// passed through as is.
	@WebMethod
	SearchResult<ContractLimitAvto> searchContractLimitAvtoList(
			@WebParam(name = "contractId") int contractId,
			@WebParam(name = "status") String status,
			@WebParam(name = "sort") String[] sort,
			@WebParam(name = "page") Page page)
			throws BGException, BGMessageException;
	
	@WebMethod
	void updateContractLimitPeriod(
			@WebParam(name = "contractId") int contractId,
			@WebParam(name = "limit") BigDecimal limit,
			@WebParam(name = "period") int period,
			@WebParam(name = "comment") String comment)
			throws BGException, BGMessageException;
	
	// All target contracts arrive in one String, contractsId, instead of a list, so caller and
	// implementation must agree on how the ids are joined in it.
	@WebMethod
	void updateContractLimitPeriodGroupOperation(
			@WebParam(name = "contractsId") String contractsId,
			@WebParam(name = "limit") BigDecimal limit,
			@WebParam(name = "period") int period)
			throws BGException, BGMessageException;
	
	@WebMethod
	BigDecimal contractLimitGet(
			@WebParam(name = "contractId") int contractId)
			throws BGException, BGMessageException;
	
	// Takes the amount and a day count as separate values; movements can be read back with
	// contractLimitMovementList over a date range.
	@WebMethod
	void contractLimitMove(
			@WebParam(name = "contractId") int contractId,
			@WebParam(name = "amount") BigDecimal amount,
			@WebParam(name = "days") int days)
			throws BGException, BGMessageException;
	
	@WebMethod
	List<ContractLimitMovement> contractLimitMovementList(
			@WebParam(name = "contractId") int contractId,
			@WebParam(name = "dateFrom") Date dateFrom,
			@WebParam(name = "dateTo") Date dateTo)
			throws BGException, BGMessageException;
			
	@WebMethod
	ContractLimitParameters contractLimitParametersGet(
			@WebParam(name = "contractId") int contractId)
			throws BGException, BGMessageException;
	
	@WebMethod
	void cancelLimitChangeTask(
			@WebParam(name = "contractId") int contractId,
			@WebParam(name = "taskIds") List<Integer> taskIds)
			throws BGException, BGMessageException;

	@WebMethod
	void updateContractLimit(
			@WebParam(name = "contractId") int contractId,
			@WebParam(name = "limit") BigDecimal limit,
			@WebParam(name = "comment") String comment)
			throws BGException, BGMessageException;

	// Returns a boolean and also fills the OUT Holder amount, so callers pass a Holder and read
	// its value after the call.
	@WebMethod
	boolean checkContractLimitUpdate(
			@WebParam(name = "contractId") int contractId,
			@WebParam(name = "amount", mode = WebParam.Mode.OUT) Holder<Integer> amount)
			throws BGException, BGMessageException;

	@WebMethod
	BigDecimal getCurrentContractLimit(
			@WebParam(name = "contractId") int contractId)
			throws BGException, BGMessageException;

	// Takes page before period, the reverse of searchContractLimitLogList, and returns
	// ContractSubPanelLog rows rather than ContractLimitLog entries.
	@WebMethod
	SearchResult<ContractSubPanelLog> searchContractLimitLog(
			@WebParam(name = "contractId") int contractId,
			@WebParam(name = "page") Page page,
			@WebParam(name = "period") Period period,
			@WebParam(name = "sort") String[] sort)
			throws BGException, BGMessageException;

	// The parameter named period is typed Page and carries paging, not a date range.
	@WebMethod
	SearchResult<ContractSubPanelManage> searchContractLimitManage(
			@WebParam(name = "contractId") int contractId,
			@WebParam(name = "period") Page period,
			@WebParam(name = "sort") String[] sort)
		throws BGException, BGMessageException;

	@WebMethod
	void setContractLimitMode(
			@WebParam(name = "contractId") int contractId,
			@WebParam(name = "mode") int mode)
		throws BGException, BGMessageException;
}
