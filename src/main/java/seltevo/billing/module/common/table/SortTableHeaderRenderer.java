/*
 * Renders a header cell as a centred label with its text to the left of an icon. The look-and-feel
 * sort arrow is added only when the table's row sorter has this column as its primary sort key.
 */
package seltevo.billing.module.common.table;

import java.awt.Component;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Заголовок сортируемой колонки: стрелка направления сортировки, если колонка - первый ключ сортировки.
 */
public class SortTableHeaderRenderer extends DefaultTableCellRenderer
{
	public SortTableHeaderRenderer()
	{
		setHorizontalAlignment( SwingConstants.CENTER );
		setHorizontalTextPosition( SwingConstants.LEFT );
	}

	@Override
	public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
	{
		// Selection and focus are passed as false, so header cells never take selection colors;
		// the border is then reset to the look-and-feel header border.
		JLabel label = (JLabel)super.getTableCellRendererComponent( table, value, false, false, row, column );
		label.setBorder( UIManager.getBorder( "TableHeader.cellBorder" ) );
		Icon icon = null;
		RowSorter<?> sorter = table != null ? table.getRowSorter() : null;
		List<? extends RowSorter.SortKey> keys = sorter != null ? sorter.getSortKeys() : null;
		// Sort keys hold model indexes, so the view column is converted before comparing, and only
		// the first key gets an arrow.
		if( keys != null && keys.size() > 0 && keys.get( 0 ).getColumn() == table.convertColumnIndexToModel( column ) )
		{
			// Any order other than DESCENDING, UNSORTED included, shows the ascending icon.
			icon = UIManager.getIcon( keys.get( 0 ).getSortOrder() == SortOrder.DESCENDING ? "Table.descendingSortIcon" : "Table.ascendingSortIcon" );
		}
		// Setting null clears an icon left by the previous header cell, because the renderer
		// component is reused.
		label.setIcon( icon );
		return label;
	}
}
