/*
 * Table cell editor that chooses a delegate editor from the cell value each time editing starts.
 * String values get a shared text-field editor with a dark gray border. Any other value yields no
 * editor component. The chosen delegate is stored in currentEditor, and the pass-through methods
 * forward to it. With no delegate they return fixed defaults: empty string, false, null or 1.
 */
package ru.seltevo.bgbilling.kernel.contract.object.client.table;

import java.awt.Color;
import java.awt.Component;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

class MultiEditor implements TableCellEditor {

    private DefaultCellEditor textFieldEditor;

    private DefaultCellEditor currentEditor;

    public MultiEditor() {
        JTextField tf = new JTextField();

        tf.setBorder(new LineBorder(Color.darkGray));

        textFieldEditor = new DefaultCellEditor(tf);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table,
                                                 Object value, boolean isSelected,
                                                 int row, int column) {

        Component result = null;

        // Cleared on every call so that a non-String cell cannot reuse the delegate left over from
        // an earlier String cell.
        currentEditor = null; // default

        if (value instanceof String) {

            currentEditor = textFieldEditor;
        }

        if (currentEditor != null)
            result =
                currentEditor.getTableCellEditorComponent(table, value, isSelected, row, column);

        return result;
    }

    @Override
    public Object getCellEditorValue() {
        // An empty string is returned when no delegate was chosen.
        Object result = "";

        if (currentEditor != null)
            result = currentEditor.getCellEditorValue();

        return result;
    }

    public Component getComponent() {
        return currentEditor != null ? currentEditor.getComponent() : null;
    }


    // pass through the rest

    @Override
    public boolean stopCellEditing() {
        return currentEditor != null ? currentEditor.stopCellEditing() : false;
    }

    @Override
    public void cancelCellEditing() {
        if (currentEditor != null)
            currentEditor.cancelCellEditing();
    }

    @Override
    public boolean isCellEditable(EventObject anEvent) {
        // Always answers true; whether a cell may be edited at all is decided by the table model.
        return true;
    }

    @Override
    public boolean shouldSelectCell(EventObject anEvent) {
        return currentEditor != null ? currentEditor.isCellEditable(anEvent) : false;
    }

    @Override
    public void addCellEditorListener(CellEditorListener l) {
        // JTable registers its listener after fetching the editor component, so by then
        // currentEditor is set for a String cell; with no delegate the listener is dropped.
        if (currentEditor != null)
            currentEditor.addCellEditorListener(l);
    }

    @Override
    public void removeCellEditorListener(CellEditorListener l) {
        if (currentEditor != null)
            currentEditor.removeCellEditorListener(l);
    }

    public void setClickCountToStart(int n) {
        if (currentEditor != null)
            currentEditor.setClickCountToStart(n);
    }

    public int getClickCountToStart() {
        // Falls back to 1 click while no delegate is chosen.
        return currentEditor != null ? currentEditor.getClickCountToStart() : 1;
    }
}
