/*
 * Web action for viewing and changing a contract's status. status() first applies an optional
 * "Change" or "Cancel" command, then reloads the contract and rebuilds the form data from the
 * fresh state: allowed from/to dates, a "canchange" code and scheduled status tasks. Allowed dates
 * come from listeners of a GetContractStatusChangeDatesEvent and are normalised, or filled in from
 * the web change rules, by checkDateList. log() publishes the stored status history. All methods
 * share the request, connection and contractId held by the base action.
 */
package ru.seltevo.bgbilling.kernel.contract.basic.server.action.web;

import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.bean.emuns.BGEntityType;
import ru.seltevo.bgbilling.kernel.container.web.action.AbstractAction;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractStatusDao;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.bgbilling.kernel.contract.status.server.StatusCache;
import ru.seltevo.bgbilling.kernel.contract.status.server.WebStatusChangeRules;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.GetContractStatusChangeDatesEvent;
import ru.seltevo.bgbilling.kernel.task.common.bean.enums.BGFutureTaskType;
import ru.seltevo.bgbilling.kernel.task.server.bean.BGFutureTaskDao;
import ru.seltevo.bgbilling.server.util.ClosedDateChecker;
import ru.seltevo.common.TimeUtils;

public class ActionStatus
	extends AbstractAction
{
	/**
	 * Codes for the "canchange" result parameter; status() writes the same values as the literals
	 * 1 to 5.
	 */
	private static final int CANCHANGE_DISABLED=1;
	private static final int CANCHANGE_DISABLED_BADSTATUS=2;
	private static final int CANCHANGE_DO=3;
	private static final int CANCHANGE_CANCEL_ALLOW=4;
	private static final int CANCHANGE_CANCEL_DENY=5;

	public ActionStatus()
	{
		super( "contract");
	}

	@Override
	public void execute()
		throws BGException
	{
		setResultParam("jspPage", "contract/status.jsp");

		// Without getBody=true only the JSP path is set.
		if (req.getBoolean("getBody", false)) {
			requestDispatcher(moduleName, "../contract/status");
		}
	}

	/**
	 * Command errors are caught and shown as the "error" parameter, so the form is still built;
	 * failures outside that inner block, such as loading the contract, propagate.
	 */
	public void status() throws BGException
	{
		// Taken once so the event, the future-status checks and a cancellation's start date all
		// use the same moment.
		final Date curdate=new Date();

		try(BGFutureTaskDao futureTaskDao = new BGFutureTaskDao(this.con);
			ContractManager contractManager = new ContractManager(this.con)) {

			Contract contract = contractManager.getContractById(this.contractId);
			int statusint = contract.getStatus();
			WebStatusChangeRules changeRules = StatusCache.getInstance().getWebStatusChangeRules();
			Set<Integer> changeableStatusSet = changeRules.getChangeableStatusIds();
			try {
				// A missing or unknown command only shows the form.
				final String command = this.context.getRequest().getParameter("command");
				if ("Change".equals(command)) {
					GetContractStatusChangeDatesEvent dateListEvent = new GetContractStatusChangeDatesEvent(this.userId, this.contractId, statusint, curdate);
					dateListEvent = EventProcessor.getInstance().request(dateListEvent);
					List<Date> changeDateFromList = dateListEvent.getDateList();
					List<Date> changeDateToList = dateListEvent.getDateToList();
					// The rules may give no start date for this status; then changeTo is also null
					// and checkDateList cannot build a fallback list.
					Calendar changeFrom = TimeUtils.convertDateToCalendar(changeRules.getFromStatusChangeDate(statusint));
					// The end of the allowed "to" range is one calendar month after the start,
					// for example 10 March gives 10 April.
					Calendar changeTo = changeFrom != null ? TimeUtils.plusPeriod(changeFrom, Calendar.MONTH, 1) : null;

					// The returned lists replace the event's: a null list becomes 30 days from
					// changeFrom when that exists, and the change action then requires dateFrom to
					// be one of them.
					changeDateFromList = checkDateList(changeDateFromList, changeFrom, "fromDates");
					changeDateToList = checkDateList(changeDateToList, changeTo, "toDates");
					actionContractStatusChangeDoAction(contract, changeRules, TimeUtils.convertCalendarToDate(changeFrom), changeDateFromList, changeDateToList);
				}
				else if ("Cancel".equals(command)) {
					actionContractStatusCancelAction(contract, curdate, changeRules, changeableStatusSet);
				}
			}
			catch (Exception ex) {
				this.setResultParam("error", ex.getLocalizedMessage());
			} finally {
				// Three states: null means no status starts after curdate, TRUE means every future
				// status seen so far is changeable, and FALSE is final once one is not, e.g.
				// changeable then unchangeable gives FALSE.
				Boolean canCancel = null;
				try(ContractStatusDao contractStatusDao = new ContractStatusDao(this.con)) {
					for( ContractStatus status : contractStatusDao.getStatusList(this.contractId) ) {
						if( TimeUtils.dateBefore(curdate, status.getDateFrom()) && canCancel != Boolean.FALSE ) {
							canCancel = changeableStatusSet.contains(status.getStatus());
						}
					}
				}
				catch (Exception ex) {
					this.setResultParam("error", ex.getLocalizedMessage());
				}

				// Reloaded so the form shows the status written by a successful command above.
				contract = contractManager.getContractById(this.contractId);
				statusint = contract.getStatus();
				GetContractStatusChangeDatesEvent dateListEvent = new GetContractStatusChangeDatesEvent(this.userId, this.contractId, statusint, curdate);
				dateListEvent = EventProcessor.getInstance().request(dateListEvent);
				List<Date> changeDateFromList = dateListEvent.getDateList();
				List<Date> changeDateToList = dateListEvent.getDateToList();
				Calendar changeFrom = TimeUtils.convertDateToCalendar(changeRules.getFromStatusChangeDate(statusint));
				Calendar changeTo = changeFrom != null ? TimeUtils.plusPeriod(changeFrom, Calendar.MONTH, 1) : null;

				changeDateFromList = checkDateList(changeDateFromList, changeFrom, "fromDates");
				changeDateToList = checkDateList(changeDateToList, changeTo, "toDates");

				// Decision order: 1 when the from-date list is empty, else 2 when the current
				// status is not changeable, else 4 or 5 when future statuses exist, otherwise 3. A
				// null list keeps 3; e.g. a changeable status with one changeable future status
				// gives 4.
				int canchange = 3;
				if( changeDateFromList != null && changeDateFromList.isEmpty() ) {
					canchange = 1;
				}
				if( canchange == 3 && !changeableStatusSet.contains(statusint) ) {
					canchange = 2;
				}
				if( canchange == 3 && canCancel != null ) {
					canchange = ( canCancel.booleanValue() ? 4 : 5);
				}
				this.setResultParam("canchange", String.valueOf(canchange));
			}

			// statusint here is the value reloaded in the finally block.
			this.setResultParam("statusstr", StatusCache.getInstance().getStatusTitle(statusint));
			this.setResultParam("statusint", String.valueOf(statusint));
			this.setResultParam("curdate", curdate);

			// Each task becomes a five-slot array: the task, its start as a Date, the title of the
			// "status" field of its JSON data (optInt yields 0 when absent) and two empty slots.
			this.setResultParam("statusFutureTasks",
								futureTaskDao.list(this.moduleId, BGFutureTaskType.CONTRACT_STATUS, BGEntityType.CONTRACT, this.contractId).stream()
											 .map(task -> new Object[]{
													 task, TimeUtils.convertLocalDateTimeToDate(task.getStartTime()),
													 StatusCache.getInstance().getStatusTitle(new JSONObject(task.getData()).optInt("status")),
													 null, null
											 })
											 .toList());
		}

		// Reached after any command outcome, since command errors were turned into the "error"
		// parameter.
		requestDispatcher(moduleName, "status_form");
	}

	public void log() throws BGException
	{
		final StatusCache statusCache=StatusCache.getInstance();
		try(ContractStatusDao contractStatusDao = new ContractStatusDao(this.con)) {
			final List<ContractStatus> list=contractStatusDao.getStatusList(this.contractId);
			// Reverses the DAO's order in place before publishing; statusMap keeps one title per
			// status code, so repeated codes collapse.
			Collections.reverse(list);
			this.setResultParam("statuses", list);
			final Map<Integer, String> statusMap=new HashMap<>();
			list.forEach(status -> statusMap.put(status.getStatus(), statusCache.getStatusTitle(status.getStatus())));
			this.setResultParam("statusMap", statusMap);
			this.requestDispatcher(moduleName, "status_log");
		}
	}

	/**
	 * Checks run in this order: period sanity, a positive contractId and a non-negative status, a
	 * start date, the transition rule, the allowed from and to dates, then the closed period. The
	 * return inside the try means the final BGIllegalArgumentException is thrown only when
	 * contractId or status fails the guard.
	 */
	public void actionContractStatusChangeDoAction(final Contract contract, final WebStatusChangeRules changeRules, final Date fromDate, final List<Date> dateList, final List<Date> dateToList) throws Exception {
		final int newStatus = this.req.getInt("status", -1);
		Date date2 = null;
		final String comment = "Изменено пользователем";
		final Date date1 = this.req.getDate("dateFrom", null);
		date2 = this.req.getDate("dateTo", null);
		TimeUtils.checkPeriod(date1, date2);
		if (this.contractId > 0 && newStatus >= 0) {
			if (date1 == null) {
				throw new BGMessageException("Не задана дата начала статуса.");
			}
			final int currentStatus = contract.getStatus();
			if (!changeRules.isStatusChangeAllow(currentStatus, newStatus)) {
				throw new BGMessageException("Данный переход запрещён.");
			}
			// && binds tighter than ||, so this fails when date1 is missing from a non-null list
			// or falls before fromDate. contains uses Date.equals, so date1 must match a listed
			// date, cut to start of day, to the millisecond.
			if (dateList != null && !dateList.contains(date1) || (fromDate != null && !TimeUtils.dateBeforeOrEq(fromDate, date1))) {
				throw new BGMessageException("Переход с данной даты запрещён.");
			}
			if (dateToList != null && date2 != null && !dateToList.contains(date2)) {
				throw new BGMessageException("Переход ДО данной даты запрещён.");
			}
			final ContractStatus status = ContractStatus.builder().setContractId(this.contractId).setStatus(newStatus).setDateFrom(date1).setDateTo(date2).setComment(comment).build();
			Calendar closedDate = null;
			// The closed-period check runs only when a closing date is returned for this action,
			// module and user.
			if ((closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionContractStatus", this.moduleId, this.userId)) != null) {
				ClosedDateChecker.checkDatesForUpdate(closedDate, null, null, date1, date2);
			}
			try(ContractStatusDao contractStatusDao = new ContractStatusDao(this.con)) {
				contractStatusDao.changeStatus(status, -1);
				return;
			}
		}
		throw new BGIllegalArgumentException();
	}

	/**
	 * Allowed only when at least one status starts after curdate and every such status is
	 * changeable; it then writes the current status again from curdate with no end date.
	 */
	public void actionContractStatusCancelAction(final Contract contract, final Date curdate, final WebStatusChangeRules changeRules, final Set<Integer> changeableStatusSet) throws Exception {
		boolean canCancel = false;
		try(ContractStatusDao contractStatusDao = new ContractStatusDao(this.con)) {
			for (final ContractStatus status : contractStatusDao.getStatusList(this.contractId)) {
				if (TimeUtils.dateBefore(curdate, status.getDateFrom())) {
					if (!changeableStatusSet.contains(status.getStatus())) {
						throw new BGMessageException("Запланирована установка непрерываемого статуса.");
					}
					canCancel = true;
				}
			}
		}
		if (!canCancel) {
			throw new BGMessageException("Нечего отменять.");
		}
		final int currentStatus = contract.getStatus();
		Date date2 = null;
		final String comment = "Изменено пользователем (отмена смены статуса)";
		final ContractStatus status = ContractStatus.builder().setContractId(this.contractId).setStatus(currentStatus).setDateFrom(curdate).setDateTo(date2).setComment(comment).build();
		Calendar closedDate = null;
		if ((closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionContractStatus", this.moduleId, this.userId)) != null) {
			ClosedDateChecker.checkDatesForUpdate(closedDate, null, null, curdate, date2);
		}
		try(ContractStatusDao contractStatusDao2 = new ContractStatusDao(this.con)) {
			contractStatusDao2.changeStatus(status, -1);
		}
	}

	/**
	 * Rewrites the given list in place, so the caller's list, here the one from the event, ends up
	 * holding the truncated dates; a null list is left alone.
	 */
	private void clearDates(final List<Date> dates) {
		if (dates != null) {
			final List<Date> list = new ArrayList<>();
			dates.forEach(date -> list.add(TimeUtils.clear_HOUR_MIN_MIL_SEC(date)));
			dates.clear();
			dates.addAll(list);
		}
	}

	/**
	 * Returns the list, normalised or newly built. The key is published only for a non-empty list
	 * or a built one, so an empty list leaves the key unset. For a start of 10 March the built
	 * list runs from 10 March to 8 April.
	 */
	private List<Date> checkDateList(List<Date> dates, final Calendar date, final String key) {
		this.clearDates(dates);
		if (dates != null) {
			if (!dates.isEmpty()) {
				this.setResultParam(key, dates);
			}
		}
		else if (date != null) {
			// no dates from the event: offer 30 consecutive days starting at the given date
			final Calendar cal = (Calendar)date.clone();
			TimeUtils.clear_HOUR_MIN_MIL_SEC(cal);
			dates = new ArrayList<Date>();
			for (int i = 0; i < 30; ++i) {
				dates.add(cal.getTime());
				// Each pass moves one day ahead; the list covers the start day plus the next 29.
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
			this.setResultParam(key, dates);
		}
		return dates;
	}

}
