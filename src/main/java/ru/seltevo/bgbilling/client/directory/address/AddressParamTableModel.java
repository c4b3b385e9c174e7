/*
 * Table model for a house's extra parameters, one AddressEntityParam per row, in four columns for
 * id, type, title and value. Rows of type "date" or "boolean" cannot be edited in the value cell
 * itself; the house editor changes them on double-click instead. Boolean rows show a checkbox
 * because getValue turns their text into a Boolean, and the multi-type renderer picks its boolean
 * renderer for that class.
 */
package ru.seltevo.bgbilling.client.directory.address;

import javax.swing.SwingConstants;

import ru.seltevo.bgbilling.client.common.table.renderer.BooleanTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.MultiTableCellRenderer;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityParam;

/**
 * Модель данных для таблицы дополнительных параметров
 */
public class AddressParamTableModel
	extends BGTableModel<AddressEntityParam>
{
	private static final String KEY_ID = "id";
	private static final String KEY_TYPE = "type";
	private static final String KEY_TITLE = "title";
	private static final String KEY_VALUE = "value";

	/**
	 * Type strings that the house editor compares against to choose the calendar popup or the
	 * toggle.
	 */
	public static final String PARAM_TYPE_DATE = "date";
	public static final String PARAM_TYPE_BOOLEAN = "boolean";

	/**
	 * Конструктор.
	 */
	public AddressParamTableModel()
	{
		super( AddressParamTableModel.class.getName());
	}

	@Override
	protected void initColumns()
	{
		BooleanTableCellRenderer booleanTableCellRenderer = new BooleanTableCellRenderer();
		booleanTableCellRenderer.setHorizontalAlignment( SwingConstants.LEFT);

		// Renders Boolean cell values with the left-aligned boolean renderer and every other value
		// as left-aligned text.
		final MultiTableCellRenderer multiTableCellRenderer = new MultiTableCellRenderer( HorizontalAlignmentTableCellRenderer.LEFT());
		multiTableCellRenderer.add( Boolean.class, booleanTableCellRenderer);

		addColumn( "ID", 100, 150, 200, KEY_ID, true, HorizontalAlignmentTableCellRenderer.CENTER());
		addColumn( "Тип", 80, 80, 80, KEY_TYPE, true, HorizontalAlignmentTableCellRenderer.CENTER());
		addColumn( "Параметр", 100, 200, 300, KEY_TITLE, true, HorizontalAlignmentTableCellRenderer.LEFT());
		addColumn( "Значение", 0, -1, -1, KEY_VALUE, true, multiTableCellRenderer);
	}

	@Override
	public boolean isCellEditable( int rowIndex, int columnIndex)
	{
		boolean result = super.isCellEditable( rowIndex, columnIndex);
		final String identifier = getIdentifier( columnIndex);

		// A value cell is editable only when the row is null or its type is neither "date" nor
		// "boolean". Every other column keeps the base class rule.
		if( KEY_VALUE.equals( identifier))
		{
			AddressEntityParam rowValue = getRows().get( rowIndex);
			return rowValue == null || (!PARAM_TYPE_DATE.equals( rowValue.getType()) && !PARAM_TYPE_BOOLEAN.equals(rowValue.getType()));
		}

		return result;
	}

	@Override
	public Object getValue( AddressEntityParam val, int column)
		throws BGException
	{
		String identifier = getIdentifier( column);
		// A boolean row's value is shown as Boolean.valueOf of its text, so only "true" (ignoring
		// case) displays as checked.
		if( PARAM_TYPE_BOOLEAN.equals( val.getType()) && KEY_VALUE.equals( identifier))
			return Boolean.valueOf( val.getValue());

		return super.getValue( val, column);
	}

	@Override
	public void setValueAt( Object value, int rowIndex, int columnIndex)
	{
		// Whatever column is edited, the new value is cast to String and written into the row's
		// value.
		getRows().get( rowIndex).setValue((String) value);
	}
}
