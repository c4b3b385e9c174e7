/*
 * Builds a tariffPlans element listing the tariff plans that match module ids, label ids, a title
 * mask and a showUsed filter, one page at a time. The request page is attached to a SearchResult
 * before the DAO search fills it. When contractCount is set, a second DAO call fetches contract
 * counts for the plans on that page. The counts are then attached to each item, and the page
 * attributes are written on the list element last.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.action;

import seltevo.billing.server.ActionBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffPlanDao;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

public class ActionListTariffPlans extends ActionBase {
	public void doAction() throws BGException {
		int showActual = getIntParameter("showUsed", 2);
		List<Integer> moduleIds = Utils.toIntegerList(getParameter("moduleId"));
		List<Integer> labelIds = Utils.toIntegerList(getParameter("labelIds"));
		boolean contractCount = getBooleanParameter("contractCount", false);

		Page page = getPage();
		// pageSize defaults to -1 when absent and replaces whatever size getPage produced.
		page.setPageSize(getIntParameter("pageSize", -1));

		Element tariffPalnList = createElement(rootNode, "tariffPlans");

		TariffPlanDao tariffPlanManager = new TariffPlanDao(con);

		SearchResult<TariffPlan> searchResult = new SearchResult<TariffPlan>();
		searchResult.setPage(page);
		tariffPlanManager.searchTariffPlans(searchResult, showActual,
				moduleIds, labelIds, getParameter("titleMask"));

		Map<Integer, TariffPlanDao.TariffPlanCounts> countMap = null;
		// Counts are fetched in one call, and only for plans on the current page. Otherwise
		// countMap stays null, and the same contractCount check in the item loop keeps it from
		// being read.
		if (contractCount) {
			List<Integer> tariffIds = new ArrayList<Integer>();
			for (TariffPlan tariff: searchResult.getList()) {
				tariffIds.add(tariff.getId());
			}
			countMap = tariffPlanManager.getTariffContractCount(tariffIds);
		}

		for (TariffPlan tariff : searchResult.getList()) {
			Element item = createElement(tariffPalnList, "item");
			item.setAttribute("id", String.valueOf(tariff.getId()));
			item.setAttribute("title", tariff.getTitle());
			if (contractCount) {
				TariffPlanDao.TariffPlanCounts counts = countMap.get(tariff.getId());
				// A plan missing from the count map gets no count attributes at all, rather than
				// zeros.
				if (counts != null) {
					item.setAttribute("countChild", counts.countChild.toString());
					item.setAttribute("countActive", counts.countActive.toString());
					item.setAttribute("countAll", counts.countAll.toString());
				}
			}
			item.setAttribute("comment", tariff.getComment());
		}

		setPageAttribute(tariffPalnList, page);
	}
}
