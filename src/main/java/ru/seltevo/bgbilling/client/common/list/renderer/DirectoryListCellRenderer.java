/*
 * Builds each directory list item as the default list label, then gives it padding and a bold
 * font, and replaces its text with the item's title when the value is an IdTitle.
 */
package ru.seltevo.bgbilling.client.common.list.renderer;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import ru.seltevo.common.model.IdTitle;

/**
 * Пункт списка справочников: название справочника (IdTitle) крупным шрифтом с отступами.
 */
public class DirectoryListCellRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        JLabel component = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        component.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
        // Bold is derived from the font the default renderer already set, so the list's font size
        // is kept.
        component.setFont(component.getFont().deriveFont(Font.BOLD));
        // Other values keep the text the default renderer made from them.
        if (value instanceof IdTitle) {
            component.setText(((IdTitle) value).getTitle());
        }
        return component;
    }
}
