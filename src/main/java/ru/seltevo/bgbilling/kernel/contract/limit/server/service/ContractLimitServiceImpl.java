/*
 * Web service endpoint for reading and changing contract balance limits. Methods that change a
 * limit first request a ChangeContractLimitEvent. A non-blank message on the returned event aborts
 * the call with BGMessageException, and a processed event skips the local change. Otherwise
 * LimitManager writes the change, and SystemLimitChangedEvent and LimitChangedEvent are published
 * after commit. A period raise also schedules a LimitChangeTask for period days later that carries
 * the delta, and a direct limit set first removes the contract's pending move tasks. Read methods
 * delegate to ContractDao, ContractLimitLogManager, LimitManager and ContractLimitMovementDao.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.server.service;

import seltevo.billing.server.contract.bean.LimitChangeTask;

import jakarta.jws.WebService;
import jakarta.xml.ws.Holder;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractLimitManager;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractLimitMovementDao;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitAvto;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitAvtoStatus;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitLog;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitMovement;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitParameters;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractSubPanelLog;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractSubPanelManage;
import ru.seltevo.bgbilling.kernel.contract.limit.common.service.ContractLimitService;
import ru.seltevo.bgbilling.kernel.contract.limit.server.bean.ContractLimitLogManager;
import ru.seltevo.bgbilling.kernel.contract.limit.server.bean.LimitManager;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.ChangeContractLimitEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractLimitUserLow;
import ru.seltevo.bgbilling.kernel.event.events.LimitChangedEvent;
import ru.seltevo.bgbilling.kernel.event.events.system.SystemLimitChangedEvent;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.limit.common.service.ContractLimitService")
public class ContractLimitServiceImpl
        extends AbstractService
        implements ContractLimitService
{
    ContractDao contractDao = null;

    /**
     * Creates the ContractDao on first use with the connection and userId at that moment, then
     * returns the same instance on later calls from this service object.
     */
    private ContractDao getContractDao() {
        if (contractDao == null) {
            contractDao = new ContractDao(getConnection(), userId);
        }

        return contractDao;
    }

    @Override
    public SearchResult<ContractLimitLog> searchContractLimitLogList(int contractId, Period period, String[] sort, Page page) throws BGException, BGMessageException
    {
        // The log manager is closed by try-with-resources, and the SearchResult built from the
        // caller's period, page and sort is filled in place before it is returned.
        try (ContractLimitLogManager limitLogManager = new ContractLimitLogManager(getConnection()))
        {
            SearchResult<ContractLimitLog> searchResult = new SearchResult<>(period, page, sort);
            limitLogManager.searchContractLimitLog(searchResult, contractId);

            return searchResult;
        }
    }

    @Override
    public SearchResult<ContractLimitAvto> searchContractLimitAvtoList(int contractId, String status, String[] sort, Page page)
            throws BGException, BGMessageException
    {
        // The status string is passed unchanged to LimitManager as a filter.
        SearchResult<ContractLimitAvto> searchResult = new SearchResult<>(page, sort);
        new LimitManager(getConnection()).searchContractLimitAvto(searchResult, contractId, status);
        return searchResult;
    }

    /**
     * contractIds is a comma-separated list with whitespace trimmed, so "12, 15" updates contracts
     * 12 and 15; a non-numeric entry throws NumberFormatException. A positive period adds limit as
     * a delta with a scheduled task, zero sets limit as the new absolute value, and a negative
     * period does nothing. Every contract gets an empty comment.
     */
    @Override
    public void updateContractLimitPeriodGroupOperation(String contractIds, BigDecimal limit, int period)
            throws BGException, BGMessageException
    {
        if (period > 0)
        {
            for (String contractId : contractIds.split(","))
            {
                updateContractLimitPeriod(Integer.parseInt(contractId.trim()), limit, period, "");
            }
        }
        else if (period == 0)
        {
            for (String contractId : contractIds.split(","))
            {
                updateContractLimit(Integer.parseInt(contractId.trim()), limit, "");
            }
        }
    }

    @Override
    public void updateContractLimitPeriod(int contractId, BigDecimal limit, int period, String comment) throws BGException, BGMessageException
    {
        // Rejects a non-positive contract id or a negative period; a period of 0 passes.
        if (contractId < 1 || period < 0)
        {
            throw new BGMessageException("Ошибка в параметрах cid=" + contractId + "; period=" + period);
        }

        // An unknown contract gives null, and the method then returns without requesting the event
        // or changing anything.
        Contract contract = getContractDao().get(contractId);

        LimitManager limitManager = new LimitManager(getConnection());
        if (contract != null)
        {
            ChangeContractLimitEvent event = new ChangeContractLimitEvent(contract.getId(), userId);
            event = EventProcessor.getInstance().request(event);
            if (Utils.notBlankString(event.getMessage()))
            {
                throw new BGMessageException(event.getMessage());
            }

            // A processed event means a handler has already dealt with the change, so the limit is
            // left untouched here.
            if (!event.isProcessed())
            {
                // The limit argument is a delta: a current limit of 100 and a limit of 50 store
                // 150.
                BigDecimal currentLimit = contract.getBalanceLimit();
                BigDecimal newLimit = currentLimit.add(limit);
                limitManager.updateContractLimit(userId, newLimit, contractId, comment, period);

                // Both events are published after commit, so listeners do not see a change that is
                // rolled back.
                context.publishAfterCommit(new SystemLimitChangedEvent(contractId, newLimit));
                context.publishAfterCommit(new LimitChangedEvent(contractId, newLimit));

                // The task date is the current time plus period days; with period 7, a call today
                // produces a date seven days ahead.
                Calendar dt = new GregorianCalendar();
                dt.add(Calendar.DAY_OF_YEAR, period);

                // The task records the delta rather than the resulting limit, along with the
                // contract, the acting user and status ON.
                LimitChangeTask task = new LimitChangeTask();
                task.setContractId(contractId);
                task.setDate(dt.getTime());
                task.setUserId(userId);
                task.setDeltaSum(limit);
                task.setStatus(ContractLimitAvtoStatus.ON);
                limitManager.addMoveTask(task);
            }
        }
    }


    /**
     * Изменить лимит договора с возвратом
     */
    @Override
    public void contractLimitMove(int contractId, BigDecimal amount, int days)
            throws BGException, BGMessageException
    {
        LimitManager lm = new LimitManager(getConnection());

        // Контрольное значение лимита баланса
        ContractLimitManager clm = new ContractLimitManager(getConnection());

        Contract contract = getContractDao().get(contractId);

        // The event is requested with -1 in place of the service's userId.
        ChangeContractLimitEvent event = new ChangeContractLimitEvent(contract.getId(), -1);
        event = EventProcessor.getInstance().request(event);
        if (Utils.notBlankString(event.getMessage()))
        {
            throw new BGMessageException(event.getMessage());
        }

        if (!event.isProcessed())
        {
            ContractLimitParameters clp = clm.getContractLimitParameters(getSetup(), contract);
            // The method returns silently, with no error, when no limit parameters exist, amount
            // or days is not positive, or the contract's balance mode is not 1.
            if (clp == null || amount.compareTo(BigDecimal.ZERO) <= 0 || days <= 0 ||
                    contract.getBalanceMode() != 1
            )
                return;

            // Both ranges are inclusive: an amount equal to minSumm or maxSumm passes, and so does
            // a day count equal to minDays or maxDays.
            if (amount.compareTo(clp.getMinSumm()) < 0 || amount.compareTo(clp.getMaxSumm()) > 0)
                throw new BGMessageException("Сумма должна быть в пределах от "
                        + Utils.formatBigDecimalSumm(clp.getMinSumm()) + " до "
                        + Utils.formatBigDecimalSumm(clp.getMaxSumm()));

            if (days < clp.getMinDays() || days > clp.getMaxDays())
                throw new BGMessageException("Количество дней должно быть в пределах от "
                        + clp.getMinDays() + " до "
                        + clp.getMaxDays());

            // The limit after lowering must not drop below minLimit. With a limit of 0 and a
            // minLimit of -1000, an amount of 500 (giving -500) passes, while 1500 (giving -1500)
            // is rejected.
            if (contract.getBalanceLimit().subtract(amount).compareTo(clp.getMinLimit()) < 0)
                throw new BGMessageException("Понижение лимита ниже "
                        + Utils.formatBigDecimalSumm(clp.getMinLimit()) + " невозможно.");

            // The contract is reloaded after lowLimit so the published events carry the limit as
            // it stands after the change.
            lm.lowLimit(contractId, amount,    days);
            contract = getContractDao().get(contractId);

            context.publishAfterCommit(new ContractLimitUserLow(userId, contractId, amount, days));
            context.publishAfterCommit(new SystemLimitChangedEvent(contractId, contract.getBalanceLimit()));
            context.publishAfterCommit(new LimitChangedEvent(contractId, contract.getBalanceLimit()));
        }
    }


    /**
     * Список движения перемещения лимита договора
     */
    @Override
    public List<ContractLimitMovement> contractLimitMovementList(int contractId, Date dateFrom, Date dateTo)
            throws BGException, BGMessageException
    {
        // The movement DAO is closed by try-with-resources once the list is returned.
        try (ContractLimitMovementDao limitMovementDao = new ContractLimitMovementDao(getConnection()))
        {
            return limitMovementDao.list(contractId, dateFrom, dateTo);
        }
    }

    @Override
    public ContractLimitParameters contractLimitParametersGet(int contractId)
            throws BGException, BGMessageException
    {
        Contract contract = getContractDao().get(contractId);

        try
        {
            return new ContractLimitManager(getConnection()).getContractLimitParameters(getSetup(), contract);
        }
        catch (BGException e)
        {
            // Every BGException reaches the client as a BGMessageException: one that already is a
            // BGMessageException is rethrown as is, and any other is rewrapped with its message.
            if (e instanceof BGMessageException) throw (BGMessageException) e;
            throw new BGMessageException(e.getMessage());
        }
    }

    @Override
    public BigDecimal contractLimitGet(final int contractId)
            throws BGException, BGMessageException
    {
        Contract contract = getContractDao().get(contractId);
        // Returns null for an unknown contract, whereas getCurrentContractLimit returns zero in
        // that case.
        return contract != null ? contract.getBalanceLimit() : null;
    }

    @Override
    public void cancelLimitChangeTask(int contractId, List<Integer> taskIds) throws BGException, BGMessageException
    {
        new LimitManager(getConnection()).cancelMoveTask(contractId, taskIds);
    }

    @Override
    public void updateContractLimit(int contractId, BigDecimal limit, String comment) throws BGException, BGMessageException
    {
        ChangeContractLimitEvent event = new ChangeContractLimitEvent(contractId, userId);
        event = EventProcessor.getInstance().request(event);
        if (Utils.notBlankString(event.getMessage()))
        {
            throw new BGMessageException(event.getMessage());
        }

        if (!event.isProcessed())
        {
            LimitManager limitManager = new LimitManager(getConnection());

            // Before an absolute limit is set, each pending move task of the contract is removed
            // through deleteMoveTaskAndLog, using the task's own contract and user ids.
            List<LimitChangeTask> taskList = limitManager.getContractMoveTasks(contractId);
            for (LimitChangeTask task : taskList)
            {
                limitManager.deleteMoveTaskAndLog(task.getId(), task.getContractId(), task.getUserId());
            }

            // Here limit is the new absolute value, written with a period of 0.
            limitManager.updateContractLimit(userId, limit, contractId, comment, 0);

            context.publishAfterCommit(new SystemLimitChangedEvent(contractId, limit));
            context.publishAfterCommit(new LimitChangedEvent(contractId, limit));
        }
    }

    @Override
    public boolean checkContractLimitUpdate(int contractId, Holder<Integer> amount) throws BGException, BGMessageException
    {
        LimitManager limitManager = new LimitManager(getConnection());
        // The Holder out-parameter receives the number of pending move tasks. The boolean result
        // comes only from the setup key reject.limit.update (default false) and does not depend on
        // that count.
        amount.value = limitManager.getContractMoveTasks(contractId).size();

        return getSetup().getBoolean("reject.limit.update", false);
    }

    @Override
    public BigDecimal getCurrentContractLimit(int contractId) throws BGException, BGMessageException
    {
        // Uses its own ContractDao, closed on return, rather than the cached one, and returns zero
        // for an unknown contract.
        try(ContractDao contractDao = new ContractDao(getConnection(), userId) ) {
            Contract contract = contractDao.get(contractId);
            return contract != null ? contract.getBalanceLimit() : BigDecimal.ZERO;
        }
    }

    @Override
    public SearchResult<ContractSubPanelLog> searchContractLimitLog(int contractId, Page page, Period period, String[] sort) throws BGException
    {
        SearchResult<ContractSubPanelLog> contractLimitParametersSearchResult = new SearchResult<>();
        List<ContractSubPanelLog> list = contractLimitParametersSearchResult.getList();
        contractLimitParametersSearchResult.setPage(page);

        try
        {
            // With no period, null is passed for both dates when converting.
            Calendar date1 = TimeUtils.convertDateToCalendar(period != null ? period.getDateFrom() : null);
            Calendar date2 = TimeUtils.convertDateToCalendar(period != null ? period.getDateTo() : null);

            LimitManager lm = new LimitManager(getConnection());

            for (LimitManager.UserLimitMove userLimitMove : lm.getUserLimitMove(contractId, date1, date2))
            {
                ContractSubPanelLog log = new ContractSubPanelLog();
                log.setContractId(contractId);
                log.setDate1(userLimitMove.getDate1().getTime());
                log.setDate2(userLimitMove.getDate2().getTime());
                log.setSum(new BigDecimal(userLimitMove.getSumm()));
                // Status codes map to "not repaid" (0), "partly repaid" (1) and "repaid" (2), and
                // any other code maps to "overdue".
                switch (userLimitMove.getStatus())
                {
                    case 0:
                        log.setStatus("не погашено");
                        break;
                    case 1:
                        log.setStatus("частично погашено");
                        break;
                    case 2:
                        log.setStatus("погашено");
                        break;

                    default:
                        log.setStatus("просрочено");
                        break;
                }
                list.add(log);
            }
        }
        catch (Exception ex)
        {
            // Any exception from loading the moves is wrapped in BGException.
            throw new BGException(ex);
        }

        return contractLimitParametersSearchResult;
    }

    @Override
    public SearchResult<ContractSubPanelManage> searchContractLimitManage(int contractId, Page page, String[] sort) throws BGException
    {
        SearchResult<ContractSubPanelManage> searchResult = new SearchResult<>();
        searchResult.setPage(page);
        LimitManager limitManager = new LimitManager(getConnection());
        // LimitManager receives the SearchResult holding the caller's page, and the list it
        // returns becomes the result's list.
        searchResult.setList(limitManager.getContractManage(searchResult, contractId));

        return searchResult;
    }

    @Override
    public void setContractLimitMode(int contractId, int mode) throws BGException, BGMessageException
    {
        LimitManager limitManager = new LimitManager(getConnection());
        int currentMode = limitManager.getLimitMode(contractId);

        // The mode is written only when it differs from the current one, using a second
        // LimitManager on the same connection.
        if (currentMode != mode) {
            new LimitManager(getConnection()).setLimitManageMode(userId, contractId, mode);
        }
    }
}
