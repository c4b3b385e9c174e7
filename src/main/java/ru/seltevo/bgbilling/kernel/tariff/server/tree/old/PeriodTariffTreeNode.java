/*
 * Passes requests to the children only when the request time lies within the range set by date1
 * and date2, read in dd.MM.yyyy form. A missing bound leaves that side open. Reset skips the check
 * unless needCheckPeriodOnReset is set.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import ru.seltevo.common.TimeUtils;

public class PeriodTariffTreeNode extends DefaultTariffTreeNode {
	private Calendar date1; // Дата начала периода
	private Calendar date2; // Дата окончания периода

	/**
	 * Protected so subclasses can make reset obey the period too.
	 */
	protected boolean needCheckPeriodOnReset = false;

	public void init(String dataStr, int deep, int nodeID) {
		super.init(dataStr, deep, nodeID);
		Map<String, String> map = getDataInHash();
		date1 = TimeUtils.parseCalendar(map.get("date1"), "dd.MM.yyyy");
		date2 = TimeUtils.parseCalendar(map.get("date2"), "dd.MM.yyyy");
	}

	public void processRequest(TariffRequest request) {
		Object dateObject = request.getRequestParam("time");
		// The time parameter may arrive as a Calendar or as a Date; a Date is converted first.
		Calendar date = (dateObject instanceof Calendar) ? (Calendar) dateObject : TimeUtils.convertDateToCalendar((Date) dateObject);

		String action = (String) request.getRequestParam("action");
		if (action != null && action.equals("reset")) {
			if (!needCheckPeriodOnReset || date != null && (date1 == null || TimeUtils.dateBeforeOrEq(date1, date)) && (date2 == null || TimeUtils.dateBeforeOrEq(date, date2))) {
				processForChilds(request);
			}
		} else {
			if ((date != null) && (date1 == null || TimeUtils.dateBeforeOrEq(date1, date)) && (date2 == null || TimeUtils.dateBeforeOrEq(date, date2))) {
				processForChilds(request);
			} else {
				// A rejection is only recorded in the request history, and the children are
				// skipped.
				request.addHistoryMsg("Not accepted on period 2 date=" + TimeUtils.formatDate(date) + "; date1=" + TimeUtils.formatDate(date1) + "; date2=" + TimeUtils.formatDate(date2) + "\n");
			}
		}
	}
}
