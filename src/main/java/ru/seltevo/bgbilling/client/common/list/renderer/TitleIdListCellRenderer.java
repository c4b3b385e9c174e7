/*
 * Renders each list cell as a transparent panel that holds the default label, bold and 25% larger.
 * For IdTitle values, the label text becomes getGuiTitle and a light gray italic "#id" label is
 * added on the right. Any other value gets only the enlarged label with its default text.
 */
package ru.seltevo.bgbilling.client.common.list.renderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.Border;

import ru.seltevo.common.model.IdTitle;

public class TitleIdListCellRenderer extends DefaultListCellRenderer {
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Border border = BorderFactory.createEmptyBorder(1, 5, 1, 5);
        // The superclass returns this renderer, a JLabel, and resets its font to the list's font
        // on every call. So the 1.25 factor never compounds: a 12pt list font always gives 15pt.
        JLabel component = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        component.setBorder(border);
        component.setFont(component.getFont().deriveFont(Font.BOLD, component.getFont().getSize2D() * 1.25f));

        JLabel idLabel = null;
        if (value instanceof IdTitle) {
            idLabel = new JLabel("#" + ((IdTitle) value).getId());
            idLabel.setBorder(BorderFactory.createEmptyBorder(1, 10, 1, 5));
            // Copying the background and making the label opaque lets the selection highlight run
            // under the id as well.
            idLabel.setBackground(component.getBackground());
            idLabel.setForeground(Color.LIGHT_GRAY);
            // The id font is 0.9 of the label's default size, e.g. 12pt becomes 10.8pt.
            idLabel.setFont(idLabel.getFont().deriveFont(Font.ITALIC, idLabel.getFont().getSize2D() * .9f));
            idLabel.setOpaque(true);
            component.setText(((IdTitle) value).getGuiTitle());
        }

        JPanel panel = new JPanel(new GridBagLayout());

        // Weight 1 with horizontal fill gives the title all spare width, which keeps the id label
        // at its natural width against the right edge.
        panel.add(component, new GridBagConstraints(GridBagConstraints.RELATIVE,
                0,
                1,
                1,
                1,
                0,
                GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0),
                0,
                0));

        if (idLabel != null) {
            panel.add(idLabel, new GridBagConstraints(GridBagConstraints.RELATIVE,
                    0,
                    1,
                    1,
                    0,
                    0,
                    GridBagConstraints.CENTER,
                    GridBagConstraints.VERTICAL,
                    new Insets(0, 0, 0, 0),
                    0,
                    0));
        }

        // Only the labels paint backgrounds, so the panel itself adds no color of its own.
        panel.setOpaque(false);

        return panel;
    }
}
