/*
 * Defines the table model for a list of ContractHistoryRecord rows, shown as four columns: open
 * date, contract title, comment and ID. The constructor passes the class name up to BGTableModel,
 * and initColumns declares the columns in display order. Each column gets a header, three width
 * figures, a key string, a true flag and a cell renderer.
 */
package ru.seltevo.bgbilling.kernel.contract.search.client;

import ru.seltevo.bgbilling.client.common.table.renderer.DatetimeTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.kernel.contract.search.common.ContractHistoryRecord;
import ru.seltevo.common.client.table.BGTableModel;

public class ContracHistoryTableModel extends BGTableModel<ContractHistoryRecord>
{
	public ContracHistoryTableModel()
	{
		super( ContracHistoryTableModel.class.getName() );
	}

	//@formatter:off
	@Override
	protected void initColumns()
	{
		addColumn( "Дата открытия", 100, 200, 300, "lastOpen", true, new DatetimeTableCellRenderer() );
		addColumn( "Номер договора", 100, 200, 300, "contractTitle", true, HorizontalAlignmentTableCellRenderer.CENTER() );
		// The comment column passes -1 for its second and third width figures, where every other
		// column gives fixed numbers.
		addColumn( "Комментарий", 100, -1, -1, "contractComment", true, HorizontalAlignmentTableCellRenderer.LEFT() );
		addColumn( "ID", 80, 80, 80, "contractId", true, DecimalTableCellRenderer.INTEGER() );
	}
	//@formatter:on
}
