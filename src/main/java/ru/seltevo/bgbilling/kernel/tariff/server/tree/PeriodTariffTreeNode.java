/*
 * Accepts a tariff tree branch when the request time falls inside a date range read from the node
 * settings in dd.MM.yyyy form. Otherwise the branch is rejected and, if info is enabled, an info
 * line with the three dates is added.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import java.util.Calendar;

import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.TimeUtils;

public class PeriodTariffTreeNode
	extends DefaultTariffTreeNode<AbstractTariffRequest<?>, TariffContext>
{
	private final Calendar date1;
	private final Calendar date2;

	public PeriodTariffTreeNode(int id, ParameterMap conf)
	{
		super(id, conf);

		date1 = TimeUtils.parseCalendar(conf.get("date1", null), "dd.MM.yyyy");
		date2 = TimeUtils.parseCalendar(conf.get("date2", null), "dd.MM.yyyy");
	}

	@Override
	public int executeImpl(Long treeNodeId, final AbstractTariffRequest<?> req, final TariffContext context)
	{
		final Calendar date = req.getTime();
		if (date != null)
		{
			// Both bounds are inclusive, and a missing bound leaves that side open; a null request
			// time is never accepted.
			if ((date1 == null || TimeUtils.dateBeforeOrEq(date1, date)) && (date2 == null || TimeUtils.dateBeforeOrEq(date, date2)))
				return 1;
		}
		if (req.isInfoEnabled())
			req.addInfo("Not accepted on period 2 date=" + TimeUtils.formatDate(date) + "; date1=" + TimeUtils.formatDate(date1) + "; date2=" + TimeUtils.formatDate(date2) + "\n");
		return 0;
	}
}
