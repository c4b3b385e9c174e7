/*
 * Table cell editor that edits String values through a bordered text field and has no editor for
 * any other value type. Each getTableCellEditorComponent call picks the editor, and the other
 * methods forward to it or return fixed fallbacks when there is none. A text edit that ends with
 * the text unchanged is cancelled instead of committed.
 */
package seltevo.billing.module.contract;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

/**
 * Кастомный редактор. В зависимости от типа данных применяет различные редакторы.
 */

class MultiEditor implements TableCellEditor {
    private DefaultCellEditor textFieldEditor;
    /**
     * Null until the first getTableCellEditorComponent call and after any call for a non-String
     * value.
     */
    private DefaultCellEditor currentEditor;

    public MultiEditor() {
        JTextField tf = new JTextField();
        tf.setBorder(new LineBorder(Color.darkGray));
        textFieldEditor = new DefaultCellEditor(tf) {
            // Text captured when the field gains focus; stopCellEditing compares against it.
            private String value = null;
            // Makes sure only one focus listener is attached, however many cell editor listeners
            // are added.
            private boolean flNotAdded = true;

            public void addCellEditorListener(CellEditorListener l) {
                if (flNotAdded) {
                    editorComponent.addFocusListener(new FocusAdapter() {
                        public void focusGained(FocusEvent e) {
                            value = ((JTextField) editorComponent).getText();
                        }
                    });
                    flNotAdded = false;
                }
                super.addCellEditorListener(l);
            }

            // an unchanged value cancels the edit instead of committing it
            public boolean stopCellEditing() {
                // For example, "abc" on focus and "abc" on stop cancels the edit; if focus was
                // never gained, value is null and the edit is committed.
                if (((JTextField) editorComponent).getText().equals(value)) {
                    cancelCellEditing();
                    return true;
                }
                fireEditingStopped();
                return true;
            }
        };
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        Component result = null;
        // Integers or any non-String value get no editor, so this method returns null for them.
        if (value instanceof String) {
            currentEditor = textFieldEditor;
        } else {
            currentEditor = null;
        }
        if (currentEditor != null)
            result = currentEditor.getTableCellEditorComponent(table, value, isSelected, row, column);
        return result;
    }

    public Object getCellEditorValue() {
        if (currentEditor != null)
            return currentEditor.getCellEditorValue();

        return "";
    }

    public Component getComponent() {
        return (currentEditor != null) ? currentEditor.getComponent() : null;
    }

    /**
     * Without a current editor, stopping is refused.
     */
    public boolean stopCellEditing() {
        return (currentEditor != null) ? currentEditor.stopCellEditing() : false;
    }

    public void cancelCellEditing() {
        if (currentEditor != null)
            currentEditor.cancelCellEditing();
    }

    /**
     * A mouse event with Ctrl held never starts editing; every other event does, whatever editor
     * is current.
     */
    public boolean isCellEditable(EventObject anEvent) {
        if (anEvent instanceof MouseEvent && ((MouseEvent) anEvent).isControlDown())
            return false;
        return true;
    }

    public boolean shouldSelectCell(EventObject anEvent) {
        return (currentEditor != null) ? currentEditor.isCellEditable(anEvent) : false;
    }

    /**
     * Listeners go only to the current editor; one added while none is chosen is dropped.
     */
    public void addCellEditorListener(CellEditorListener l) {
        if (currentEditor != null)
            currentEditor.addCellEditorListener(l);
    }

    public void removeCellEditorListener(CellEditorListener l) {
        if (currentEditor != null)
            currentEditor.removeCellEditorListener(l);
    }

    public void setClickCountToStart(int n) {
        if (currentEditor != null)
            currentEditor.setClickCountToStart(n);
    }

    public int getClickCountToStart() {
        return (currentEditor != null) ? currentEditor.getClickCountToStart() : 1;
    }
}
