/*
 * Stores and queries dated status intervals for contracts and their objects, and rewrites
 * overlapping intervals when a new status is applied. Every read turns rows into ContractStatus
 * values through getFromRS. Writes go through updateImpl or updateStatus: a positive id means
 * UPDATE, otherwise INSERT with the new key written back. changeStatus is the main path. It
 * schedules future tasks, trims, splits or deletes the stored intervals the new one overlaps, and
 * saves the new interval. It then copies a status that is in force onto the contract or object
 * row, writes a log entry and, when configured, repeats for sub-contracts. Modification events go
 * to the thread's server context after commit when there is one, and otherwise straight to the
 * event processor.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean;

import seltevo.billing.server.util.Config;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.emuns.BGEntityType;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatusLog;
import ru.seltevo.bgbilling.kernel.contract.status.server.StatusCache;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.ContractObjectStatusChangedEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractObjectStatusChangedTopicEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractSetStatusLogicEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractStatusChangedEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractStatusChangedTopicEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractStatusChangingEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractStatusModifiedEvent;
import ru.seltevo.bgbilling.kernel.task.common.bean.BGFutureTask;
import ru.seltevo.bgbilling.kernel.task.common.bean.enums.BGFutureTaskType;
import ru.seltevo.bgbilling.kernel.task.server.bean.BGFutureTaskDao;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.Result;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.common.worker.ThreadContext;

/**
 * Rows with object_id 0 hold contract-level statuses. Rows with a positive object_id belong to one
 * object of the contract. date2 set to NULL marks an open-ended interval.
 */
public class ContractStatusDao extends AbstractIdDao<ContractStatus> {
    /**
     * Captured once in the constructor. It is null when the current thread context is not a
     * ServerContext, and then modification events are published at once through ep instead of
     * after commit.
     */
    private final ServerContext context;
    private final EventProcessor ep;

    @Override
    protected ContractStatus getFromRS(final ResultSet rs) throws SQLException, BGException {
        return ContractStatus.builder()
                .setId(rs.getInt("id"))
                .setContractId(rs.getInt("cid"))
                .setObjectId(rs.getInt("object_id"))
                .setDateFrom(rs.getDate("date1"))
                .setDateTo(rs.getDate("date2"))
                .setStatus(rs.getInt("status"))
                .setComment(rs.getString("comment"))
                .build();
    }

    /**
     * Binds the DAO to the "contract_status" table on the given connection and picks the event
     * route used by updateStatus and deleteStatus.
     */
    public ContractStatusDao(final Connection con) {
        super(con, 0, "contract_status");
        final ThreadContext context = ThreadContext.get();
        if (context instanceof ServerContext) {
            this.context = (ServerContext) context;
        } else {
            this.context = null;
        }
        this.ep = EventProcessor.getInstance();
    }

    @Override
    protected void updateImpl(ContractStatus status) throws BGException, SQLException {
        Objects.requireNonNull(status);
        boolean update = status.getId() > 0;
        String query = (update ? "UPDATE " : "INSERT INTO ") + tableName + " SET date1=?, date2=?, status=?, comment=?"
                + (update ? " WHERE id=?" : ", cid=?, object_id=?");
        try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
            int index = 1;
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(status.getDateFrom()));
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(status.getDateTo()));
            ps.setInt(index++, status.getStatus());
            ps.setString(index++, status.getComment());
            if (update) {
                ps.setInt(index++, status.getId());
            } else {
                ps.setInt(index++, status.getContractId());
                ps.setInt(index++, status.getObjectId());
            }
            ps.executeUpdate();
            if (!update) {
                status.setId(ServerUtils.lastInsertId(ps));
            }
        }
    }

    /**
     * Object id 0 restricts the lookup to contract-level rows.
     */
    public ContractStatus getStatus(int cid, LocalDate date) throws BGException {
        return getStatus(cid, 0, date);
    }

    /**
     * Возвращает статус объекта на указанную дату.
     *
     * @param cid
     * @param object_id
     * @param date
     * @return
     */
    public ContractStatus getStatus(int cid, int object_id, LocalDate date) throws BGException {
        // Null is returned when no interval covers the date.
        ContractStatus result = null;

        // With object_id > 0 both the contract's own rows and the object's rows match. The date
        // bounds are inclusive at both ends, and a NULL date2 means the interval never ends.
        String query = "SELECT * FROM " + tableName
                + " WHERE cid=? AND (object_id=0 " + (object_id > 0 ? " OR object_id=?" : "") + ")"
                + " AND date1<=? AND (date2 IS NULL OR date2>=?)";

        try (PreparedStatement ps = con.prepareStatement(query)) {
            final Date sqlDate = TimeUtils.convertLocalDateToSqlDate(date);

            int i = 1;
            ps.setInt(i++, cid);
            if (object_id > 0) {
                ps.setInt(i++, object_id);
            }
            // The same day is bound twice, once for the start bound and once for the end bound.
            ps.setDate(i++, sqlDate);
            ps.setDate(i++, sqlDate);
            try (ResultSet rs = ps.executeQuery()) {
                ContractStatus contractStatus = null;
                ContractStatus objectStatus = null;
                // Rows are sorted into object and contract buckets. A later row of the same kind
                // replaces an earlier one, so one value of each kind is kept.
                while (rs.next()) {
                    ContractStatus status = getFromRS(rs);
                    if (status.getObjectId() > 0) {
                        objectStatus = status;
                    } else {
                        contractStatus = status;
                    }
                }

                // при одновременном наличии приоритет отдается статусу объекта
                result = objectStatus != null ? objectStatus : contractStatus;
            }
        } catch (SQLException ex) {
            throw new BGException(ex);
        }


        return result;
    }

    public List<ContractStatus> getStatusList(int cid, java.util.Date date) throws BGException {
        return getStatusList(cid, 0, date);
    }

    /**
     * Возвращает активные статусы объекта на указанную дату.
     *
     * @param cid
     * @param date
     * @return
     */
    public List<ContractStatus> getStatusList(int cid, int object_id, java.util.Date date) throws BGException {
        // Only rows for exactly this object_id match, so 0 gives contract rows only. Intervals
        // that start after the date are included too, because date1 is not bounded; only intervals
        // that ended before the date are dropped.
        List<ContractStatus> result = new ArrayList<>();

        String query = "SELECT * FROM " + tableName
                + " WHERE cid=? AND object_id=? AND (date2 IS NULL OR ?<=date2) ORDER BY date1";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            int i = 1;
            ps.setInt(i++, cid);
            ps.setInt(i++, object_id);
            ps.setDate(i++, TimeUtils.convertDateToSqlDate(date));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(getFromRS(rs));
                }
            }
        } catch (Exception ex) {
            // Any exception, not only SQLException, is wrapped into BGException.
            throw new BGException(ex);
        }

        return result;
    }

    /**
     * Возвращает все статусы договора.
     *
     * @param cid
     * @return
     * @throws BGException
     */
    public List<ContractStatus> getStatusList(int cid) throws BGException {
        // Contract-level rows only, ordered by start date, with no date filter.
        return list("cid=? AND object_id=0", "date1", cid);
    }

    /**
     * Возвращает все статусы договора и его объекта.
     *
     * @param cid
     * @return
     * @throws BGException
     */
    public List<ContractStatus> getStatusList(int cid, int object_id) throws BGException {
        // The parameter array matches the placeholders: one value when object_id is 0, two when
        // the object's rows are added.
        return list("cid=? AND (object_id=0 " + (object_id > 0 ? " OR object_id=?" : "") + ")",
                "date1", object_id > 0 ? new Object[]{cid, object_id} : new Object[]{cid});
    }

    /**
     * Возвращает все статусы с учетом пагинации.
     *
     * @param searchResult
     * @param cid
     * @throws BGException
     */
    public void searchContractStatus(SearchResult<ContractStatus> searchResult, int cid, int object_id)
            throws BGException {
        // Exact object_id match, newest start first. The page taken from searchResult is passed
        // in, and the page returned is copied back with the list.
        Result<ContractStatus> result = list(searchResult.getPage(), "cid=? AND object_id=?", "date1 desc",
                cid, object_id);
        searchResult.setList(result.getList());
        searchResult.setPage(result.getPage());
    }

    /**
     * Возвращает список статусов по объекту, действующих начиная с указанной даты.
     *
     * @param contractId
     * @return
     * @throws BGException
     */
    public List<ContractStatus> list(final int contractId, final LocalDate date) throws BGException {
        return list(contractId, 0, date);
    }

    /**
     * A null date drops the date filter and returns every interval. Otherwise only intervals
     * ending on or after the date, or open-ended ones, are returned. A positive objectId adds that
     * object's rows to the contract's own rows.
     */
    public List<ContractStatus> list(final int contractId, final int objectId, final LocalDate date) throws BGException {
        List<ContractStatus> result = new ArrayList<>();

        final boolean useDate = date != null;

        String query = "SELECT * FROM " + tableName
                + " WHERE cid=? AND ( object_id=0 " + (objectId > 0 ? " OR object_id=?" : "") + " ) "
                + (useDate ? " AND (date2 IS NULL OR ?<=date2)" : "")
                + " ORDER BY date1";

        try (PreparedStatement ps = con.prepareStatement(query)) {
            int i = 1;
            ps.setInt(i++, contractId);
            if (objectId > 0)
                ps.setInt(i++, objectId);
            if (useDate)
                ps.setDate(i++, TimeUtils.convertLocalDateToSqlDate(date));

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next())
                    result.add(getFromRS(rs));
            }
        } catch (SQLException ex) {
            throw new BGException(ex);
        }

        return result;
    }

    /**
     * The comparison is strict, so an interval starting on the given day itself is not returned.
     * Only contract-level rows are read.
     */
    public List<ContractStatus> getStatusListAfterDate(int cid, Calendar date) throws BGException {
        List<ContractStatus> result = new ArrayList<>();

        String query = "SELECT * FROM " + tableName + " WHERE cid=? AND object_id=0 AND date1>? ORDER BY date1";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, cid);
            ps.setDate(2, TimeUtils.convertCalendarToSqlDate(date));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next())
                    result.add(getFromRS(rs));
            }
        } catch (SQLException ex) {
            throw new BGException(ex);
        }

        return result;
    }

    /**
     * Copies the status code and the interval start onto the contract row. Whether the status is
     * currently in force is left to the caller.
     */
    public void setContractStatus(ContractStatus status) throws BGException {
        String query = "UPDATE contract SET status=?, status_date=? WHERE id=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, status.getStatus());
            ps.setDate(2, TimeUtils.convertDateToSqlDate(status.getDateFrom()));
            ps.setInt(3, status.getContractId());
            ps.executeUpdate();
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

    /**
     * Same as setContractStatus, but for the object row keyed by the status's object id.
     */
    public void setContractObjectStatus(ContractStatus status) throws BGException {
        String query = "UPDATE `object` SET status=?, status_date=? WHERE id=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, status.getStatus());
            ps.setDate(2, TimeUtils.convertDateToSqlDate(status.getDateFrom()));
            ps.setInt(3, status.getObjectId());
            ps.executeUpdate();
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

    /**
     * Valid means a start date is set and the end is either open or not before the start. A
     * one-day interval from day 10 to day 10 passes; from day 10 to day 9 fails.
     */
    public static boolean isStatusPeriodValid(ContractStatus status) {
        return status.getDateFrom() != null &&
                (status.getDateTo() == null || TimeUtils.dateBeforeOrEq(status.getDateFrom(), status.getDateTo()));
    }

    /**
     * Runs the full change with events enabled.
     */
    public void changeStatus(ContractStatus newStatus, Integer userId) throws Exception {
        changeStatus(newStatus, userId, true);
    }

    /**
     * Side effect on the argument: for a status already in force and ending after today, the
     * caller's object loses its end date before it is cloned.
     */
    public void changeStatus(ContractStatus newStatus, Integer userId, boolean processEvent) throws Exception {
        Objects.requireNonNull(newStatus);

        // Date only, so all the checks below compare whole calendar days.
        final LocalDate now = LocalDate.now();

        final LocalDate statusFrom = TimeUtils.convertDateToLocalDate(newStatus.getDateFrom());
        final LocalDate statusTo = TimeUtils.convertDateToLocalDate(newStatus.getDateTo());

        // A task is scheduled unless the status ended before today; addFutureStatusTask decides
        // which tasks to create.
        if (statusTo == null || !statusTo.isBefore(now)) {
            addFutureStatusTask(newStatus, userId != null ? userId : 0); // добавить задачу на выполнение в будущем
        }

        // Example: today is day 10 and the status runs from day 5 to day 20. It is stored from day
        // 5 with no end, and the task for day 21 restores the earlier status. A status ending
        // today keeps its end, because isAfter(now) is false.
        if ((statusFrom == null || !statusFrom.isAfter(now)) // если этот статус наступил
                && (statusTo == null || statusTo.isAfter(now))) { // и еще не закончился
            newStatus.setDateTo(null); // обнулить дату окончания, окончание обработает задача в будущем
        }

        // A status that starts later is represented only by its scheduled task, so nothing is
        // stored now.
        if (statusFrom != null && statusFrom.isAfter(now)) { // этот статус ещё не наступил
            return;
        }

        userId = userId != null ? userId : 0;

        // Server setup flag, off by default. When on, event handlers may take over the overlap
        // handling of single rows.
        boolean useEventSetStatusLogic = Setup.getSetup().getBoolean("use.event.set.status.logic", false);

        // сохранить оригинальный статус для последующего обновления
        ContractStatus originalStatus = newStatus.clone();
        newStatus = newStatus.clone();

        Contract contract;
        // If the contract does not exist the call ends quietly, after any future tasks were
        // already added.
        try (ContractDao contractDao = new ContractDao(con, 0)) {
            contract = contractDao.get(originalStatus.getContractId());
        }
        if (contract == null)
            return;

        Calendar prevDay = null;
        Calendar nextDay = null;

        // prevDay is the day before the new start and becomes the new end of a trimmed earlier
        // interval. nextDay is the day after the new end and stays null for an open-ended status.
        // Cases 3 and 4 require a new end, so they are the only ones that read it.
        prevDay = new GregorianCalendar();
        prevDay.setTime(originalStatus.getDateFrom());
        prevDay.add(Calendar.DAY_OF_MONTH, -1);

        if (originalStatus.getDateTo() != null) {
            nextDay = new GregorianCalendar();
            nextDay.setTime(originalStatus.getDateTo());
            nextDay.add(Calendar.DAY_OF_YEAR, 1);
        }

        List<ContractStatus> statusList = new ArrayList<>();
        // Candidates are the rows for exactly this object id that end on or after the new start,
        // in start order.
        try (ContractStatusDao contractStatusDao = new ContractStatusDao(con)) {
            statusList.addAll(contractStatusDao.getStatusList(originalStatus.getContractId(),
                    originalStatus.getObjectId(), originalStatus.getDateFrom()));
            for (ContractStatus status : statusList) {
                // newStatus is not changed inside the loop, so this check either passes for every
                // row or stops at the first one.
                if (!isStatusPeriodValid(newStatus)) {
                    break;
                }
                // A handler that marks the event processed has dealt with this row, and the
                // built-in cases are skipped for it.
                if (useEventSetStatusLogic) {
                    ContractSetStatusLogicEvent contractSetStatusLogicEvent = new ContractSetStatusLogicEvent(userId,
                            status, newStatus, originalStatus);
                    contractSetStatusLogicEvent = EventProcessor.getInstance().request(contractSetStatusLogicEvent);
                    if (contractSetStatusLogicEvent.isProcessed()) {
                        continue;
                    }
                }
                // Варианты возможного пересечения интервалов статуса
                // 1) интервалы не пересекаются и не касаются
                if ((newStatus.getDateFrom() != null && status.getDateTo() != null &&
                        !TimeUtils.dateBeforeOrEq(newStatus.getDateFrom(), status.getDateTo())) ||
                        (newStatus.getDateTo() != null && status.getDateFrom() != null &&
                                !TimeUtils.dateBeforeOrEq(status.getDateFrom(), newStatus.getDateTo()))) {
                    continue;
                }

                // 2) новый статус полностью "перекрывает" текущий
                if (TimeUtils.dateBeforeOrEq(newStatus.getDateFrom(), status.getDateFrom()) &&
                        (newStatus.getDateTo() == null ||
                                status.getDateTo() != null && TimeUtils.dateBeforeOrEq(status.getDateTo(), newStatus.getDateTo()))) {
                    deleteStatus(status, userId);
                    continue;
                }

                // 3) новый статус целиком лежит внутри текущего
                if (newStatus.getDateTo() != null && TimeUtils.periodInRange(
                        newStatus.getDateFrom(), newStatus.getDateTo(), status.getDateFrom(), status.getDateTo())) {

                    // 3.1) вначале создаём еще один статус из остатка текущего
                    ContractStatus nextStatus = status.clone();
                    // The copy keeps every field of the stored row except its start. It is written
                    // only if the remaining period is still valid.
                    nextStatus.setDateFrom(nextDay.getTime());
                    if (isStatusPeriodValid(nextStatus)) {
                        updateStatus(nextStatus, userId);
                    }

                    // 3.2) теперь меняем дату окончания текущего статуса и обновляем (или удаляем) его
                    status.setDateTo(prevDay.getTime());
                    doByPeriod(status, userId);

                    continue;
                }

                // 4) начало текущего статуса попадает на новый
                if (newStatus.getDateTo() != null && TimeUtils.dateInRange(
                        status.getDateFrom(), newStatus.getDateFrom(), newStatus.getDateTo())) {
                    status.setDateFrom(nextDay.getTime());
                    doByPeriod(status, userId);
                    continue;
                }

                // 5) конец текущего статуса попадает на новый либо текущий статус бессрочный
                if (status.getDateTo() == null || TimeUtils.dateInRange(
                        status.getDateTo(), newStatus.getDateFrom(), newStatus.getDateTo())) {
                    status.setDateTo(prevDay.getTime());
                    doByPeriod(status, userId);
                }
            }

            // Built without an id, so updateStatus inserts it as a new row instead of overwriting
            // one.
            ContractStatus statusEvent = ContractStatus.builder()
                    .setContractId(newStatus.getContractId())
                    .setObjectId(newStatus.getObjectId())
                    .setDateFrom(newStatus.getDateFrom())
                    .setDateTo(newStatus.getDateTo())
                    .setStatus(newStatus.getStatus())
                    .setComment(newStatus.getComment())
                    .build();
            // publish "before status changed event"
            if (processEvent) {
                // Sent through request before anything is saved, so handlers see the change ahead
                // of the write. It is skipped when processEvent is false.
                ContractStatusChangingEvent ed = new ContractStatusChangingEvent(userId, statusEvent, originalStatus);
                EventProcessor.getInstance().request(ed);
            }

            // Only valid intervals are stored, and an object-level status with code -1 is not
            // inserted.
            if (isStatusPeriodValid(statusEvent) && !(statusEvent.getObjectId() > 0 && statusEvent.getStatus() == -1)) {
                updateStatus(statusEvent, userId);
            }
            // Compared with the current instant. Because the end of a running status was cleared
            // earlier, a status in force usually arrives here open-ended.
            final java.util.Date date = new java.util.Date();
            // если статус начался до текущего момента времени и при этом не закончился, то его надо применить к договору
            if (TimeUtils.dateBeforeOrEq(statusEvent.getDateFrom(), date) &&
                    (statusEvent.getDateTo() == null
                            || TimeUtils.dateBeforeOrEq(date, statusEvent.getDateTo()))) {
                // Object id 0 updates the contract row and queues contract events; any other id
                // updates the object row and queues object events. Both event kinds are published
                // only after commit.
                if (statusEvent.getObjectId() == 0) {
                    contractStatusDao.setContractStatus(statusEvent);
                    if (processEvent) {
                        EventProcessor.getInstance().publishAfterCommit(new ContractStatusChangedEvent(statusEvent, userId));
                        EventProcessor.getInstance().publishAfterCommit(new ContractStatusChangedTopicEvent(statusEvent, userId));
                    }
                } else {
                    contractStatusDao.setContractObjectStatus(statusEvent);
                    if (processEvent) {
                        EventProcessor.getInstance().publishAfterCommit(new ContractObjectStatusChangedEvent(statusEvent, userId));
                        EventProcessor.getInstance().publishAfterCommit(new ContractObjectStatusChangedTopicEvent(statusEvent, userId));
                    }
                }
            }

            // The log records the requested interval from originalStatus, not the rows trimmed
            // above.
            ContractStatusLog log = ContractStatusLog.builder()
                    .setDate(new java.util.Date())
                    .setContractId(originalStatus.getContractId())
                    .setObjectId(originalStatus.getObjectId())
                    .setComment(originalStatus.getComment())
                    .setUserId(userId)
                    .setStatus(originalStatus.getStatus())
                    .setDate1(originalStatus.getDateFrom())
                    .setDate2(originalStatus.getDateTo())
                    .build();
            // если статус или дата его действия изменились, следует сообщить об этом примечаниями в журнал статусов
            if (originalStatus.getStatus() != statusEvent.getStatus() ||
                    statusEvent.getDateFrom() == null || originalStatus.getDateFrom().getTime() != statusEvent.getDateFrom().getTime() ||
                    (originalStatus.getDateTo() == null && statusEvent.getDateTo() != null) ||
                    (originalStatus.getDateTo() != null && statusEvent.getDateTo() == null) ||
                    (originalStatus.getDateTo() != null && statusEvent.getDateTo() != null &&
                            originalStatus.getDateTo().getTime() != statusEvent.getDateTo().getTime())) {
                log.setComment(log.getComment() + "; статус изменился (последний промежуток: "
                        + TimeUtils.formatDate(statusEvent.getDateFrom()) + "-" + TimeUtils.formatDate(statusEvent.getDateTo())
                        + ":" + StatusCache.getInstance().getStatusTitle(statusEvent.getStatus()) + ")");
                if (!isStatusPeriodValid(statusEvent)) {
                    log.setComment(log.getComment() + "(т.е. выродился)");
                }
            }
            // если комментарий изменился- следует об этом проинформировать
            if (!originalStatus.getComment().equals(statusEvent.getComment())) {
                log.setComment(log.getComment() + "; комментарий изменился: \"" +
                        statusEvent.getComment() + "\"");
            }
            // Written through a separate log DAO on the same connection, so it shares the
            // transaction of the changes above.
            saveLog(log);

            // For a super contract the same request is replayed for each sub-contract by swapping
            // the contract id on originalStatus. Each recursive call clones its argument and runs
            // the whole procedure, including tasks, log and further propagation.
            if (contract.isSuper()) {
                // Both switches are read through ContractStatusManagerConf; dependent
                // sub-contracts are on and independent ones off by default.
                ContractStatusManagerConf conf = Setup.getSetup().getConfig(0, ContractStatusManagerConf.class);
                if (conf.dependSubContractStatusChange) {
                    for (int subId : Utils.toIntegerList(contract.getDependSubList())) {
                        originalStatus.setContractId(subId);
                        changeStatus(originalStatus, userId, processEvent);
                    }
                }

                if (conf.independSubContractStatusChange) {
                    try (ContractDao contractDao = new ContractDao(con, 0)) {
                        for (Contract contr : contractDao.getSubContracts(contract.getId(), 1)) {
                            originalStatus.setContractId(contr.getId());
                            changeStatus(originalStatus, userId, processEvent);
                        }
                    }
                }
            }
        }
    }

    /**
     * Добавляет или изменяет задачу на смену статуса в будущем.
     *
     * @param newStatus объект статуса
     * @throws Exception в случае ошибки
     */
    private void addFutureStatusTask(ContractStatus newStatus, int userId) throws Exception {
        final LocalDate now = LocalDate.now();

        final LocalDate statusFrom = TimeUtils.convertDateToLocalDate(newStatus.getDateFrom());
        final LocalDate statusTo = TimeUtils.convertDateToLocalDate(newStatus.getDateTo());

        try (BGFutureTaskDao futureTaskDao = new BGFutureTaskDao(con)) {
            // для интервала с датой окончания - создаём задачу, которая вернёт предыдущий статус после его окончания
            if ((statusFrom == null || statusFrom.isBefore(now.plusDays(1)))
                    && statusTo != null && statusTo.isAfter(now.minusDays(1))) {
                List<BGFutureTask> futureTasks = futureTaskDao.list(0, BGFutureTaskType.CONTRACT_STATUS, BGEntityType.CONTRACT, newStatus.getContractId());
                // If any contract-status task already starts on the day after the end, no second
                // one is added.
                if (futureTasks.stream().filter(a -> a.getStartTime().toLocalDate().isEqual(statusTo.plusDays(1))).findFirst().isPresent()) {
                    return;
                }

                // The status to restore is the contract-level one in force the day before the
                // start. The default status is used when the start is unknown or nothing covered
                // that day.
                int status = StatusCache.getInstance().getDefaultStatus();
                if (statusFrom != null) {
                    status = Optional.ofNullable(getStatus(newStatus.getContractId(), statusFrom.minusDays(1)))
                            .map(a -> a.getStatus())
                            .orElse(status);
                }
                // The task carries the whole status as JSON: same contract and object, the
                // restored code, starting the day after the end and open-ended.
                ContractStatus contractStatus = newStatus.clone();
                contractStatus.setStatus(status);
                contractStatus.setDateFrom(TimeUtils.convertLocalDateToDate(statusTo.plusDays(1)));
                contractStatus.setDateTo(null);
                BGFutureTask futureTask = BGFutureTask.builder()
                        .setModuleId(0)
                        .setEntityType(BGEntityType.CONTRACT)
                        .setEntityId(contractStatus.getContractId())
                        .setCreateTime(LocalDateTime.now())
                        .setCreateUserId(userId)
                        .setType(BGFutureTaskType.CONTRACT_STATUS)
                        .setStartTime(TimeUtils.convertDateToLocalDateTime(contractStatus.getDateFrom())) // день после окончания статуса
                        .setData(contractStatus.toJson().toString())
                        .build();
                futureTaskDao.update(futureTask);
            }

            // если статус начнётся в будущем - заменяем задачи на дату его начала
            if (statusFrom != null && statusFrom.isAfter(now)) {
                List<BGFutureTask> futureTasks = futureTaskDao.list(0, BGFutureTaskType.CONTRACT_STATUS, BGEntityType.CONTRACT, newStatus.getContractId());
                futureTasks = futureTasks.stream().filter(a -> a.getStartTime().toLocalDate().isEqual(statusFrom)).toList();
                futureTaskDao.delete(BGFutureTaskType.CONTRACT_STATUS, futureTasks.stream().map(a -> a.getId()).toList());

                BGFutureTask futureTask = BGFutureTask.builder()
                        .setModuleId(0)
                        .setEntityType(BGEntityType.CONTRACT)
                        .setEntityId(newStatus.getContractId())
                        .setCreateTime(LocalDateTime.now())
                        .setCreateUserId(userId)
                        .setType(BGFutureTaskType.CONTRACT_STATUS)
                        .setStartTime(TimeUtils.convertDateToLocalDateTime(newStatus.getDateFrom()))
                        .setData(newStatus.toJson().toString())
                        .build();
                futureTaskDao.update(futureTask);
            }
        }
    }

    /**
     * Only id and dates are filled in the results. Status codes are put into an IN list, and a
     * null or empty set means no code filter. Only contract-level rows are read.
     */
    public List<ContractStatus> getStatusList(int contractId, Set<Integer> statuses,
            java.util.Date startMonth, java.util.Date endMonth) throws SQLException {
        ArrayList<ContractStatus> result = new ArrayList<>();

        String query = "SELECT status.id, status.date1, status.date2 FROM " + tableName +
                " AS status WHERE status.cid=? AND status.object_id=0" +
                ((statuses != null && !statuses.isEmpty()) ? (" AND status.status IN (" + Utils.toString(statuses) + ")") : "") +
                " AND (? IS NULL OR status.date1 IS NULL OR status.date1<=?) AND (status.date2 IS NULL OR status.date2>=?) ORDER BY status.date1";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            int i = 1;
            Date endMonthSql = TimeUtils.convertDateToSqlDate(endMonth);

            ps.setInt(i++, contractId);
            ps.setDate(i++, endMonthSql);
            ps.setDate(i++, endMonthSql);
            ps.setDate(i++, TimeUtils.convertDateToSqlDate(startMonth));

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(ContractStatus.builder().setId(rs.getInt(1))
                            .setDateFrom(rs.getDate(2))
                            .setDateTo(rs.getDate(3))
                            .build()
                    );
                }
            }
        }

        result.trimToSize();

        return result;
    }

    /**
     * Same filter as the previous getStatusList, for one object id, but each row is returned as a
     * period clipped to the window. Example: window day 1 to day 31, a row from day 25 with no end
     * gives day 25 to day 31, and a row ending day 10 that began before the window gives day 1 to
     * day 10.
     */
    public List<Period> getPeriodList(int contractId, int objectId, Set<Integer> statuses,
            java.util.Date startMonth, java.util.Date endMonth) throws SQLException {
        ArrayList<Period> result = new ArrayList<>();
        String query = "SELECT status.date1, status.date2 FROM " + tableName +
                " AS status WHERE status.cid=? AND status.object_id=?" +
                ((statuses != null && !statuses.isEmpty()) ? (" AND status.status IN (" + Utils.toString(statuses) + ")") : "") +
                " AND (? IS NULL OR status.date1 IS NULL OR status.date1<=?) AND (status.date2 IS NULL OR status.date2>=?) ORDER BY status.date1";

        try (PreparedStatement ps = con.prepareStatement(query)) {
            Date endMonthSql = TimeUtils.convertDateToSqlDate(endMonth);

            int i = 1;
            ps.setInt(i++, contractId);
            ps.setInt(i++, objectId);
            ps.setDate(i++, endMonthSql);
            ps.setDate(i++, endMonthSql);
            ps.setDate(i++, TimeUtils.convertDateToSqlDate(startMonth));

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    java.util.Date date1 = rs.getDate(1);
                    // A missing start, or one before the window, is replaced by startMonth, which
                    // may itself be null.
                    if (date1 == null || (startMonth != null && TimeUtils.dateBefore(date1, startMonth))) {
                        date1 = startMonth;
                    }

                    java.util.Date date2 = rs.getDate(2);
                    // A missing end, or one after the window, is replaced by endMonth; with no
                    // window end, an open row keeps a null end.
                    if (date2 == null || (endMonth != null && TimeUtils.dateBefore(endMonth, date2))) {
                        date2 = endMonth;
                    }

                    result.add(new Period(date1, date2));
                }
            }
        }

        result.trimToSize();

        return result;
    }

    /**
     * Used after trimming: a period that still holds is saved, and one whose start passed its end
     * is removed.
     */
    protected void doByPeriod(ContractStatus status, Integer userId) throws BGException {
        if (isStatusPeriodValid(status)) { // Если после изменения период валидный (дата1 <= дата2)
            updateStatus(status, userId);
        } else { // Если после изменения период стал невалидным (дата1 > дата2)
            // статус перетёрт другим, просто удаляем его
            deleteStatus(status, userId);
        }
    }

    protected void saveLog(ContractStatusLog log) throws Exception {
        try (ContractStatusLogDao contractStatusLogDao = new ContractStatusLogDao(con)) {
            contractStatusLogDao.update(log);
        }
    }

    /**
     * Same statement as updateImpl, but it also sends a modification event. The event has null as
     * the previous state and the row as the new state, for updates as well as inserts.
     */
    protected void updateStatus(ContractStatus status, Integer userId) throws BGException {
        boolean update = (status.getId() > 0);

        String query = (update ? "UPDATE " : "INSERT INTO ") + tableName + " SET date1=?, date2=?,"
                + " status=?, comment=?" + (update ? " WHERE id=?" : ", cid=?, object_id=?");
        try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
            int i = 1;
            ps.setDate(i++, TimeUtils.convertDateToSqlDate(status.getDateFrom()));
            ps.setDate(i++, TimeUtils.convertDateToSqlDate(status.getDateTo()));
            ps.setInt(i++, status.getStatus());
            ps.setString(i++, status.getComment());
            if (update) {
                ps.setInt(i++, status.getId());
            } else {
                ps.setInt(i++, status.getContractId());
                ps.setInt(i++, status.getObjectId());
            }

            ps.executeUpdate();
            if (!update) {
                status.setId(ServerUtils.lastInsertId(ps));
            }
            ContractStatusModifiedEvent event = new ContractStatusModifiedEvent(status.getContractId(), userId, null, status);
            // In a server context the event waits for commit; otherwise it is published
            // immediately.
            if (context != null) {
                context.publishAfterCommit(event);
            } else {
                ep.publish(event);
            }
        } catch (SQLException e) {
            throw new BGException(e);
        }
    }

    /**
     * Удаляет статусы объекта для всех периодов
     * @param contractId
     * @param objectId
     * @return
     * @throws BGException
     */
    public boolean deleteContractObjectStatus(int contractId, int objectId) throws BGException {
        final String query = "DELETE FROM " + tableName + " WHERE cid=? AND object_id=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            int i = 1;
            ps.setInt(i++, contractId);
            ps.setInt(i++, objectId);
            return ps.executeUpdate() > 0;
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

    /**
     * Deletes by id only, then reports the removed row as the previous state with null as the new
     * state. The event is built whatever number of rows was affected.
     */
    protected void deleteStatus(ContractStatus status, int userId) throws BGException {
        String query = "DELETE FROM " + tableName + " WHERE id=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, status.getId());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new BGException(e);
        }
        ContractStatusModifiedEvent event = new ContractStatusModifiedEvent(status.getContractId(), userId, status, null);
        if (context != null) {
            context.publishAfterCommit(event);
        } else {
            ep.publish(event);
        }
    }

    /**
     * Sub-contract propagation switches read from the server setup through Setup.getSetup(), not
     * from the moduleSetup argument. Values are parsed with Utils.parseBoolean; the dependent
     * switch defaults to "1" and the independent one to "no".
     */
    static class ContractStatusManagerConf extends Config {
        final boolean dependSubContractStatusChange;
        final boolean independSubContractStatusChange = Utils.parseBoolean(
                Setup.getSetup().get("independ.subcontract.status.change", "no"));

        public ContractStatusManagerConf(int mid, ParameterMap moduleSetup,
                Setup serverSetup) {
            super(mid, moduleSetup, serverSetup);
            dependSubContractStatusChange = Utils.parseBoolean(
                    Setup.getSetup().get("depend.subcontract.status.change", "1"));
        }
    }
}
