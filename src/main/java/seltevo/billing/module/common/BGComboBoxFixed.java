/*
 * Combo box of ComboBoxItem entries, each pairing an ID object with a title and an optional icon.
 * Here selection is set and read by that object itself rather than by its string form. addItem
 * appends to the model by casting it to DefaultComboBoxModel, and a wrapping renderer shows each
 * item's text and icon.
 */
package seltevo.billing.module.common;

import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class BGComboBoxFixed extends BGComboBox<ComboBoxItem>
{
	public BGComboBoxFixed()
	{
        // Wraps the renderer prepared by the parent, then sets the label text to the item's
        // toString and its icon; a null value keeps the delegate's rendering.
        ListCellRenderer<? super ComboBoxItem> oldRenderer = getRenderer();
        setRenderer(new ListCellRenderer<ComboBoxItem>() {
            @Override
            public Component getListCellRendererComponent(JList<? extends ComboBoxItem> list,
            		ComboBoxItem value, int index, boolean isSelected, boolean cellHasFocus) {
                Component comp = oldRenderer.getListCellRendererComponent(list, value, index, isSelected,
                        cellHasFocus);
                if (comp instanceof JLabel && value != null)
                {
                    ((JLabel) comp).setText(value.toString());
                    ((JLabel) comp).setIcon(value.getIcon());
                }
                return comp;
            }
        });
	}

	public void addItem(Object obj, String title)
	{
		addItem(obj, title, null);
	}

	public void addItem(Object obj, String title, Icon icon)
	{
		ComboBoxItem comboBoxItem = new ComboBoxItem(obj, title, icon);
		((DefaultComboBoxModel<ComboBoxItem>)dataModel).addElement(comboBoxItem);
	}

	/**
	 * Установка выбранного id с переключением списка на него.
	 * @param selected
	 */
	public int setSelectedId(Object selected)
	{
		// Matches with equals on each item's object, so Integer 5 matches only an object equal to
		// it. With no match or a null argument, index -1 is applied, which clears the selection,
		// and -1 is returned.
		int selectIndex = -1;

		if(selected != null)
		{
			ComboBoxModel<ComboBoxItem> model = getModel();
			for(int i = 0; i < model.getSize(); i++)
			{
				ComboBoxItem comboBoxItem = model.getElementAt(i);
				if(selected.equals(comboBoxItem.getObject()))
				{
					selectIndex = i;
					break;
				}
			}
		}

		setSelectedIndex(selectIndex);

		return selectIndex;
	}

	/**
	 * Возвращает id из выбранного элемента или null если ничего не выбрано
	 */
	public Object getSelectedIdObj()
	{
		// Null when nothing is selected.
		ComboBoxItem selItem = getSelectedItem();
		return selItem != null ? selItem.getObject() : null;
	}
}
