/*
 * Contract for one server-side table. It takes the id of the user, supplies paging settings,
 * columns and rows for given parameters plus optional metadata attributes, and converts itself to
 * a TableDto for listing.
 */
package ru.seltevo.bgbilling.kernel.table.server.bean;

import java.util.Collections;
import java.util.List;

import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableColumn;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableRowData;
import ru.seltevo.bgbilling.kernel.table.common.dto.TableDto;
import ru.seltevo.common.model.Page;

public interface BGTableInfo
{
	void setUserId(int userId);

	Page getPage()
			throws Exception;

	List<BGUTableColumn> getColumns()
			throws Exception;

	List<BGUTableRowData> getRows(BGUTableParams param, int getTotalSize)
			throws Exception;

	/**
	 * Tables without metadata inherit this empty immutable list.
	 */
	default List<KeyValue> getAttributes()
	{
		return Collections.emptyList();
	}

	/**
	 * Преобразование в DTO для хранения в DTO списка информирований
	 */
	TableDto toTableDto();
}
