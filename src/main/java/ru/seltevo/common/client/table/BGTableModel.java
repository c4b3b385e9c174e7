/*
 * Swing table model that keeps its rows as a list of K objects and turns each cell into a value
 * through the column descriptors inherited from BasicBGTableModel. Cell reads go from getValueAt
 * through the column's getValue, and writes go from setValueAt through its setValue. Replacing the
 * data with setData can first capture the table's current selection and restore it afterwards. It
 * matches rows by id when the row class implements Id, and by equality otherwise. Selection and
 * reordering methods convert between view indices of the attached table and indices into rows when
 * a row sorter is installed. The methods that do not check table for null need a table to be
 * attached.
 */
package ru.seltevo.common.client.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.Idable;

public abstract class BGTableModel<K> extends BasicBGTableModel<K>
{
    /**
     * Данные для таблицы
     */
    List<K> rows = new ArrayList<K>();
    
    /**
     * Признак сохранения актуальной выделенной записи при обновлении данных таблицы
     */
    private boolean keepSelection = false;
    
    // -------------------------------------------------------------------------------- конструкторы

    public BGTableModel(String name)
    {
        // A null class lets BasicBGTableModel take K from the subclass's generic superclass
        // declaration. Selection is kept across data replacement by default.
        this(name, null, true);
    }

    public BGTableModel(String name, Class<K> clazz)
    {
        this(name, clazz, true);
    }

    public BGTableModel(String name, Class<K> clazz, boolean keepSelection)
    {
        // The super constructor already calls initColumns, so subclass column setup runs before
        // keepSelection is assigned here.
        super(name, clazz);
        this.keepSelection = keepSelection;
    }

    // -------------------------------------------------------------------------------- реализация методов TableModel

    public int getRowCount()
    {
        return rows.size();
    }

    final public Object getValueAt(int rowIndex, int columnIndex)
    {
    	// Delegates to the row-object overload. A BGException is shown to the user in an error
    	// dialog and then rethrown unchecked, because the TableModel signature cannot declare it.
    	try
    	{
	    	return getValueAt(rows.get(rowIndex), columnIndex);
    	}
    	catch( BGException ex )
    	{
    		ClientUtils.showErrorMessageDialog(ex);
    		throw new RuntimeException(ex);
    	}
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
        // Writes through the descriptor of the cell's column. The model itself fires no change
        // event here.
        columns.get(columnIndex).setValue(rows.get(rowIndex), value);
    }
    
    // -------------------------------------------------------------------------------- операции

    public void setData(final List<K> data)
    {
        setData(data, keepSelection);
    }

    public void setData(List<K> data, final boolean keepSelection)
    {
        // The selected row objects are captured before the rows are replaced and reselected
        // afterwards, because the full data-changed event drops the table's selection.
        if (keepSelection) {
            List<K> selected = getSelectedRows();
            // When the row class implements Id, the selection is reduced to a set of ids. New rows
            // are then reselected when they carry the same id, even if they are different objects.
            if (clazz != null && Id.class.isAssignableFrom(clazz)) {
                final Set<Integer> selectedIdSet = Id.newIdSet((List<? extends Id>)selected);   // используем Id, если можно
                selected.clear();
                selected = null;
                setData0(data);
                data = null;
                setSelectedRows(selectedIdSet);
            } else {
                // Otherwise the old objects are matched against the new rows by equals and
                // hashCode, so only rows equal to previously selected ones get reselected.
                setData0(data);
                data = null;
                setSelectedRows(selected);
            }
        } else {
            setData0(data);
        }
    }

    /**
     * Copies the incoming list, so later changes to the caller's list do not reach the table. A
     * null list leaves the table empty.
     */
    private void setData0(final List<K> data) {
        List<K> copy = data != null ? new ArrayList<K>(data) : null;
        // Clearing the old list also empties any reference obtained earlier from getRows.
        rows.clear();
        if( copy != null )
        {
            rows = copy;
        }
        fireTableDataChanged();
    }

	/**
	 * Returns a new list in the order of the selected view indices, each converted to a model
	 * index when a sorter is installed. With no table attached, the list is empty.
	 */
	public List<K> getSelectedRows()
    {
        List<K> result = new ArrayList<K>();

        if( table != null )
        {
            // This local array shadows the rows field, which is why the data is read through
            // this.rows below.
            int[] rows = table.getSelectedRows();
            if( table.getRowSorter() != null )
            {
                int size = rows.length;
                for( int i = 0; i < size; i++)
                {
                    result.add( this.rows.get(table.getRowSorter().convertRowIndexToModel(rows[i])) );
                }
            }
            else
            {
                int size = rows.length;
                for( int i = 0; i < size; i++ )
                {
                    result.add( this.rows.get(rows[i]) );
                }
            }
        }
        return result;
    }

    public K getSelectedRow()
    {
        int row = table.getSelectedRow();
        // The table reports -1 when nothing is selected, which gives null here.
        if( row < 0 || row >= rows.size() )
        {
            return null;
        }
        return rows.get(table.getRowSorter() != null ? table.getRowSorter().convertRowIndexToModel(row) : row);
    }

    public int getSelectedRowIndex()
    {
        // The index is the view index as the table reports it, not converted to a model index, and
        // -1 when nothing is selected.
        return table.getSelectedRow();
    }

    /**
     * Reads a named value from the selected row according to the row's runtime type. Any other
     * type, no selection or a null name gives null.
     */
    public String getValueFromSelectedRow( String columnName )
    {
        String result = null;
        int row = table.getSelectedRow();
        if( row >= 0 && columnName != null )
        {
            Object object = null;
            if( table.getRowSorter() != null )
            {
                object = rows.get(table.getRowSorter().convertRowIndexToModel(row));
            }
            else
            {
                object = rows.get(row);
            }
            
            // The first pair of length 2 whose first entry equals the name wins, e.g.
            // {{"id","7"},{"id","9"}} gives "7" for "id".
            if( object instanceof String[][] )
            {
                String[][] values = (String[][]) object;
                for( String[] v : values )
                {
                    if( v != null && v.length == 2 )
                    {
                        if( columnName.equals(v[0]))
                        {
                            result = v[1];
                            break;
                        }
                    }
                }
            }
            else if( object instanceof Element )
            {
                Element element = (Element)object;
                result = element.getAttribute(columnName);
            }
            else if( object instanceof Id )
            {
                int id = ((Id)object).getId();
                // An id of zero or below gives null, so id 0 gives null and id 12 gives "12".
                result = id > 0 ? String.valueOf(id) : null;
            }
        }
        return result;
    }

    /**
     * @param selected - множество id для явного выделения.
     */
    public void setSelectedRows(Set<Integer> selected)
    {
        // Each row is matched by its getId value against the set, which needs the row class to
        // implement Idable.
        if (!Idable.class.isAssignableFrom(clazz)) {
            throw new IllegalStateException();
        }
        // With no table attached, nothing is selected.
        if (table != null)
        {
            ListSelectionModel selectionModel = table.getSelectionModel();
            // The old selection is cleared first, so rows absent from the set end up unselected.
            // The setValueIsAdjusting pair brackets the additions as one change for listeners.
            selectionModel.clearSelection();
            selectionModel.setValueIsAdjusting(true);
            int size = rows.size();
            for (int i = 0; i < size; i++)
            {
                // Rows are scanned in model order, and each match is converted to its view index
                // before it is added.
                if ( selected.contains(((Idable) rows.get(i)).getId()) )
                {
                    if (table.getRowSorter() != null)
                    {
                        int row = table.getRowSorter().convertRowIndexToView(i);
                        selectionModel.addSelectionInterval(row, row);
                    }
                    else
                    {
                        selectionModel.addSelectionInterval(i, i);
                    }
                }
            }
            selectionModel.setValueIsAdjusting(false);
        }
    }

    /**
     * @param selected - стисок для выделения.
     */
    public void setSelectedRows(List<K> selected)
    {
        if (table == null)
        {
            return;
        }
        ListSelectionModel selectionModel = table.getSelectionModel();
        selectionModel.clearSelection();
        selectionModel.setValueIsAdjusting(true);
        // The HashSet makes matching rely on equals and hashCode of K. Duplicates in the argument
        // do no harm.
        Set<K> set = new HashSet<K>(selected);
        int size = rows.size();
        for (int i = 0; i < size; i++)
        {
            if ( set.contains(rows.get(i)) )
            {
                if (table.getRowSorter() != null)
                {
                    int row = table.getRowSorter().convertRowIndexToView(i);
                    selectionModel.addSelectionInterval(row, row);
                }
                else
                {
                    selectionModel.addSelectionInterval(i, i);
                }
            }
        }
        selectionModel.setValueIsAdjusting(false);
    }

    public void setSelectedRow(Integer id)
    {
        if (!Idable.class.isAssignableFrom(clazz)) {
            throw new IllegalStateException();
        }
        // Selects exactly the row with this id and clears any other selection.
        setSelectedRows(Collections.singleton(id));
    }

    public void setSelectedRow(K k)
    {
        // Every row equal to k is selected, not only the first.
        setSelectedRows(Collections.singletonList(k));
    }

    public List<K> getRows()
    {
        // Returns the live list, not a copy. Changes made through it fire no events, and setData
        // later empties it and switches to a new list.
        return rows;
    }

    public void upSelectedRow()
    {
        int row = table.getSelectedRow();
        // The view index is converted before the swap, while -1 for no selection passes through
        // unchanged.
        row = row < 0 ? row : table.convertRowIndexToModel(row);
        if( row < 1 )
        {
            return;
        }

        // E.g. with model row 3 selected, rows 2 and 3 swap, an update fires for rows 2 to 3, and
        // the moved object, now at row 2, is reselected.
        int prevRow = row - 1;
        K prevRowValue = rows.get(prevRow);
        K rowValue = rows.get(row);

        rows.set(prevRow, rowValue);
        rows.set(row, prevRowValue);
        fireTableRowsUpdated(prevRow, row);
        setSelectedRow(rowValue);
    }

    public void downSelectedRow()
    {
        int row = table.getSelectedRow();
        // With 5 rows, only selected indices 0 to 3 can move down; no selection or the last row
        // returns at once.
        if( row < 0 || row > table.getRowCount()-2 )
        {
            return;
        }

        int nextRow = row + 1;
        K nextRowValue = rows.get(nextRow);
        K rowValue = rows.get(row);

        rows.set(row, nextRowValue);
        rows.set(nextRow, rowValue);
        fireTableRowsUpdated(row, nextRow);
        // Reselecting by object follows the item to its new place. A row equal to it is selected
        // too.
        setSelectedRow(rowValue);
    }

    public void deleteSelectedRows()
    {
        int[] row = table.getSelectedRows();
        if( row.length == 0 )
        {
            return;
        }

        String message = row.length > 1 ? "Удалить выбранные строки?" : "Удалить выбранную строку?";
        // Nothing is removed unless the user answers Yes; closing the dialog does not count as
        // Yes.
        if( JOptionPane.showConfirmDialog( JOptionPane.getRootFrame(),
                                           message, "Удаление", JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION )
        {
            // Converts the selection to model indices and removes them from the highest down, so
            // the indices still pending do not shift.
            for( int i = 0; i < row.length; i++ )
            {
                row[i] = table.convertRowIndexToModel(row[i]);
            }
            // E.g. selected model rows {4,1,6} sort to {1,4,6} and are removed as 6, then 4, then
            // 1.
            Arrays.sort(row);
            for( int i = row.length; i > 0; i-- )
            {
                // The argument is an int, so this removes by position, not by object.
                rows.remove(row[i-1]);
            }
            fireTableDataChanged();
        }
    }

    public void addRow(K item)
    {
        rows.add(item);
        fireTableDataChanged();
    }

    public void insertRow(int index, K item)
    {
        // The index may range from 0 to the row count, or ArrayList throws
        // IndexOutOfBoundsException.
        rows.add(index, item);
        fireTableDataChanged();
    }

    public void deleteRow(K item)
    {
        // Removes only the first row equal to item. A missing item leaves the rows unchanged but
        // still fires the event.
        rows.remove(item);
        fireTableDataChanged();
    }

    public void deleteRows()
    {
        rows.clear();
        fireTableDataChanged();
    }

    public void setRow(int index, K item)
    {
        // The index must name an existing row.
        rows.set(index, item);
        fireTableDataChanged();
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        boolean edit = false;
        // A column index beyond the descriptor list is reported as not editable instead of
        // failing.
        if( columnIndex < columns.size() )
        {
            edit = columns.get(columnIndex).editable;
        }
        return edit;
    }

}
