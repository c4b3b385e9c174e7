/*
 * Declares the SOAP web service for contract statuses: the status catalogue, status history and
 * the status on a date for a contract or one of its objects, single and bulk status changes,
 * scheduled status tasks, status log searches and a monitoring search. Every operation declares
 * the checked BGException and BGMessageException, so a remote call can fail with either and
 * callers must handle both.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.bean.emuns.BGEntityType;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractStatusChangeParameters;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatusLog;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.MonitorStatusResult;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.Status;
import ru.seltevo.bgbilling.kernel.task.common.bean.BGFutureTask;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

@WebService
@XmlSeeAlso({MonitorStatusResult.class, ContractStatusLog.class, ContractStatus.class})
public interface ContractStatusService
{
    public List<Status> statusList() throws BGException, BGMessageException;

    // The onlyManual flag narrows the catalogue that statusList returns with no filter.
    public List<Status> getStatusList(@WebParam(name = "onlyManual") boolean onlyManual) throws BGException, BGMessageException;

    // Scheduled tasks are found by a generic entity type plus entity id, while
    // statusFutureTaskCancel takes a contractId and the task id instead.
    public List<BGFutureTask> statusFutureTasks(@WebParam(name = "entityType") BGEntityType entityType,
            @WebParam(name = "entityId") int entityId) throws BGException, BGMessageException;

    public void statusFutureTaskCancel(@WebParam(name = "contractId") int contractId,
            @WebParam(name = "id") int id) throws BGException, BGMessageException;

    // The objectId parameter goes on the wire as objecttId, spelled that way, here and in the next
    // two operations, so clients must send that element name; changeContractStatus and the two
    // search operations use objectId.
    public List<ContractStatus> contractObjectStatusList(@WebParam(name = "contractId") int contractId, @WebParam(name = "objecttId") int objectId,
            @WebParam(name = "date") Date date) throws BGException, BGMessageException;

    public ContractStatus contractObjectStatusOnDate(@WebParam(name = "contractId") int contractId, @WebParam(name = "objecttId") int objectId,
            @WebParam(name = "date") Date date) throws BGException, BGMessageException;

    // Object-level counterpart of contractStatusChangeParametersGet, keyed by contract and object
    // rather than by contract alone.
    public ContractStatusChangeParameters contractObjectStatusChangeParametersGet(@WebParam(name = "contractId") int contractId,
            @WebParam(name = "objecttId") int objectId) throws BGException, BGMessageException;

    //Изменение статуса объекта договора.
    public MapHolder<String, String> contractObjectStatusChange(@WebParam(name = "contractId") int contractId, @WebParam(name = "objecttId") int objectId,
            @WebParam(name = "contractStatus") ContractStatus contractStatus, @WebParam(name = "customer") boolean customer,
            @WebParam(name = "confirmChecked") boolean confirmChecked) throws BGException, BGMessageException;

    //история статусов договора
    public List<ContractStatus> contractStatusList(@WebParam(name = "contractId") int contractId, @WebParam(name = "date") Date date)
            throws BGException, BGMessageException;

    //статус договора на дату
    public ContractStatus contractStatusOnDate(@WebParam(name = "contractId") int contractId, @WebParam(name = "date") Date date)
            throws BGException, BGMessageException;

    // Contract-level counterpart of contractObjectStatusChangeParametersGet, taking only the
    // contract id.
    public ContractStatusChangeParameters contractStatusChangeParametersGet(@WebParam(name = "contractId") int contractId) throws BGException,
            BGMessageException;

    //Изменение статуса договора
    public MapHolder<String, String> contractStatusChange(@WebParam(name = "contractId") int contractId, @WebParam(name = "contractStatus") ContractStatus contractStatus,
            @WebParam(name = "customer") boolean customer, @WebParam(name = "confirmChecked") boolean confirmChecked)
        throws BGException, BGMessageException;

    // Takes no arguments and returns nothing, so a caller learns only of success or of one of the
    // two exceptions.
    void createBalanceDump() throws BGException, BGMessageException;

    // Only mode and statusPeriod carry @WebParam, so JAX-WS names the other fifteen parameters by
    // position (arg2 onward), and their wire names shift if parameters are inserted or reordered.
    SearchResult<MonitorStatusResult> contractSearch(@WebParam(name = "mode") int mode, @WebParam(name = "statusPeriod") int statusPeriod, String title, Set<Integer> statusIds, Set<Integer> moduleIds,
            String email, String phone, String address, String comment, int one, Page page, int two, BigDecimal minBalance, Set<Integer> tariffIds,
            float alertDays, int statusPeriodType, int sortDirection) throws BGException, BGMessageException;

    //Изменение статуса для нескольких договоров
    public MapHolder<String, String> changeContractStatus(@WebParam(name = "contractId") int[] contractId,
                                                          @WebParam(name = "objectId") int objectId,
                                                          @WebParam(name = "statusId") int statusId,
                                                          @WebParam(name = "dateFrom") Date dateFrom,
                                                          @WebParam(name = "dateTo") Date dateTo,
                                                          @WebParam(name = "comment") String comment,
                                                          @WebParam(name = "confirmChecked") boolean confirmChecked) throws BGException, BGMessageException;

    // The Java parameter id travels as contractId, paging comes from the Page argument, and the
    // result is a SearchResult, the same shape contractStatusSearch returns.
    public SearchResult<ContractStatusLog> contractStatusLogSearch(@WebParam(name = "contractId") int id, @WebParam(name = "objectId") int objectId, @WebParam(name = "page") Page page) throws BGException, BGMessageException;

    public SearchResult<ContractStatus> contractStatusSearch(@WebParam(name = "contractId") int id, @WebParam(name = "objectId") int objectId, @WebParam(name = "page") Page page) throws BGException, BGMessageException;
}
