/*
 * A TableCellEditor that hands every call to a DefaultCellEditor wrapping a JTextField in plain
 * Dialog font of the given size. Only isCellEditable answers on its own, with true for any event.
 * Because JTable asks the editor that question, one click starts editing instead of the two clicks
 * a DefaultCellEditor over a text field normally waits for. Values, stop, cancel and listener
 * calls all go through the one delegate, so the table hears the delegate's own events.
 */
package ru.seltevo.bgbilling.kernel.contract.param.client;

import java.awt.Component;
import java.awt.Font;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.table.TableCellEditor;

import ru.seltevo.bgbilling.client.common.BGUTable;

/**
 * Text editor of the cells of the e-mail tables, in the tables' font.
 */
public class ParamEmailTableCellEditor
    implements TableCellEditor
{
    private final DefaultCellEditor textFieldEditor;

    /**
     * The font is fixed here once: FONT_SIZE 12 gives plain Dialog 12 for every cell this editor
     * opens.
     */
    public ParamEmailTableCellEditor( BGUTable table, final int FONT_SIZE )
    {
        JTextField tf = new JTextField();
        tf.setFont( new Font( "Dialog", Font.PLAIN, FONT_SIZE ) );
        textFieldEditor = new DefaultCellEditor( tf );
    }

    @Override
    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
    {
        return textFieldEditor.getTableCellEditorComponent( table, value, isSelected, row, column );
    }

    @Override
    public Object getCellEditorValue()
    {
        return textFieldEditor.getCellEditorValue();
    }

    @Override
    public boolean isCellEditable( EventObject anEvent )
    {
        // Overrides the click count of the delegate: any event, mouse or key, starts editing.
        return true;
    }

    @Override
    public boolean shouldSelectCell( EventObject anEvent )
    {
        return textFieldEditor.shouldSelectCell( anEvent );
    }

    @Override
    public boolean stopCellEditing()
    {
        return textFieldEditor.stopCellEditing();
    }

    @Override
    public void cancelCellEditing()
    {
        textFieldEditor.cancelCellEditing();
    }

    @Override
    public void addCellEditorListener( CellEditorListener l )
    {
        // Listeners go on the delegate, because the delegate fires editingStopped and
        // editingCanceled when stopCellEditing or cancelCellEditing runs.
        textFieldEditor.addCellEditorListener( l );
    }

    @Override
    public void removeCellEditorListener( CellEditorListener l )
    {
        textFieldEditor.removeCellEditorListener( l );
    }
}
