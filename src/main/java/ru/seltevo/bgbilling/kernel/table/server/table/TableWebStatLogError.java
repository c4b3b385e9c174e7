/*
 * Shows failed logon attempts for one contract. Instead of calling a service, getRows builds an
 * empty SearchResult seeded with the requested page and period. LogonManager, working on the
 * context's connection, fills it, and the page is then read back. Only entries of type
 * ContractLogonError become rows.
 */
package ru.seltevo.bgbilling.kernel.table.server.table;

import seltevo.billing.server.contract.logon.ContractLogonBase;
import seltevo.billing.server.contract.logon.ContractLogonError;
import seltevo.billing.server.contract.logon.LogonManager;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableColumn;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableRowData;
import ru.seltevo.bgbilling.kernel.table.server.bean.BGTableInfoBase;
import ru.seltevo.common.model.SearchResult;

public class TableWebStatLogError
    extends BGTableInfoBase
{
	public TableWebStatLogError()
	{
		columns = new BGUTableColumn[] {
			BGUTableColumn.buildColumnDateTime("Дата и время", "date"),
			BGUTableColumn.buildColumnTextCenter("IP адрес", "ip").setWidth(150),
			BGUTableColumn.buildColumnTextCenter("Логин", "login").setWidth(150),
			BGUTableColumn.buildColumnTextLeft("Ошибка", "errorCode").setMaxWidth(-1)
		};
	}

	@Override
	public List<BGUTableRowData> getRows(BGUTableParams tableParams, int moduleId) throws Exception
	{
		// Page and period reach LogonManager only through this object, so they must be set before
		// searchLogonError is called.
		SearchResult<ContractLogonBase> searchResult = new SearchResult<>();
		searchResult.setPage(tableParams.getPage());
		searchResult.setPeriod(tableParams.getPeriod());

		LogonManager logonManager = new LogonManager(getContext().getConnection());
		logonManager.searchLogonError(tableParams.getContractId(), searchResult);

		// The page is read back after the search rather than taken from tableParams, so any change
		// LogonManager made to it is what the table reports.
		page = searchResult.getPage();

		List<BGUTableRowData> rowDatas = new ArrayList<>();

		BGUTableRowData rowData;
		for(Object value : searchResult.getList())
		{
			// The pattern match both filters and casts, so an entry of any other ContractLogonBase
			// subtype produces no row and is skipped silently.
			if(value instanceof ContractLogonError data)
			{
				rowData = new BGUTableRowData()
					.addValue(getDateTime("date", data.getDateTime()))
					.addValue("ip", data.getRemoteIP())
					.addValue("login", data.getLogin())
					.addValue("errorCode", "[" + data.getErrorCode() + "] " + data.getRequestData());

				rowDatas.add(rowData);
			}
		}

		return rowDatas;
	}
}
