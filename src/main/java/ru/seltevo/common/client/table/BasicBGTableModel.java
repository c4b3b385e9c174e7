/*
 * Shared base for object-backed table models. It holds the column descriptors, the attached table
 * and the row class, and it answers the column-level TableModel questions from those descriptors.
 * The subclass builds the columns in initColumns, which the constructor calls. It usually does so
 * through addColumn overloads that resolve accessor methods on the row class by reflection and
 * fill in a value type and default widths. The nested BGTableModelColumnRef reads and writes a row
 * according to its runtime type: pair array, Map, DOM Element, or a plain object through the
 * reflected methods.
 */
package ru.seltevo.common.client.table;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.Utils;

public abstract class BasicBGTableModel<K> extends AbstractBGTableModel
{
    /**
     * Параметры колонок для таблицы
     */
    List<BGTableModelColumn<K>> columns = new ArrayList<BGTableModelColumn<K>>();
    
    /**
     * Таблица, для которой зарегистрирована модель
     */
    protected AbstractBGUTable<?> table;

    /**
     * Класс данных для таблицы
     */
    protected final Class<K> clazz;

    /**
     * Описание колонки по ссылке записи и методам.
     */
    public class BGTableModelColumnRef extends BGTableModelColumn<K>
    {
        /**
         * Either method stays null when no matching public method was found. A plain-object row
         * then reads as null.
         */
        final Method getter;
        final Method setter;

        public BGTableModelColumnRef(String name, String title, Class<?> clazz, Method getter, Method setter,
        							int minWidth, int prefferedWidth, int maxWidth, boolean sortable, boolean editable)
        {
            super(name, title, clazz, minWidth, prefferedWidth, maxWidth, sortable, editable);
            this.getter = getter;
            this.setter = setter;
        }

        public BGTableModelColumnRef(String name, String title, Class<?> clazz, Method getter, Method setter, int minWidth, int prefferedWidth, int maxWidth, boolean sortable, boolean editable, boolean visible)
        {
            this(name, title, clazz, getter, setter, minWidth, prefferedWidth, maxWidth, sortable, editable);
            this.visible = visible;
        }

        /**
         * The runtime type of the row is checked before the getter, so String[][], Map and Element
         * rows are read by column name even when a getter is set.
         */
        public Object getValue( K val )
        {
            Object result = null;
            if( val instanceof String[][] )
            {
                String[][] elements = (String[][])val;
                for( String[] v : elements )
                {
                    if( v != null && v.length == 2 )
                    {
                        // The first pair of length 2 with this name wins, e.g. {{"sum","10"}}
                        // gives "10" for column "sum".
                        if( name.equals(v[0]))
                        {
                            result = v[1];
                            break;
                        }
                    }
                }
            }
            else if( val instanceof Map )
            {
                result = ((Map)val).get(name);
            }
            else if( val instanceof Element )
            {
                result = ((Element)val).getAttribute(name);
            }
            else
            {
                try
                {
                    // A null row or missing getter gives null. An exception from the invoked
                    // getter is printed and also gives null.
                    if( getter != null && val != null )
                    {
                        result = getter.invoke(val);
                    }
                }
            	catch( Exception ex )
                {
            		ex.printStackTrace();
                }
            }
            return result;
        }

        /**
         * Mirrors the type dispatch of getValue, except that only HashMap rows, not every Map, are
         * written by key.
         */
        public void setValue(K entry, Object val)
        {
            if( entry instanceof HashMap )
            {
                ((HashMap)entry).put(name,val);
            }
            else if( entry instanceof String[][] )
            {
                String[][] value = (String[][])entry;
                for( String[] pair : value)
                {
                    // Only the first pair with a matching name is updated, with the value stored
                    // as its toString. With no match, the call has no effect.
                    if( pair[0].equals(name) )
                    {
                        pair[1] = val.toString();
                        return;
                    }
                }
                return;
            }
            else if( entry instanceof Element )
            {
                ((Element)entry).setAttribute(name,val.toString());
                // Only Element rows fire a full data-changed event from here.
                fireTableDataChanged();
            }
            else
            {
	            try
	            {
	                // Any exception here, including one from a null setter, is printed and
	                // swallowed, so a failed write leaves the row as it was.
	                setter.invoke(entry, val);
	            }
	            catch( Exception ex )
	            {
	            	ex.printStackTrace();
	            }
            }
        }
    }

    // -------------------------------------------------------------------------------- конструкторы
    
    public BasicBGTableModel(String name)
    {
        this(name, null);
    }

	@SuppressWarnings("unchecked")
    public BasicBGTableModel(String name, Class<K> clazz)
    {
        super(name);
        // Without an explicit class, K is the first type argument of the direct generic
        // superclass. E.g. class M extends BGTableModel<Row> gets Row.class, while a subclass of M
        // gets null because its superclass is not parameterized.
        if( clazz == null
            && getClass().getGenericSuperclass() instanceof ParameterizedType
            && ((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0] instanceof Class )
        {
            this.clazz = (Class<K>)((ParameterizedType)getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        }
        else
        {
            this.clazz = clazz;
        }
        // initColumns runs before subclass constructors and field initializers, so column setup
        // must not rely on subclass state.
        initColumns();
    }
    
    // -------------------------------------------------------------------------------- реализация методов BGTableModel

    /**
     * Возвращает наименование свойства для указанной колонки.
     */
    public String getIdentifier( int columnIndex )
    {
        return columns.get(columnIndex).name;
    }

	/**
	 * Получение объекта отображения для определённой колонки.
	 *
	 * @param columnIndex индекс колонки для определения объекта отображения.
	 */
	public TableCellRenderer getTableCellRenderer( int columnIndex )
	{
		return columns.get(columnIndex).getTableCellRenderer();
	}

	// -------------------------------------------------------------------------------- реализация методов TableModel

	public Class<?> getColumnClass(int columnIndex)
	{
		// The column-level getters index straight into columns, so an index outside the descriptor
		// list throws IndexOutOfBoundsException.
		return columns.get(columnIndex).clazz;
	}

	public int getColumnCount()
	{
		return columns.size();
	}

	public String getColumnName(int column)
	{
		return columns.get(column).title;
	}

	@Override
	public boolean isColumnSortable( int column )
	{
		return columns.get(column).sortable;
	}

	@Override
	public int getColumnPrefferedWidth(int column)
	{
		return columns.get(column).prefferedWidth;
	}

	@Override
	public int getColumnMinWidth(int column)
	{
		return columns.get(column).minWidth;
	}

	@Override
	public int getColumnMaxWidth(int column)
	{
		return columns.get(column).maxWidth;
	}

	@Override
	public boolean isVisible(int column) {
		return columns.get(column).visible;
	}
    
	/**
	 * Возвращает значение для указанной строки и колонки.
	 * @param val данные для построчного отображения в табличной модели
	 * @param column колонка, из которой будет взято значение
	 */
    public Object getValue( K val, int column ) throws BGException
    {
        // An empty descriptor list or a null row gives null without asking a column.
        return columns.isEmpty() ? null : (val != null ? columns.get(column).getValue(val) : null);
    }
    
	/**
	 * Возвращает значение для указанной строки и колонки.
	 * @param val данные строки
	 * @param column колонка, из которой будет взято значение
	 */
    public Object getValueAt( K val, int column ) throws BGException
    {
        // BGTableModel's getValueAt(int,int) goes through this overload, so overriding it changes
        // what every cell shows.
        return getValue(val, column);
    }

	/**
	 * Устанавливает новое значение в поле у указанной строки и колонки.
	 */
	protected void setValue( K e, int column, Object val )
    {
        columns.get(column).setValue(e, val);
    }
    
    // -------------------------------------------------------------------------------- построение
    
    protected abstract void initColumns();
    
    /**
     * Перестроение колонок.
     *
     * Вызывается, если колонки потребовалось перестроить, что-бы старая
     * не мешалась или прибавили новые. У обрабатывающего класса привязать
     * перестроение к событию.
     */
    protected void reinitColumns()
    {
        // The descriptors are cleared first, so rebuilding does not append duplicates.
        columns.clear();
        initColumns();
    }

    /**
     * Создаёт и добавляет колонку для идентификатора (ИД).
     */
    protected BasicBGTableModel<K>.BGTableModelColumnRef addColumnId()
    {
        return addColumnId(true);
    }
    
    protected BasicBGTableModel<K>.BGTableModelColumnRef addColumnId( boolean sortable )
    {
        // The id column reads the "id" property at a fixed width of 80 and renders its value as an
        // integer.
        return addColumn("ID", 80, 80, 80, "id",sortable,DecimalTableCellRenderer.INTEGER());
    }

    /**
     * Создаёт и добавляет колонку для поля по названию и наименованию.
     */
    protected BasicBGTableModel<K>.BGTableModelColumnRef addColumn(String title, String name, boolean sortable)
    {
        // Integer.MIN_VALUE in all three widths asks the main overload to derive the widths from
        // the column type.
        return addColumn(title, null, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, name, sortable, false, null);
    }

    /**
     * Добавление колонки.
     * Поиск методов и тип поля берётся по названию колонки, а размер - по типу.
     * Параметры отображения зависят от типа поля.
     */
    protected BasicBGTableModel<K>.BGTableModelColumnRef addColumn(String title, Class<?> clazz, boolean sortable)
    {
        // A null name means no accessor lookup, so the column can only read pair, Map or Element
        // rows.
        return addColumn(title, clazz, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, null, sortable, false, null);
    }

    /**
     * Создаёт и добавляет колонку для поля по названию и наименованию с указанием размеров.
     */
    protected BasicBGTableModel<K>.BGTableModelColumnRef addColumn(String title, int minWidth, int prefferedWidth, int maxWidth, String name)
    {
        return addColumn(title, null, minWidth, prefferedWidth, maxWidth, name, false, false, null);
    }

    /**
     * Создаёт и добавляет колонку для поля по названию и наименованию с указанием размеров и сортировки.
     */
    protected BasicBGTableModel<K>.BGTableModelColumnRef addColumn(String title, int minWidth, int prefferedWidth, int maxWidth, String name, boolean sortable)
    {
        return addColumn(title, null, minWidth, prefferedWidth, maxWidth, name, sortable, false, null);
    }

    protected BasicBGTableModel<K>.BGTableModelColumnRef addColumn(String title, int minWidth, int prefferedWidth, int maxWidth, String name, boolean sortable, TableCellRenderer tableCellRenderer)
    {
        // The overloads that take a renderer but no visibility flag create visible columns.
        return addColumn(title, null, minWidth, prefferedWidth, maxWidth, name, sortable, false, true, tableCellRenderer);
    }

    protected BasicBGTableModel<K>.BGTableModelColumnRef addColumn(String title, Class<?> clazz, int minWidth, int prefferedWidth, int maxWidth, String name, boolean sortable, TableCellRenderer tableCellRenderer)
    {
        return addColumn(title, clazz, minWidth, prefferedWidth, maxWidth, name, sortable, false, true, tableCellRenderer);
    }

    /**
     * Создаёт и добавляет колонку для поля по названию и наименованию с указанием размеров и сортировки.
     */
    protected BasicBGTableModel<K>.BGTableModelColumnRef addColumn(String title, Class<?> clazz, int minWidth, int prefferedWidth, int maxWidth, String name, boolean sortable)
    {
        return addColumn(title, clazz, minWidth, prefferedWidth, maxWidth, name, sortable, false, null);
    }
    
    protected BasicBGTableModel<K>.BGTableModelColumnRef addColumn(String title, int minWidth, int prefferedWidth, int maxWidth, String name, boolean sortable, boolean defaultVisible)
    {
        return addColumn(title, null, minWidth, prefferedWidth, maxWidth, name, sortable, false, defaultVisible, null);
    }

    protected BasicBGTableModel<K>.BGTableModelColumnRef addColumn(String title, Class<?> clazz, int minWidth, int prefferedWidth, int maxWidth, String name, boolean sortable, boolean editable, TableCellRenderer tableCellRenderer)
    {
        return addColumn(title, clazz, minWidth, prefferedWidth, maxWidth, name, sortable, editable, true, tableCellRenderer);
    }

    protected BasicBGTableModel<K>.BGTableModelColumnRef addColumn(String title, Class<?> clazz, int minWidth, int prefferedWidth, int maxWidth, String name, boolean sortable, boolean editable, boolean defaultVisible, TableCellRenderer tableCellRenderer)
    {
        Method getter = null;
        Method setter = null;
        if( Utils.notEmptyString(name) )
        {
            // The name is capitalised for accessor names, e.g. "status" tries getStatus, then
            // isStatus, then a method named status.
            String methodName = name.substring(0,1).toUpperCase()+name.substring(1);
            // Without a row class, no lookup is made, and the column relies on the type dispatch
            // in BGTableModelColumnRef.
            if( this.clazz != null )
            {
                try
                {
                    getter = this.clazz.getMethod("get"+methodName);
                }
                catch( Exception ex )
                {
                    try
                    {
                        getter = this.clazz.getMethod("is"+methodName);
                    }
                    catch( Exception ex2 )
                    {
                    	try
                        {
                            getter = this.clazz.getMethod(name);
                        }
                        catch( Exception ex3 ) {}
                    }
                }
                // The setter is looked up with the clazz argument as passed; without it, with the
                // getter's return type.
                Class<?> setterClass = clazz == null && getter != null ? getter.getReturnType() : clazz;
                try
                {
                    // E.g. name "amount" with a getter returning BigDecimal tries
                    // setAmount(BigDecimal), then amount(BigDecimal). getMethod finds public
                    // methods only.
                    setter = this.clazz.getMethod("set"+methodName, setterClass);
                }
                catch( Exception ex )
                {
                    try
                    {
                        setter = this.clazz.getMethod(name, setterClass);
                    }
                    catch( Exception ex2 )
                    {
                    }
                }
            }
        }

        // A missing type comes from the getter's return type. Boolean, int and long are boxed so
        // the JTable's class-based default renderers and editors apply, such as the check box for
        // Boolean. Other primitives stay primitive.
        if( clazz == null && getter != null )
        {
            clazz = getter.getReturnType();
            if( clazz == boolean.class )
            {
                clazz = Boolean.class;
            }
            else if ( clazz == int.class )
            {
                clazz = Integer.class;
            }
            else if( clazz == long.class )
            {
                clazz = Long.class;
            }
        }

        if( clazz != null )
        {
            // Width defaults apply only when all three widths are below -1. Numbers, primitives
            // and date-like types then get -1/150/180, and other types get -1 in all three.
            if( minWidth < -1 && prefferedWidth < -1 && maxWidth < -1 )
            {
                if( Number.class.isAssignableFrom(clazz) || clazz.isPrimitive() )
                {
                    minWidth = -1;
                    prefferedWidth = 150;
                    maxWidth = 180;
                }
                else if( Date.class.isAssignableFrom(clazz) || Calendar.class.isAssignableFrom(clazz) || Column.DateTime.class.isAssignableFrom(clazz) || Column.Date.class.isAssignableFrom(clazz) || Column.DateHour.class.isAssignableFrom(clazz) )
                {
                    minWidth = -1;
                    prefferedWidth = 150;
                    maxWidth = 180;
                }
                else
                {
                    minWidth = -1;
                    prefferedWidth = -1;
                    maxWidth = -1;
                }
            }
        }
        else
        {
            // With no type given or derived, the column is declared as Object.
            clazz = Object.class;
        }

        // A column hidden by default gets zero widths whatever was passed or derived, e.g.
        // 80/80/80 becomes 0/0/0.
        if (!defaultVisible) {
            minWidth = 0;
            prefferedWidth = 0;
            maxWidth = 0;
        }

        BasicBGTableModel<K>.BGTableModelColumnRef columnRef = new BGTableModelColumnRef(name, title, clazz, getter, setter, minWidth, prefferedWidth, maxWidth, sortable, editable, defaultVisible);

        columns.add(columnRef);

        // The renderer is attached after the column is added; null keeps the column without one.
        if (tableCellRenderer != null) {
            columnRef.setTableCellRenderer(tableCellRenderer);
        }

        return columnRef;
    }
    
    // -------------------------------------------------------------------------------- операции

    public abstract List<K> getSelectedRows();

    /**
     * Возвращает модель выбранной записи
     */
    public abstract K getSelectedRow();

    /**
     * Возвращает модель выбранной записи в Optional
     * 
     * @return модель или Optional.empty()
     */
    public Optional<K> optSelectedRow() {
        // No selection, reported as null by getSelectedRow, becomes Optional.empty().
        return Optional.ofNullable(getSelectedRow());
    }

    @Override
    public void hideColumns() {
        // Each index in hideColumns is used as a column of the attached table and collapsed to
        // zero width. The column stays in the column model and in the descriptors.
        if (!hideColumns.isEmpty()) {
            for (int column : hideColumns) {
                TableColumn col = table.getColumnModel().getColumn(column);
                col.setMinWidth(0);
                col.setPreferredWidth(0);
                col.setMaxWidth(0);
            }
        }
    }
}
