/*
 * Builds a paged table of limit-log records for one contract. The constructor fixes four columns,
 * and getRows asks ContractLimitService for one page of records filtered by contract, page, period
 * and sort, then turns each record into a row of two dates, a sum and a status.
 */
package ru.seltevo.bgbilling.kernel.table.server.table;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractSubPanelLog;
import ru.seltevo.bgbilling.kernel.contract.limit.common.service.ContractLimitService;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableColumn;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableRowData;
import ru.seltevo.bgbilling.kernel.table.server.bean.BGTableInfoBase;
import ru.seltevo.common.model.SearchResult;

/**
 * Журнал подключения\отключения.
 */
public class TableWebLimitLog
    extends BGTableInfoBase
{
	public TableWebLimitLog()
	{
		// The keys "date1", "date2", "sum" and "status" are the same keys getRows passes with each
		// value, so renaming one means changing it in both places.
		columns = new BGUTableColumn[] {
			BGUTableColumn.buildColumnDate("Дата понижения", "date1").setWidth(150),
			BGUTableColumn.buildColumnDate("Дата восстановления", "date2").setWidth(180),
			BGUTableColumn.buildColumnDecimal("Сумма", "sum"),
			BGUTableColumn.buildColumnTextCenter("Статус", "status").setMaxWidth(-1)
		};
	}

	@Override
	public List<BGUTableRowData> getRows(BGUTableParams tableParams, int moduleId) throws Exception
	{
		SearchResult<ContractSubPanelLog> searchResult =
			getContext().getService(ContractLimitService.class, 0).searchContractLimitLog(
				tableParams.getContractId(), tableParams.getPage(), tableParams.getPeriod(), tableParams.getSort());

		// The inherited page field is overwritten with the page returned by the search, so it
		// reflects the search's page state only after getRows has run.
		page = searchResult.getPage();

		List<BGUTableRowData> rowDatas = new ArrayList<>();

		BGUTableRowData rowData;
		for(ContractSubPanelLog data : searchResult.getList())
		{
			rowData = new BGUTableRowData()
				.addValue(getDate("date1", data.getDate1()))
				.addValue(getDate("date2", data.getDate2()))
				.addValue(getDecimal("sum", data.getSum()))
				.addValue("status", data.getStatus());

			rowDatas.add(rowData);
		}

		return rowDatas;
	}
}
