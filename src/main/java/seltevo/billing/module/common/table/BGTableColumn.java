/*
 * Describes a table column by id, title, width array, resize flag and value class, and turns raw
 * cell strings into typed cell values through getValue. getInstance picks the subclass from the
 * class name. Built-in names map to boolean, radio, button and color columns. A loadable class
 * that is itself a BGTableColumn is built with its no-argument constructor and then filled in by
 * init. Other non-empty names fall back to OtherColumn, and null or empty names give a plain
 * string column. The table attaches an order name and a renderer later.
 */
package seltevo.billing.module.common.table;

import javax.swing.table.TableCellRenderer;

/**
 * Перечисление используемых колонок с возможностью установки типа значения
 * ячейки данной колонки а так же способность к установке значения данной
 * ячейки
 * 
 */
public abstract class BGTableColumn {

	protected String id;
	protected String title;
	protected int[] columnsWidth;

	private static class StringColumn extends BGTableColumn {
		public StringColumn(String id, String title, int[] widthColumn,
				boolean resizingColumn, String columnClass) {
			super(id, title, widthColumn, resizingColumn, columnClass);
		}

		@Override
		public Object getValue(String item) {
			return item;
		}
	}

	private static class BoolColumn extends BGTableColumn {
		public BoolColumn(String id, String title, int[] widthColumn,
				boolean resizingColumn, String columnClass) {
			super(id, title, widthColumn, resizingColumn, columnClass);
		}

		@Override
		public Object getValue(String item) {
			// Only "true" in any letter case or "1" gives TRUE, so "yes", "0" and null all give
			// FALSE.
			return item != null && (item.equalsIgnoreCase("true") || item.equals("1")) ? Boolean.TRUE : Boolean.FALSE;
		}
	}

	private static class ColorColumn extends BGTableColumn {
		public ColorColumn(String id, String title, int[] widthColumn,
				boolean resizingColumn, String columnClass) {
			super(id, title, widthColumn, resizingColumn, columnClass);
		}

		@Override
		public Object getValue(String item) {
			// Passes the raw "color;text" string to BGColorCell for parsing.
			return new BGColorCell(item);
		}
	}

	private static class RadioColumn extends BGTableColumn {
		public RadioColumn(String id, String title, int[] widthColumn,
				boolean resizingColumn, String columnClass) {
			super(id, title, widthColumn, resizingColumn, columnClass);
		}

		@Override
		public Object getValue(String item) {
			return new BGRadio(item);
		}
	}

	private static class ButtonColumn extends BGTableColumn {
		public ButtonColumn(String id, String title, int[] widthColumn,
				boolean resizingColumn, String columnClass) {
			super(id, title, widthColumn, resizingColumn, columnClass);
		}

		@Override
		public Object getValue(String item) {
			// Wraps the string in a Button, which ButtonTableCellEditor uses as the button label
			// and click target.
			return new Button(item);
		}
	}

	private static class OtherColumn extends BGTableColumn {
		public OtherColumn(String id, String title, int[] widthColumn,
				boolean resizingColumn, String columnClass) {
			super(id, title, widthColumn, resizingColumn, columnClass);
		}

		@Override
		public Object getValue(String item) {
			try {
				// Creates a new instance of the configured class for each cell and ignores item,
				// which is returned unchanged only if instantiation fails.
				return Class.forName(columnsClass).newInstance();
			} catch (Exception e) {
				return item;
			}
		}
	}

	protected boolean resizingColumn = false;
	protected String columnsClass = "";
	private boolean editable = false;
	protected String columnOrderName = null;
	/**
	 * Рендер значений таблицы с помошью которого осуществляется отрисовка
	 **/
	protected TableCellRenderer tableCellRenderer = null;

	/**
	 * Only the nested subclasses can call this constructor; outside subclasses use the public
	 * no-argument constructor and receive their fields through init.
	 */
	private BGTableColumn(String id, String title, int[] widthColumn,
			boolean resizingColumn, String columnClass) {
		this.id = id;
		this.title = title;
		this.columnsWidth = widthColumn;
		this.resizingColumn = resizingColumn;
		this.columnsClass = columnClass;
	}

	public BGTableColumn() {
	}

	/**
	 * getInstance calls this right after creating a custom column subclass by reflection.
	 */
	private void init(String id, String title, int[] widthColumn,
			boolean resizingColumn, String columnClass) {
		this.id = id;
		this.title = title;
		this.columnsWidth = widthColumn;
		this.resizingColumn = resizingColumn;
		this.columnsClass = columnClass;
	}

	public String getColumnOrderName() {
		return columnOrderName;
	}
	
	public void setColumnOrderName(String newName) {
		 columnOrderName = newName;
	}
	
	public String getTitle() {
		return title;
	}

	public int[] getColumnsWidth() {
		return columnsWidth;
	}
	
	/**
	 * An index past the array's end gives -1. The visibility dialog reads slot 0 as minimum width,
	 * 2 as maximum and 3 as the remembered preferred width.
	 */
	public int getColumnWidth(int index) {
		return (index >= columnsWidth.length) ? -1 : columnsWidth[index];
	}
	
	public boolean isResizingColumn() {
		return resizingColumn;
	}

	public String getColumnsClass() {
		return columnsClass;
	}

	public String getId() {
		return id;
	}

	public boolean isEditable() {
		return editable;
	}

	/**
	 * The built-in names are checked first, so a name matching one of them never goes through
	 * reflection.
	 */
	public static BGTableColumn getInstance(String id, String title, int[] widthColumn, boolean resizeing, String columnsClass) {
		
		// Встроенные типы колонок проверяются по имени класса напрямую
		
		if ("java.lang.Boolean".equals(columnsClass)) {
			return new BoolColumn(id, title, widthColumn, resizeing, columnsClass);
		}

		if ("seltevo.billing.module.common.table.BGRadio".equals(columnsClass)) {
			return new RadioColumn(id, title, widthColumn, resizeing, columnsClass);
		}

		if ("seltevo.billing.module.common.table.Button".equals(columnsClass)) {
			return new ButtonColumn(id, title, widthColumn, resizeing, columnsClass);
		}

		if ("seltevo.billing.module.common.table.BGColorCell".equals(columnsClass)) {
			return new ColorColumn(id, title, widthColumn, resizeing, columnsClass);
		}
		
		// For example, "java.lang.Integer" loads but is not a BGTableColumn, so it becomes an
		// OtherColumn. An unloadable name throws, the exception is ignored, and it also becomes an
		// OtherColumn.
		if (columnsClass != null && !"".equals(columnsClass)) {
			try {
				Class<?> clazz = Class.forName(columnsClass);
				if (BGTableColumn.class.isAssignableFrom(clazz)) {
					BGTableColumn result = ((BGTableColumn) clazz.newInstance());
					result.init(id, title, widthColumn, resizeing, columnsClass);
					return result;
				}
			} catch (Exception e) {
			}
			return new OtherColumn(id, title, widthColumn, resizeing, columnsClass);
		}
		// Reached for a null or empty class name; the column's class is stored as "" even when
		// null was passed.
		return new StringColumn(id, title, widthColumn, resizeing, "");
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public abstract Object getValue(String item);

	/**
	 * Позволяет получить {@code TableCellRenderer} соответствующей данному
	 * столбцу
	 * 
	 */
	public TableCellRenderer getCellRenderer() {
		return tableCellRenderer;
	}

	/**
	 * Позволяет установить {@code TableCellRenderer} соответствующий данному
	 * столбцу
	 * 
	 */
	public void setCellRenderer(TableCellRenderer tableCellRenderer) {
		this.tableCellRenderer = tableCellRenderer;
	}
}
