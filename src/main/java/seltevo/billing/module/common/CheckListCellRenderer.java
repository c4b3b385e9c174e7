/*
 * Renders each list item as a check box whose mark is the item's own BGUListItem flag. The list's
 * row selection only changes the colours. One instance is reused for every cell, so each property
 * is set on every call.
 */
package seltevo.billing.module.common;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

import ru.seltevo.bgbilling.common.model.BGUListItem;

/**
 * Пункт списка с флажком: флажок показывает отметку пункта (BGUListItem.isSelected),
 * выделение строки - только цвет.
 */
public class CheckListCellRenderer<T> extends JCheckBox implements ListCellRenderer<T> {

    public CheckListCellRenderer() {
        setOpaque(true);
        setBorder(new EmptyBorder(1, 5, 1, 5));
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus) {
        setFont(list.getFont());
        setText(String.valueOf(value));
        // Values that are not BGUListItem are drawn unchecked.
        setSelected(value instanceof BGUListItem && ((BGUListItem) value).isSelected());
        setEnabled(list.isEnabled());
        // Selection changes only the background and foreground, never the check mark.
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        return this;
    }
}
