/*
 * Serves contract status requests as a web service. It lists the known statuses and reads a
 * contract's or a contract object's status history and status on a date. It also works out what
 * change a customer may make, applies status changes, and searches the status monitor, status
 * records and change logs. Each write goes through argument checks,
 * ServerStatusUtil.checkStatusChange, the closed-period check in ClosedDateChecker, and finally
 * ContractStatusDao.changeStatus. Customer changes take a stricter path that reuses
 * contractStatusChangeParametersGet to learn the allowed dates and any pending changes. The
 * monitor search depends on the static balanceDumpTime, so createBalanceDump must run first, and
 * the dump goes stale after a day.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.service;

import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractManager;

import jakarta.jws.WebService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.bean.emuns.BGEntityType;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractStatusChangeParameters;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractStatusService;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractStatusDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractStatusLogDao;
import ru.seltevo.bgbilling.kernel.contract.runtime.ContractRuntimeMap;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatusLog;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.MonitorStatusResult;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.Status;
import ru.seltevo.bgbilling.kernel.contract.status.server.ServerStatusUtil;
import ru.seltevo.bgbilling.kernel.contract.status.server.StatusCache;
import ru.seltevo.bgbilling.kernel.contract.status.server.WebStatusChangeRules;
import ru.seltevo.bgbilling.kernel.contract.status.server.bean.ContractStatusMonitorDao;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.GetContractStatusChangeDatesEvent;
import ru.seltevo.bgbilling.kernel.task.common.bean.BGFutureTask;
import ru.seltevo.bgbilling.kernel.task.common.bean.enums.BGFutureTaskType;
import ru.seltevo.bgbilling.kernel.task.server.bean.BGFutureTaskDao;
import ru.seltevo.bgbilling.server.util.ClosedDateChecker;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * Реализация сервиса установки статуса договора
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractStatusService")
public class ContractStatusServiceImpl
                extends AbstractService
                implements ContractStatusService
{
    /**
     * Дата контрольного снимка баланса
     */
    protected static Calendar balanceDumpTime;

    @Override
    public List<Status> statusList()
            throws BGException, BGMessageException
    {
        // Returns the full cached list, not only the manual statuses; getStatusList(true) gives
        // the manual-only variant.
        return StatusCache.getInstance().getStatusList();
    }

    @Override
    public List<BGFutureTask> statusFutureTasks(BGEntityType entityType, int entityId)
            throws BGException, BGMessageException
    {
        // A DAO is opened per call and closed by try-with-resources; tasks are selected by this
        // service's moduleId and the CONTRACT_STATUS task type as well as the entity.
        try (BGFutureTaskDao futureTaskDao = new BGFutureTaskDao(getConnection()))
        {
            return futureTaskDao.list(moduleId, BGFutureTaskType.CONTRACT_STATUS, entityType, entityId);
        }
    }

    @Override
    public void statusFutureTaskCancel(int contractId, int id)
            throws BGException, BGMessageException
    {
        try (BGFutureTaskDao futureTaskDao = new BGFutureTaskDao(getConnection()))
        {
            // The task is located only by its id and the CONTRACT_STATUS type; the contractId
            // argument plays no part in the deletion.
            futureTaskDao.delete(BGFutureTaskType.CONTRACT_STATUS, id);
        }
    }

    @Override
    public List<ContractStatus> contractStatusList(final int contractId, Date date)
                    throws BGException, BGMessageException
    {
        // Object id 0 selects the statuses of the contract itself rather than those of one of its
        // objects.
        return contractObjectStatusList(contractId, 0, date);
    }

    @Override
    public ContractStatus contractStatusOnDate(final int contractId, Date date)
                    throws BGException, BGMessageException
    {
        return contractObjectStatusOnDate(contractId, 0, date);
    }

    @Override
    public ContractStatusChangeParameters contractStatusChangeParametersGet(final int contractId)
                    throws BGException, BGMessageException
    {
        Date curdate = new Date();

        WebStatusChangeRules changeRules = StatusCache.getInstance().getWebStatusChangeRules();

        Set<Integer> changeableStatusSet = changeRules.getChangeableStatusIds();

        // The current status comes from the runtime map. The customer path later compares against
        // the status stored on the Contract record.
        int status = ContractRuntimeMap.getInstance().getContractRuntime(getConnectionSet(), contractId).getStatus();

        GetContractStatusChangeDatesEvent dateListEvent = new GetContractStatusChangeDatesEvent(userId, contractId, status, curdate);
        // Event handlers may fill in an explicit list of dates on which a change is allowed; the
        // processed event is returned with that list, or with null when no handler supplied one.
        dateListEvent = EventProcessor.getInstance().request(dateListEvent);

        // Null and empty mean different things. With null the single rule date is used further
        // down. With an empty list neither a list nor a date is set, so a customer change then
        // fails at the last date check.
        List<Date> changeDateList = dateListEvent.getDateList();

        //если события не сработали, берем дату с правил
        Calendar changeFrom = TimeUtils.convertDateToCalendar(changeRules.getFromStatusChangeDate(status));

        //оставляем только даты, отрезая время
        if (changeDateList != null)
        {
            // Each date is reduced to midnight so that the exact contains(dateFrom) check in
            // contractStatusChangeByCustomer matches a requested date that carries no time part.
            List<Date> _changeDateList = new ArrayList<Date>();
            for (Date date: changeDateList)
            {
                _changeDateList.add( TimeUtils.clear_HOUR_MIN_MIL_SEC(date));
            }
            changeDateList = _changeDateList;
        }

        // проверяем, есть ли будущие статусы
        boolean hasFutureChange = false;
        // At most one pending change is described: the second future entry found sets the "many"
        // flag and ends the scan.
        boolean hasManyFutureChanges = false;
        boolean canCancel = false;

        ContractStatusDao contractStatusDao = new ContractStatusDao(getConnection());
        // Every status record of the contract is scanned; only records whose start lies after the
        // current moment count as future changes.
        for( ContractStatus contractStatus: contractStatusDao.list(contractId, null))
        {
            if( TimeUtils.dateBefore(curdate, contractStatus.getDateFrom()))
            {
                // Second future entry. For example, with entries starting tomorrow and next week,
                // the result is hasFutureChange true, hasManyFutureChanges true and canCancel
                // false, even if the first entry alone could be cancelled.
                if( hasFutureChange)
                {
                    // будет больше одного изменения
                    hasManyFutureChanges = true;
                    canCancel = false;
                    break;
                }

                hasFutureChange = true;
                // будущую смену можно отменить, если её статус находится в списке изменяемых
                if( changeableStatusSet.contains(contractStatus.getStatus()))
                {
                    canCancel = true;
                }
            }
        }
        // This DAO is closed by hand, not by try-with-resources, so an exception thrown during the
        // scan skips this call.
        contractStatusDao.close();

        ContractStatusChangeParameters result = new ContractStatusChangeParameters();
        result.setChangeableStatuses(changeableStatusSet);
        // An explicit date list takes priority over the rule date. An empty list sets neither the
        // list nor the date.
        if (changeDateList != null)
        {
            if (! changeDateList.isEmpty() )
                result.setDateList(changeDateList);
        }
        else
        {
            //если нет списка дат, помещаем полученную из правил дату
            result.setDate(changeFrom != null ? changeFrom.getTime() : null);
        }

        result.setHasFutureChange(hasFutureChange);
        result.setHasManyFutureChanges(hasManyFutureChanges);
        result.setCanCancel(canCancel);

        return result;
    }

    @Override
    public MapHolder<String, String> contractStatusChange(
                final int contractId, final ContractStatus contractStatus,
                final boolean customer, boolean confirmChecked)
                    throws BGException, BGMessageException
    {
        // Checks run in order and the first failure is thrown. A negative status is rejected, and
        // the status must name the same positive contract id as the argument.
        if( contractStatus == null || contractStatus.getStatus() < 0)
        {
            throw new BGIllegalArgumentException("contractStatus");
        }
        else if( contractStatus.getContractId() <= 0 || contractStatus.getContractId() != contractId)
        {
            throw new BGIllegalArgumentException("contractId");
        }
        else if( contractStatus.getDateFrom() == null)
        {
            throw new BGMessageException("Не задана дата.", "contractStatusChange.dateFrom");
        }
        else if( contractStatus.getDateTo() != null && ! TimeUtils.dateBeforeOrEq(contractStatus.getDateFrom(), contractStatus.getDateTo()))
        {
            throw new BGMessageException("Указан неверный период", "contractStatusChange.wrongPeriod");
        }

        final Map<String, String> result = new HashMap<String, String>();
        // The shared check writes its messages into result. When it fails, result is returned as
        // it is and nothing is written; confirmChecked is passed on to it.
        if( ! ServerStatusUtil.checkStatusChange(contractId, userId, contractStatus, confirmChecked, result))
        {
            return new MapHolder<String, String>(result);
        }

        if( customer)
        {
            // The customer path applies its own rules and closed-period check and records the
            // change with user -1 instead of userId.
            return contractStatusChangeByCustomer(contractStatus);
        }
        else
        {
            // всё хорошо, можно записывать

            Calendar closedDate = null;
            // A closing date is returned only when the closed-period check applies to this action
            // and user; the new period is then validated against it.
            if ((closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionContractStatusChange", 0, userId)) != null)
            {
                ClosedDateChecker.checkDatesForUpdate(closedDate, null, null, contractStatus.getDateFrom(), contractStatus.getDateTo());
            }

            try (ContractStatusDao contractStatusDao = new ContractStatusDao(getConnection()))
            {
                // Resetting the id makes the record go in as a new one; the id put into the result
                // afterwards is the one left in the object by changeStatus.
                contractStatus.setId(0);
                contractStatusDao.changeStatus(contractStatus, userId);
            }
            catch (Exception ex)
            {
                // Any failure, including one raised while closing the DAO, reaches the caller
                // wrapped in BGException.
                throw new BGException(ex);
            }

            result.put("statusId", String.valueOf(contractStatus.getId()));

            return new MapHolder<String, String>(result);
        }
    }

    @Override
    public List<ContractStatus> contractObjectStatusList(final int contractId, final int objecttId, Date date)
                    throws BGException, BGMessageException
    {
        try (ContractStatusDao contractStatusDao = new ContractStatusDao(getConnection()))
        {
            // The Date is converted to LocalDate for the DAO; objectId 0 addresses the
            // contract-level statuses.
            return contractStatusDao.list(contractId, objecttId, TimeUtils.convertDateToLocalDate(date));
        }
        catch (Exception ex)
        {
            throw new BGException(ex);
        }
    }

    @Override
    public ContractStatus contractObjectStatusOnDate(final int contractId, final int objecttId, Date date)
                    throws BGException, BGMessageException
    {
        try (ContractStatusDao contractStatusDao = new ContractStatusDao(getConnection()))
        {
            return contractStatusDao.getStatus(contractId, objecttId, TimeUtils.convertDateToLocalDate(date));
        }
    }

    @Override
    public ContractStatusChangeParameters contractObjectStatusChangeParametersGet(final int contractId, final int objecttId)
                    throws BGException, BGMessageException
    {
        return null;
    }

    @Override
    public MapHolder<String, String> contractObjectStatusChange(
                final int contractId, final int objecttId, final ContractStatus contractStatus,
                final boolean customer, boolean confirmChecked)
                    throws BGException, BGMessageException
    {
        return null;
    }

    /**
     * Смена статуса по запросу клиента
     * @param contractStatus
     * @return MapHolder<String, String>
     * @throws BGException
     * @throws BGMessageException
     */
    private MapHolder<String, String> contractStatusChangeByCustomer(
                final ContractStatus contractStatus)
                    throws BGException, BGMessageException
    {
        // смену на историческую, с двумя датами (прошедшие смены) клиент сделать не может
        if( contractStatus.getDateTo() != null)
        {
            // A customer may only set an open-ended status from a start date, never a closed past
            // period.
            throw new BGMessageException("Данный переход запрещён.", "contractStatusChange.forbidden");
        }

        WebStatusChangeRules changeRules = StatusCache.getInstance().getWebStatusChangeRules();

        ContractManager contractManager = new ContractManager(getConnection());
        // The contract is loaded only to read its current status; the manager is closed straight
        // after.
        Contract contract = contractManager.getContractById(contractStatus.getContractId());
        contractManager.close();

        int currentStatus = contract.getStatus();

        Date curdate = new Date();

        // The same parameters the customer sees are recomputed here, so pending-change flags and
        // allowed dates are checked against the current state.
        ContractStatusChangeParameters changeParams = contractStatusChangeParametersGet(contractStatus.getContractId());

        // A request dated now that asks for the status the contract already has is treated as the
        // customer cancelling a pending change rather than as a new change.
        if( TimeUtils.dateEqual(contractStatus.getDateFrom(), curdate) && currentStatus == contractStatus.getStatus())
        {
            contractStatus.setDateTo(null);

            // это отмена смены статуса, сделанная клиентом
            if( ! changeParams.isCanCancel())
            {
                // если есть будущая смена статусов, а её отменить клиент не может, то сообщаем
                if( changeParams.isHasFutureChange())
                {
                    throw new BGMessageException("Запланирована установка неперекрываемого статуса.", "contractStatusChangeCancel.blockedByFutureChange");
                }

                // если есть несколько будущих смен статусов, то мы не знаем, какие - запрещаемые, какие нет, всё запрещаем
                if( changeParams.isHasManyFutureChanges())
                {
                    throw new BGMessageException("Запланирована установка неперекрываемого статуса.", "contractStatusChangeCancel.blockedByFutureChange");
                }

                // всё остальное запрещаем
                throw new BGMessageException("Текущий статус совпадает со сменяемым.", "contractStatusChangeCancel.notFound");
            }
        }
        else
        {
            // проверяем ограничения на все смены, кроме отмены смены

            // 1) проверяем, не запрещена ли эта смена вообще
            if( ! changeRules.isStatusChangeAllow(currentStatus, contractStatus.getStatus()))
            {
                throw new BGMessageException("Данный переход запрещён.", "contractStatusChange.forbidden");
            }

            // 2) если есть любая другая смена, то клиент не может ничего делать, жди, пока смена сработает
            if( changeParams.isHasFutureChange())
            {
                throw new BGMessageException("Смена статуса уже присутствует.", "contractStatusChange.hasFutureChange");
            }

            // With an explicit list of dates, the start must equal one of them exactly; this
            // relies on the midnight normalisation done when the list was built.
            if( changeParams.getDateList() != null && changeParams.getDateList().size() > 0)
            {
                if ( ! changeParams.getDateList().contains(contractStatus.getDateFrom()))
                {
                    throw new BGMessageException("Переход с данной даты запрещён.", "contractStatusChange.dateFrom.forbidden");
                }
            }
            else
            //3) если есть одна разрешённая дата, проверяем, что можно ставить, начиная с неё
            if( changeParams.getDate() != null)
            {
                if( ! TimeUtils.dateBeforeOrEq(changeParams.getDate(), contractStatus.getDateFrom()))
                {
                    throw new BGMessageException("Переход с данной даты запрещён.", "contractStatusChange.dateFrom.forbidden");
                }
            }
            else
            //4) если нет ни одной разрешенной даты, возвращаем ошибку
            {
                throw new BGMessageException("Переход с данной даты запрещён.", "contractStatusChange.dateFrom.forbidden");
            }
        }

        // всё хорошо, можно записывать

        Calendar closedDate = null;
        // Customer changes are checked under a different action name than operator changes, and
        // with user -1.
        if ((closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionContractStatus", 0, -1)) != null)
        {
            ClosedDateChecker.checkDatesForUpdate(closedDate, null, null, contractStatus.getDateFrom(), contractStatus.getDateTo());
        }

        try (ContractStatusDao contractStatusDao = new ContractStatusDao(getConnection()))
        {
            contractStatus.setId(0);
            // The change is recorded with -1 as its user.
            contractStatusDao.changeStatus(contractStatus, -1);
        }
        catch (Exception ex)
        {
            throw new BGException(ex);
        }

        Map<String, String> result = new HashMap<String, String>();
        result.put("statusId", String.valueOf(contractStatus.getId()));

        return new MapHolder<String, String>(result);
    }

    @Override
    public void createBalanceDump()
                    throws BGException, BGMessageException
    {
        ContractStatusMonitorDao dao = new ContractStatusMonitorDao(getConnection());
        // The dump time is kept in a static field, so it is shared by every instance of this
        // service; contractSearch reads it.
        balanceDumpTime = dao.createBalanceDump();
        dao.close();
    }

    @Override
    public SearchResult<MonitorStatusResult> contractSearch(final int mode, final int statusPeriod,
                    final String statusPeriodUnit, final Set<Integer> label,
                    final Set<Integer> notLabel, final String status, final String saldoFrom,
                    final String saldoTo, final String sort, int subContract, Page page, int saldoAccountMonths,
                    BigDecimal saldoAcconuntsMore, Set<Integer> serviceAccountMaxServices, float serviceMaxVal,
                    final int balanceLimit, final int balancePrevLimit)
                    throws BGException, BGMessageException
    {
        // The monitor search cannot run until a balance dump has been made.
        if (balanceDumpTime == null)
        {
            throw new BGMessageException("Необходимо сделать срез балансов!");
        }

        // A dump whose day difference to the current time reaches 1 is refused as stale.
        if (TimeUtils.daysDelta(balanceDumpTime, new GregorianCalendar()) >= 1)
        {
            throw new BGMessageException("Срез балансов устарел, сделайте его повторно");
        }

        // The saldo display mode comes from the setup, with 1 when the key is missing.
        int saldoShowMode = getSetup().getInt("contract.status.monitor.saldo.show.mode", 1);

        try (ContractStatusMonitorDao dao = new ContractStatusMonitorDao( getConnection()))
        {
            // The set of service ids is passed to the DAO as a string built by Utils.toString.
            return dao.contractSearch(saldoShowMode, saldoAccountMonths, serviceMaxVal, Utils.toString(serviceAccountMaxServices), status, mode, subContract,
                                      balanceLimit, balancePrevLimit, statusPeriod, statusPeriodUnit, label, notLabel, saldoFrom, saldoTo, saldoAcconuntsMore, sort, page);
        }
    }

    @Override
    public List<Status> getStatusList(boolean onlyManual) throws BGException, BGMessageException
    {
        List<Status> statusList = null;

        // The manual list comes from the status cache, just like the full list.
        if(onlyManual)
        {
            statusList = StatusCache.getInstance().getManualStatusList();
        }
        else
        {
            statusList = StatusCache.getInstance().getStatusList();
        }

        return statusList;
    }

    @Override
    public MapHolder<String, String> changeContractStatus(int[] contractIds, int objectId, int statusId, Date dateFrom, Date dateTo,
            String comment, boolean confirmChecked) throws BGException, BGMessageException
    {
        // Checks run in order and the first failure is thrown with a message that names the faulty
        // parameter.
        if (contractIds == null || contractIds.length == 0)
        {
            throw new BGMessageException("Ошибка параметров запроса: contractIds[] == null или пустой");
        }
        else if (dateFrom == null)
        {
            throw new BGMessageException("Ошибка параметров запроса: dateFrom == null");
        }
        else if (statusId < (objectId > 0 ? -1 : 0))
        {
            throw new BGMessageException("Ошибка параметров запроса: statusId - некорректное значение");
        }
        else if (contractIds.length > 1 && objectId > 0)
        {
            throw new BGMessageException("Ошибка параметров запроса: contractIds.length > 1 && objectId > 0");
        }
        else if (dateTo != null && !TimeUtils.dateBeforeOrEq(dateFrom, dateTo))
        {
            throw new BGMessageException("Указан неверный период");
        }

        final Map<String, String> result = new HashMap<String, String>();

        // The rule check with its confirmation messages runs only for a single contract; a batch
        // of several contracts skips it.
        if (contractIds.length == 1)
        {
            if(!ServerStatusUtil.checkStatusChange(contractIds[0], objectId, userId, statusId, dateFrom, dateTo, comment, confirmChecked, result))
                return new MapHolder<String, String>(result);
        }

        Calendar closedDate = null;
        if ((closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionContractStatusChange", 0, userId)) != null)
        {
            ClosedDateChecker.checkDatesForUpdate(closedDate, null, null, dateFrom, dateTo);
        }

        // All contracts are changed through one DAO; the loop stops at the first failure, which is
        // rethrown as BGException.
        try (ContractStatusDao contractStatusDao = new ContractStatusDao(getConnection()))
        {
            for (int i = 0; i < contractIds.length; i++)
            {
                contractStatusDao.changeStatus(
                        ContractStatus.builder()
                            .setComment(comment)
                            .setContractId(contractIds[i])
                            .setObjectId(objectId)
                            .setDateFrom(dateFrom)
                            .setDateTo(dateTo)
                            .setStatus(statusId)
                            .build(),
                        userId);
            }
        }
        catch (Exception ex)
        {
            throw new BGException(ex);
        }

        // Unlike contractStatusChange, the result reports only success and no status id.
        result.put("status", "ok");
        return new MapHolder<String, String>(result);
    }

    @Override
    public SearchResult<ContractStatusLog> contractStatusLogSearch(int contractId, int objectId,
            Page page) throws BGException, BGMessageException
    {
        try (ContractStatusLogDao contractStatusLogDao = new ContractStatusLogDao(getConnection()))
        {
            // The result is created with the requested page, and the DAO fills it in place.
            SearchResult<ContractStatusLog> searchResult = new SearchResult<ContractStatusLog>(page);
            contractStatusLogDao.searchContractStatusLog(searchResult, contractId, objectId);
            return searchResult;
        }
    }

    @Override
    public SearchResult<ContractStatus> contractStatusSearch(int contractId, int objectId, Page page) throws BGException
    {
        try (ContractStatusDao contractStatusDao = new ContractStatusDao(getConnection()))
        {
            SearchResult<ContractStatus> searchResult = new SearchResult<ContractStatus>(page);

            // Contract-level history is paged by the DAO. An object's history is built in memory
            // by merging its own statuses with the contract's, then paged by hand.
            if (objectId == 0)
            {
                contractStatusDao.searchContractStatus(searchResult, contractId, objectId);
            }
            else
            {
                List<ContractStatus> resultList = new ArrayList<ContractStatus>();

                // Default status 0 fills the object's timeline wherever neither an object status
                // nor a contract status applies.
                resultList = buildContractObjectStatusList(contractStatusDao.list(contractId, objectId, null), contractId, objectId, 0);

                // The merged list comes out in the order the periods were built and is reversed
                // before paging.
                Collections.reverse(resultList);

                // The record count is the full merged size, set before the list is cut down to one
                // page.
                searchResult.getPage().setRecordCount(resultList.size());

                // Page indexes start at 1. For example, with a page size of 20 and page index 2,
                // the slice covers elements 20 to 39, with the end capped at the list size.
                searchResult.setList(resultList.subList(page.getPageSize() * (page.getPageIndex() - 1),
                        Math.min(page.getPageSize() * page.getPageIndex(), resultList.size())));
            }

            return searchResult;
        }
    }

    /**
     * Builds an unsaved status record with id 0 for the given contract, object and period; null
     * dates mean the period is open on that side.
     */
    private ContractStatus addStatus (int contractId, int objectId, int status, Date date1, Date date2)
    {
        return ContractStatus.builder()
                .setId(0)
                .setContractId(contractId)
                .setObjectId(objectId)
                .setStatus(status)
                .setDateFrom(date1)
                .setDateTo(date2)
                .build();
    }

    /**
     * Merges object statuses and contract statuses into one timeline. The timeline starts as a
     * single contract-level period of defaultStatus with no bounds. Each object status cuts its
     * span out of every period it overlaps, leaving a part before it, the object status itself and
     * a part after it. The remaining contract-level gaps are then filled with the contract's own
     * statuses, clipped to each gap.
     */
    private List<ContractStatus> buildContractObjectStatusList (List<ContractStatus> contractStatusList, int contractId, int objectId, int defaultStatus)
    {
        Objects.requireNonNull(contractStatusList);

        // Only entries with a positive object id take part in splitting the timeline.
        List<ContractStatus> oList = contractStatusList.stream()
                .filter(a -> a.getObjectId() > 0)
                .toList();

        // Starts with a single unbounded placeholder; the list is only read, and it is replaced as
        // a whole after each object status.
        List<ContractStatus> periods = Arrays.asList(addStatus(contractId, 0, defaultStatus, null, null));

        for (ContractStatus status : oList)
        {
            List<ContractStatus> newPeriods = new ArrayList<ContractStatus>();

            for (ContractStatus checkStatus : periods)
            {
                // A null date counts as unbounded. A period is kept unchanged only when it starts
                // after the object status ends or ends before the object status begins.
                if (checkStatus.getDateFrom() != null && status.getDateTo() != null && checkStatus.getDateFrom().after(status.getDateTo())
                        || checkStatus.getDateTo() != null && status.getDateFrom() != null && checkStatus.getDateTo().before(status.getDateFrom()))
                {
                    newPeriods.add(checkStatus);
                }
                else
                {
                    // The part before the object status exists when the period has no start or
                    // starts earlier than the object status.
                    if (checkStatus.getDateFrom() == null || status.getDateFrom() != null && checkStatus.getDateFrom().before(status.getDateFrom()))
                    {
                        // For example, splitting an unbounded period with an object status from
                        // the 10th to the 20th gives a part ending on the 9th, the object status,
                        // and a part starting on the 21st.
                        LocalDate localDate = TimeUtils.convertDateToLocalDate(status.getDateFrom()).minusDays(1);
                        newPeriods.add(addStatus(contractId, 0, checkStatus.getStatus(), checkStatus.getDateFrom(),
                                TimeUtils.convertLocalDateToDate(localDate)));
                    }

                    newPeriods.add(status);

                    // The part after exists only when the object status has an end and the period
                    // runs past it or has no end.
                    if (status.getDateTo() != null && (checkStatus.getDateTo() == null || checkStatus.getDateTo().after(status.getDateTo())))
                    {
                        LocalDate localDate = TimeUtils.convertDateToLocalDate(status.getDateTo()).plusDays(1);
                        newPeriods.add(addStatus(contractId, 0, checkStatus.getStatus(), TimeUtils.convertLocalDateToDate(localDate),
                                checkStatus.getDateTo()));
                    }
                }
            }

            // The next object status splits the periods produced by this round.
            periods = newPeriods;
        }

        List<ContractStatus> result = new ArrayList<ContractStatus>();

        // Contract-level entries, with object id 0, fill the gaps that are left.
        List<ContractStatus> cList = contractStatusList.stream()
                .filter(a -> a.getObjectId() == 0)
                .toList();

        for (ContractStatus status : periods)
        {
            // Object statuses go into the result as they are; only placeholder periods are
            // replaced.
            if (status.getObjectId() > 0)
                result.add(status);
            else
            {
                for (ContractStatus checkStatus : cList)
                {
                    // The same unbounded-null overlap test skips contract statuses that do not
                    // touch this gap.
                    if (checkStatus.getDateFrom() != null && status.getDateTo() != null && checkStatus.getDateFrom().after(status.getDateTo())
                            || checkStatus.getDateTo() != null && status.getDateFrom() != null && checkStatus.getDateTo().before(status.getDateFrom()))
                    {
                        continue;
                    }

                    // The copy takes the source record's id explicitly, so each clipped piece
                    // still refers to its stored contract status.
                    ContractStatus newStatus = checkStatus.clone();
                    newStatus.setId(checkStatus.getId());

                    // The start is moved up to the gap's start when the contract status begins
                    // earlier. For example, a gap from the 21st on with a status from the 1st
                    // gives a piece that starts on the 21st.
                    if (checkStatus.getDateFrom() != null && status.getDateFrom() != null && checkStatus.getDateFrom().before(status.getDateFrom()))
                    {
                        newStatus.setDateFrom(status.getDateFrom());
                    }

                    // The end is pulled back to the gap's end when the contract status runs past
                    // it or has no end.
                    if (status.getDateTo() != null && (checkStatus.getDateTo() == null || checkStatus.getDateTo().after(status.getDateTo())))
                    {
                        newStatus.setDateTo(status.getDateTo());
                    }

                    result.add(newStatus);
                }
            }
        }

        return result;
    }
}
