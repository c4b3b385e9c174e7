/*
 * Supplies the edit component for tariff tree cells. For a DefaultMutableTreeNode that wraps a
 * TariffTreeNode it returns that node's own editor, adding a gray one-pixel line border when the
 * editor has none. In every other case it returns a placeholder label. Listener, cancel and stop
 * calls do nothing.
 */
package seltevo.billing.module.tariff;

import java.awt.Color;
import java.awt.Component;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;

import ru.seltevo.bgbilling.kernel.tariff.client.tree.TariffTreeNode;

public class TariffTreeEditor implements TreeCellEditor
{
	private Object editValue;

	public TariffTreeEditor()
	{

	}

	@Override
	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row)
	{
		Component comp = null;
		if (value instanceof DefaultMutableTreeNode)
		{
			Object node = ((DefaultMutableTreeNode) value).getUserObject();
			// Stored before the type check, so getCellEditorValue returns the last user object
			// passed in, even when it is not a TariffTreeNode.
			editValue = node;
			if (node instanceof TariffTreeNode)
				comp = ((TariffTreeNode) node).getEditor();

            if (comp instanceof JComponent)
            {
                JComponent c = (JComponent) comp;
                if (c.getBorder() == null)
                    c.setBorder(BorderFactory.createLineBorder(Color.gray, 1));
            }
		}

		if (comp == null)
			comp = new JLabel("Редактор не сопоставлен..");

		comp.repaint();

		return comp;
	}

    @Override
    public void cancelCellEditing()
    {

    }

    @Override
    public void removeCellEditorListener(CellEditorListener l)
    {

    }

    @Override
	public boolean shouldSelectCell(EventObject anEvent)
	{
		return true;
	}

	@Override
	public boolean stopCellEditing()
	{
		return true;
	}

	@Override
	public Object getCellEditorValue()
	{
		return editValue;
	}

	// editing starts only programmatically, never from a user event
	@Override
	public boolean isCellEditable(EventObject anEvent)
	{
		return anEvent == null;
	}

    @Override
    public void addCellEditorListener(CellEditorListener l)
    {

    }

}
