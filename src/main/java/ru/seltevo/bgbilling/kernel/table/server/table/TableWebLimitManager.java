/*
 * Lists one contract's limit management records with a date, a mode and a user. getRows fetches
 * one page from ContractLimitService by contract, page and sort, with no period filter. It copies
 * the returned page and the result's attributes into the base class, then maps each record to a
 * row.
 */
package ru.seltevo.bgbilling.kernel.table.server.table;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractSubPanelManage;
import ru.seltevo.bgbilling.kernel.contract.limit.common.service.ContractLimitService;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableColumn;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableRowData;
import ru.seltevo.bgbilling.kernel.table.server.bean.BGTableInfoBase;
import ru.seltevo.common.model.SearchResult;

/**
 * Управляющие режимы.
 */
public class TableWebLimitManager
    extends BGTableInfoBase
{
	public TableWebLimitManager()
	{
		// Only the mode and user columns are marked sortable; tableParams.getSort() is passed to
		// the service unchanged.
		columns = new BGUTableColumn[] {
			BGUTableColumn.buildColumnDateTime("Дата", "date").setWidth(200),
			BGUTableColumn.buildColumnTextCenter("Режим", "value").setSortable(true).setMaxWidth(-1),
			BGUTableColumn.buildColumnTextCenter("Пользователь", "user").setSortable(true).setMaxWidth(-1)
		};
	}

	@Override
	public List<BGUTableRowData> getRows(BGUTableParams tableParams, int moduleId) throws Exception
	{
		SearchResult<ContractSubPanelManage> searchResult =
			getContext().getService(ContractLimitService.class, 0).searchContractLimitManage(
				tableParams.getContractId(), tableParams.getPage(), tableParams.getSort());

		page = searchResult.getPage();
		// The search result's attributes are handed to the base class here along with the page.
		addAttributes(searchResult.getAttributes());

		List<BGUTableRowData> rowDatas = new ArrayList<>();

		BGUTableRowData rowData;
		for(ContractSubPanelManage data : searchResult.getList())
		{
			rowData = new BGUTableRowData()
				.addValue(getDateTime("date", data.getDate()))
				.addValue("value", data.getValue())
				.addValue("user", data.getUser());

			rowDatas.add(rowData);
		}

		return rowDatas;
	}
}
