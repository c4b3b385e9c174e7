/*
 * Builds a JTable's columns from a table description in a module XML document and fills its rows
 * from row elements. Each row's source element is kept in rowElements, so attributes without a
 * column stay readable. setHeader clears rows and columns, then adds one model column and one view
 * column per description, keeping the columns list, the model columns and the view columns
 * index-aligned. addRow, insertRow, removeRow and removeRows keep rowElements in step with the
 * model rows. getColumnValueString maps a view row to a model row before reading. Renderers and
 * editors registered in the constructor draw BGRadio, Button and BGColorCell values.
 */
package seltevo.billing.module.common.table;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.xml.stream.XMLStreamReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.client.common.table.renderer.ButtonTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * Таблица, колонки которой описаны в XML-описании модуля (/module/tables/table[@id]/column:
 * id, width "мин,предп,макс", class, editable, resize, ordername; заголовок - ключ
 * table.&lt;id&gt;.column.&lt;id колонки&gt;.title ресурсного файла или атрибут title),
 * а строки приходят от сервера элементами row с атрибутами по id колонок.
 */
public class BGTable extends JTable
{
	/**
	 * The anonymous model below takes editability and column classes from the columns list.
	 */
	protected DefaultTableModel tableModel;
	/**
	 * A new sorter is created by every setHeader call.
	 */
	protected TableRowSorter<TableModel> rowSorter = null;
	protected int lastClickedColumn = -1;
	protected int sortClicks = 0;

	/** Колонки, описанные setHeader/addColumn, в порядке модели. */
	private final List<BGTableColumn> columns = new ArrayList<>();
	/** Атрибуты строк (для значений не из колонок, например id); null для строк, добавленных списком значений. */
	private final List<Element> rowElements = new ArrayList<>();
	/**
	 * Callers can add items after the Columns item through getPopupMenu.
	 */
	private final JPopupMenu popupMenu = new JPopupMenu();

	public BGTable()
	{
		tableModel = new DefaultTableModel()
		{
			@Override
			public boolean isCellEditable( int row, int column )
			{
				// Any model column beyond the described ones is never editable.
				return column < columns.size() && columns.get( column ).isEditable();
			}

			@Override
			public Class<?> getColumnClass( int column )
			{
				// The class is loaded by name on each call; a blank or unknown name falls back to
				// Object, so that column uses the table's default renderer and editor.
				if( column < columns.size() && Utils.notBlankString( columns.get( column ).getColumnsClass() ) )
				{
					try
					{
						return Class.forName( columns.get( column ).getColumnsClass() );
					}
					catch( ClassNotFoundException e )
					{
					}
				}
				return Object.class;
			}
		};
		setModel( tableModel );
		getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		// Header dragging is off, so the user cannot move columns out of the order addColumn
		// created.
		getTableHeader().setReorderingAllowed( false );

		setDefaultEditor( BGRadio.class, new RadioTableCellEditor() );
		// A new radio button is built for each paint; a value that is not a BGRadio shows its
		// string form unselected.
		setDefaultRenderer( BGRadio.class, ( table, value, isSelected, hasFocus, row, column ) -> {
			JRadioButton radio = new JRadioButton( String.valueOf( value ), value instanceof BGRadio && ((BGRadio)value).isSelected() );
			radio.setHorizontalAlignment( SwingConstants.CENTER );
			// The background follows the row selection so the radio cell matches the rest of the
			// highlighted row.
			radio.setBackground( isSelected ? table.getSelectionBackground() : table.getBackground() );
			return radio;
		} );
		setDefaultEditor( Button.class, new ButtonTableCellEditor() );
		setDefaultRenderer( Button.class, new ButtonTableCellRenderer() );
		setDefaultRenderer( BGColorCell.class, new DefaultTableCellRenderer()
		{
			@Override
			public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
			{
				// The label shows the BGColorCell's text; any other value renders as the default
				// renderer would render it.
				JLabel label = (JLabel)super.getTableCellRendererComponent( table, value instanceof BGColorCell ? ((BGColorCell)value).getText() : value, isSelected, hasFocus, row, column );
				Color color = value instanceof BGColorCell ? ((BGColorCell)value).getColor() : null;
				// Selected rows keep the selection color. Otherwise the cell color is used, or the
				// table background when there is none; this also clears a color left by the
				// previous cell, because the renderer component is reused.
				if( !isSelected )
					label.setBackground( color != null ? color : table.getBackground() );
				return label;
			}
		} );

		JMenuItem columnsItem = new JMenuItem( "Столбцы..." );
		// A BGTableColumnVisibility for this table is constructed on every click.
		columnsItem.addActionListener( e -> new BGTableColumnVisibility( this ) );
		popupMenu.add( columnsItem );
		setComponentPopupMenu( popupMenu );
	}

	public JPopupMenu getPopupMenu()
	{
		return popupMenu;
	}

	public DefaultTableModel getBGTableModel()
	{
		return tableModel;
	}

	public List<BGTableColumn> getColumns()
	{
		return columns;
	}

	public void setHeader( String rbName, String tableId )
	{
		// The single name rbName serves both to fetch the module document here and, in the
		// overload, as the resource bundle for titles.
		setHeader( rbName, ClientUtils.getModuleDoc( rbName ), tableId );
	}

	/**
	 * Колонки таблицы tableId из XML-описания модуля.
	 */
	public void setHeader( String rbName, Document moduleDoc, String tableId )
	{
		// Rows are removed first, while the old columns still exist, so rowElements and the model
		// are emptied together.
		removeRows();
		columns.clear();
		// Auto-creation is turned off so setColumnCount and later model changes do not rebuild
		// view columns; addColumn builds each one with its BGTableColumn identifier.
		setAutoCreateColumnsFromModel( false );
		while( getColumnModel().getColumnCount() > 0 )
			getColumnModel().removeColumn( getColumnModel().getColumn( 0 ) );
		tableModel.setColumnCount( 0 );

		// With no document, or no table with this id, the table ends up with no columns but still
		// receives a fresh sorter.
		Element table = moduleDoc != null ? XMLUtils.selectElement( moduleDoc, "/module/tables/table[@id='" + tableId + "']" ) : null;
		NodeList list = table != null ? table.getElementsByTagName( "column" ) : null;
		for( int i = 0; list != null && i < list.getLength(); i++ )
		{
			Element col = (Element)list.item( i );
			String id = col.getAttribute( "id" );
			// The title attribute is the fallback when the bundle or key is missing; catching
			// NullPointerException also covers a null rbName passed to getBundle.
			String title = col.getAttribute( "title" );
			try
			{
				title = ResourceBundle.getBundle( rbName ).getString( "table." + tableId + ".column." + id + ".title" );
			}
			catch( MissingResourceException | NullPointerException e )
			{
			}
			// Resizing is on unless the attribute is exactly "no", while editing is on only for
			// exactly "yes".
			BGTableColumn column = BGTableColumn.getInstance( id, title, parseWidths( col.getAttribute( "width" ) ),
				!"no".equals( col.getAttribute( "resize" ) ), col.getAttribute( "class" ) );
			column.setEditable( "yes".equals( col.getAttribute( "editable" ) ) );
			addColumn( column );
		}

		// The sorter is created after all columns exist, so it covers the final column count
		// before setSorting configures it.
		rowSorter = new TableRowSorter<TableModel>( tableModel );
		setRowSorter( rowSorter );
		if( list != null )
			setSorting( list );
	}

	/**
	 * Ширины "мин,предп,макс" (или одна предпочтительная); четвертая - сохраненная при скрытии колонки.
	 */
	private static int[] parseWidths( String value )
	{
		// Three or more parts fill min, preferred and max, and preferred is copied into the fourth
		// slot. Fewer parts use only the first part, as preferred, with min and max set to -1, so
		// "50,100" ignores 100.
		String[] parts = value.split( "\\s*,\\s*" );
		if( parts.length > 2 )
			return new int[] { Utils.parseInt( parts[0], -1 ), Utils.parseInt( parts[1], -1 ), Utils.parseInt( parts[2], -1 ), Utils.parseInt( parts[1], -1 ) };
		int pref = Utils.parseInt( parts[0], -1 );
		return new int[] { -1, pref, -1, pref };
	}

	/**
	 * Добавляет колонку с шириной widths (мин, предп, макс).
	 */
	public void addColumn( String id, String title, int[] widths, boolean resize )
	{
		// This pads the array to four slots; here a single value is the minimum, unlike
		// parseWidths: {80} becomes {80,-1,-1,-1} and {80,120} becomes {80,120,-1,120}. widths
		// needs at least one element.
		int[] w = new int[] { widths[0], widths.length > 1 ? widths[1] : -1, widths.length > 2 ? widths[2] : -1, widths.length > 1 ? widths[1] : -1 };
		setAutoCreateColumnsFromModel( false );
		addColumn( BGTableColumn.getInstance( id, title, w, resize, "" ) );
	}

	private void addColumn( BGTableColumn column )
	{
		// The list entry, the model column and the view column are added together, so entry i of
		// columns matches model column i.
		columns.add( column );
		tableModel.addColumn( column.getId() );
		// The view column points at the model column that was just appended, which is the last
		// one.
		TableColumn tableColumn = new TableColumn( tableModel.getColumnCount() - 1 );
		// The identifier is the BGTableColumn object itself, not its id string.
		tableColumn.setIdentifier( column );
		tableColumn.setHeaderValue( column.getTitle() );
		tableColumn.setResizable( column.isResizingColumn() );
		applyWidths( tableColumn, column.getColumnWidth( 0 ), column.getColumnWidth( 1 ), column.getColumnWidth( 2 ) );
		if( column.getCellRenderer() != null )
			tableColumn.setCellRenderer( column.getCellRenderer() );
		addColumn( tableColumn );
	}

	private static void applyWidths( TableColumn column, int min, int pref, int max )
	{
		// Negative values are skipped, so -1 keeps the Swing default. The bounds are set before
		// the preferred width because TableColumn.setPreferredWidth clamps to the current min and
		// max.
		if( min >= 0 )
			column.setMinWidth( min );
		if( max >= 0 )
			column.setMaxWidth( max );
		if( pref >= 0 )
			column.setPreferredWidth( pref );
	}

	/**
	 * Заголовок и ширины (мин, предп, макс; -1 - не задана) колонки с индексом index.
	 */
	public TableColumn setColumnProperties( int index, String title, int min, int pref, int max )
	{
		// index is a view column index.
		TableColumn column = getColumnModel().getColumn( index );
		column.setHeaderValue( title );
		applyWidths( column, min, pref, max );
		return column;
	}

	/**
	 * Распределяет ширину таблицы между колонками пропорционально их предпочтительной ширине.
	 */
	public void columnWidthsByTableWidth()
	{
		int total = 0;
		for( int i = 0; i < getColumnModel().getColumnCount(); i++ )
			total += getColumnModel().getColumn( i ).getPreferredWidth();
		// The parent's width is used when the table has a parent; otherwise the table's own width.
		int width = getParent() != null ? getParent().getWidth() : getWidth();
		// Nothing changes for a table with no columns, all-zero preferred widths, or a width that
		// is not laid out yet.
		if( total <= 0 || width <= 0 )
			return;
		for( int i = 0; i < getColumnModel().getColumnCount(); i++ )
		{
			TableColumn column = getColumnModel().getColumn( i );
			// Integer math multiplies before dividing: preferred widths of 100 and 300 in an
			// 800-pixel width become 200 and 600. Remainders are truncated, so the sum can come
			// out a few pixels short.
			column.setPreferredWidth( column.getPreferredWidth() * width / total );
		}
	}

	/**
	 * Сортировка колонок, описанных элементами list; наследники задают.
	 */
	protected void setSorting( NodeList list )
	{
	}

	protected Comparator<?> getComparator( String type )
	{
		return null;
	}

	/**
	 * Строки из элементов row узла (или его дочернего data).
	 */
	public void updateData( Node node )
	{
		// Old rows are dropped even when node is null, which leaves an empty table.
		removeRows();
		if( node == null )
			return;
		// Rows are read from a data child when the node has one, otherwise from the node's own
		// children; elements not named row are skipped.
		Node data = XMLUtils.selectNode( node, "data" );
		for( Element row : XMLUtils.elements( (data != null ? data : node).getChildNodes() ) )
		{
			if( "row".equals( row.getNodeName() ) )
				addRow( row );
		}
	}

	public void addRow( Element row )
	{
		Vector<Object> values = new Vector<>();
		for( BGTableColumn column : columns )
			values.add( column.getValue( row.getAttribute( column.getId() ) ) );
		tableModel.addRow( values );
		// The element is kept so that attributes without a column can still be read by
		// getColumnValueString.
		rowElements.add( row );
	}

	/**
	 * Строка из текущего элемента потока (атрибуты по id колонок).
	 */
	public void addRow( XMLStreamReader reader )
	{
		// The current event's attributes are copied by local name into a detached row element, so
		// the reader must be positioned on a start element.
		Element row = XMLUtils.newDocument().createElement( "row" );
		for( int i = 0; i < reader.getAttributeCount(); i++ )
			row.setAttribute( reader.getAttributeLocalName( i ), reader.getAttributeValue( i ) );
		addRow( row );
	}

	public void addRow( Vector<Object> values )
	{
		tableModel.addRow( values );
		// The null placeholder keeps rowElements aligned with the model rows; such a row can
		// answer only through its columns.
		rowElements.add( null );
	}

	public void insertRow( int index, Vector<Object> values )
	{
		tableModel.insertRow( index, values );
		rowElements.add( index, null );
	}

	public void removeRow( int index )
	{
		tableModel.removeRow( index );
		// The guard covers rows added directly to tableModel, which have no entry in rowElements.
		if( index < rowElements.size() )
			rowElements.remove( index );
	}

	public void removeRows()
	{
		tableModel.setRowCount( 0 );
		rowElements.clear();
	}

	/**
	 * Значение колонки columnId (или атрибута строки с этим именем) в строке row (индекс отображения).
	 */
	public String getColumnValueString( int row, String columnId )
	{
		// The view row is converted to a model row so that sorting does not mix up rows.
		int modelRow = convertRowIndexToModel( row );
		// Columns are checked first, so a column id takes precedence over a row attribute with the
		// same name; an empty cell gives null.
		for( int i = 0; i < columns.size(); i++ )
		{
			if( columns.get( i ).getId().equals( columnId ) )
			{
				Object value = tableModel.getValueAt( modelRow, i );
				return value != null ? value.toString() : null;
			}
		}
		Element element = modelRow < rowElements.size() ? rowElements.get( modelRow ) : null;
		// hasAttribute tells an absent attribute, which gives null, from an empty one, which gives
		// an empty string.
		return element != null && element.hasAttribute( columnId ) ? element.getAttribute( columnId ) : null;
	}

	public String getRowId( int row, String columnId )
	{
		return getColumnValueString( row, columnId );
	}

	/**
	 * Отмечает в колонке column радиокнопку строки, у которой в колонке 0 значение id; остальные снимает.
	 */
	public void setRadioValue( int column, int id )
	{
		// Model rows are walked, so sorting has no effect, and column is a model index. The row
		// whose column 0 matches id is selected and every other BGRadio is cleared; if no row
		// matches, all are cleared.
		for( int row = 0; row < tableModel.getRowCount(); row++ )
		{
			Object radio = tableModel.getValueAt( row, column );
			if( radio instanceof BGRadio )
				((BGRadio)radio).setSelected( Utils.parseInt( String.valueOf( tableModel.getValueAt( row, 0 ) ), -1 ) == id );
		}
		// The BGRadio objects change in place without a model event, so the table is repainted
		// explicitly.
		repaint();
	}

	/**
	 * Значение колонки idColumn строки, радиокнопка которой в колонке radioColumn отмечена; 0 - нет такой.
	 */
	public int getRadioValue( int idColumn, int radioColumn )
	{
		// The first selected row in model order wins. A result of 0 cannot be told apart from a
		// selected row whose id cell holds 0.
		for( int row = 0; row < tableModel.getRowCount(); row++ )
		{
			Object radio = tableModel.getValueAt( row, radioColumn );
			if( radio instanceof BGRadio && ((BGRadio)radio).isSelected() )
				return Utils.parseInt( String.valueOf( tableModel.getValueAt( row, idColumn ) ), 0 );
		}
		return 0;
	}
}
