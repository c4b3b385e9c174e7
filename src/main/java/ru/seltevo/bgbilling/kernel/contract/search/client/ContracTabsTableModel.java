/*
 * Defines the table model for ContractIdTitleComment rows, shown as three columns: contract title,
 * comment and ID. The constructor passes the class name to BGTableModel, and initColumns declares
 * the columns in order, each with header, width figures, key string, flag and renderer.
 */
package ru.seltevo.bgbilling.kernel.contract.search.client;

import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractIdTitleComment;
import ru.seltevo.common.client.table.BGTableModel;

public class ContracTabsTableModel extends BGTableModel<ContractIdTitleComment>
{
	public ContracTabsTableModel()
	{
		super( ContracTabsTableModel.class.getName() );
	}

	//@formatter:off
	@Override
	protected void initColumns()
	{
		addColumn( "Номер договора", 100, 300, 500, "title", true, HorizontalAlignmentTableCellRenderer.CENTER() );
		addColumn( "Комментарий", 100, -1, -1, "comment", true, HorizontalAlignmentTableCellRenderer.LEFT() );
		addColumn( "ID", 80, 80, 80, "id", true, DecimalTableCellRenderer.INTEGER() );
	}
	//@formatter:on
}
