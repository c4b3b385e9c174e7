/*
 * Shows successful logons for one contract, built the same way as the failed-logon table. A
 * SearchResult seeded with page and period is filled by LogonManager.searchLogonOk over the
 * context's connection. Only entries of type ContractLogonOk are turned into rows of date-time,
 * remote IP, session id and password type.
 */
package ru.seltevo.bgbilling.kernel.table.server.table;

import seltevo.billing.server.contract.logon.ContractLogonBase;
import seltevo.billing.server.contract.logon.ContractLogonOk;
import seltevo.billing.server.contract.logon.LogonManager;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableColumn;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableRowData;
import ru.seltevo.bgbilling.kernel.table.server.bean.BGTableInfoBase;
import ru.seltevo.common.model.SearchResult;

public class TableWebStatLogOk
    extends BGTableInfoBase
{
	public TableWebStatLogOk()
	{
		columns = new BGUTableColumn[] {
			BGUTableColumn.buildColumnDateTime("Дата и время", "date"),
			BGUTableColumn.buildColumnTextCenter("IP адрес", "ip").setWidth(150),
			BGUTableColumn.buildColumnTextCenter("По паролю", "passwordType").setWidth(150),
			BGUTableColumn.buildColumnTextLeft("Код сессии", "sessionId").setMaxWidth(-1)
		};
	}

	@Override
	public List<BGUTableRowData> getRows(BGUTableParams tableParams, int moduleId) throws Exception
	{
		// The result is typed by the shared base ContractLogonBase, which is why the loop below
		// iterates plain objects and checks each entry's type.
		SearchResult<ContractLogonBase> searchResult = new SearchResult<>();
		// Page and period travel to LogonManager only inside this object, so both must be set
		// before searchLogonOk runs.
		searchResult.setPage(tableParams.getPage());
		searchResult.setPeriod(tableParams.getPeriod());

		LogonManager logonManager = new LogonManager(getContext().getConnection());
		logonManager.searchLogonOk(tableParams.getContractId(), searchResult);

		// The page is taken from the filled result after the search, not from the request
		// parameters.
		page = searchResult.getPage();

		List<BGUTableRowData> rowDatas = new ArrayList<>();

		BGUTableRowData rowData;
		for(Object value : searchResult.getList())
		{
			// The pattern match filters and casts in one step; entries of any other
			// ContractLogonBase subtype are dropped without an error.
			if(value instanceof ContractLogonOk data)
			{
				rowData = new BGUTableRowData()
					.addValue(getDateTime("date", data.getDateTime()))
					.addValue("ip", data.getRemoteIP())
					.addValue("sessionId", data.getSessionId())
					.addValue("passwordType", data.getPasswordType());

				rowDatas.add(rowData);
			}
		}

		return rowDatas;
	}
}
