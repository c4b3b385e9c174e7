/*
 * Shows the password change history of one contract. getRows takes one page of log items from
 * ContractService, sorted and paged as the table parameters ask, and records the returned page. It
 * then builds a row of date-time and user for each item, resolving user ids through a user
 * directory taken from the context.
 */
package ru.seltevo.bgbilling.kernel.table.server.table;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPasswordLogItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableColumn;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableRowData;
import ru.seltevo.bgbilling.kernel.table.server.bean.BGTableInfoBase;
import ru.seltevo.common.model.SearchResult;

/**
 * Смены пароля.
 */
public class TableWebPassword
    extends BGTableInfoBase
{
	public TableWebPassword()
	{
		columns = new BGUTableColumn[] {
			BGUTableColumn.buildColumnDateTime("Дата", "datetime").setWidth(300),
			BGUTableColumn.buildColumnTextCenter("Исполнитель", "userName").setSortable(true).setMaxWidth(-1)
		};
	}

	@Override
	public List<BGUTableRowData> getRows(BGUTableParams tableParams, int moduleId) throws Exception
	{
		ContractService service = getContext().getService(ContractService.class, 0);

		// The service takes its arguments in the order contract, sort, page, unlike the limit
		// searches in this package, which put page before sort.
		SearchResult<ContractPasswordLogItem> searchResult = service.contractPasswordLogs(
			tableParams.getContractId(), tableParams.getSort(), tableParams.getPage());

		page = searchResult.getPage();

		// The directory is fetched once, outside the loop, so every row resolves its user id
		// through the same directory.
		Directory<UserInfo> directory = getContext().getDirectory(UserInfo.class, 0);

		List<BGUTableRowData> rowDatas = new ArrayList<>();

		BGUTableRowData rowData;
		for(ContractPasswordLogItem data : searchResult.getList())
		{
			rowData = new BGUTableRowData()
				.addValue(getDateTime("datetime", data.getDatetime()))
				.addValue(getUserName(directory, data.getUserId()));

			rowDatas.add(rowData);
		}

		return rowDatas;
	}
}
