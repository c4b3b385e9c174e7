/*
 * Shows a list of IdTitle items as radio buttons and keeps a separate "marked" flag on each row,
 * apart from the JList's own highlighted row. Each item is wrapped in a ListItem that stores the
 * flag. The "Установить" button, or a left double-click on an enabled list, copies the highlighted
 * row into the flag. setData, setSelected, setSelectedId and the button path each repaint the list
 * and fire an "itemChange" property change, so listeners can then read getSelected.
 */
package ru.seltevo.common.client.list;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.common.model.IdTitle;

/**
 * Список с возможностью выбора одного элемента из списка.
 */
public class BGURadioList<I extends IdTitle> extends JPanel {
    /**
     * Holds ListItem wrappers rather than the raw items, so the mark lives beside each item;
     * setData clears and refills this same model instance instead of installing a new one.
     */
    private DefaultListModel<ListItem> dataModel = new DefaultListModel<>();
    private final JList<ListItem> list = new JList<>(dataModel);
    /**
     * GridLayout with one row and any number of columns, 5 px apart; this is the button row that
     * setButtonPanelVisible shows or hides.
     */
    private JPanel panel = new JPanel(new GridLayout(1, 0, 5, 0));

    public BGURadioList() {
        super(new GridBagLayout());

        // Row 0 has weights 1,1 and BOTH fill, so the scrolling list takes all spare space; the
        // button row below has weight 0 and NONE fill, so it keeps its natural size.
        add(new JScrollPane(list), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        BGButton buttonSelect = new BGButton();
        buttonSelect.setActionCommand("all");
        buttonSelect.setMargin(new Insets(2, 2, 2, 2));
        buttonSelect.setText("Установить");
        buttonSelect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                buttonSelectPressed();
            }
        });
        panel.add(buttonSelect);
        add(panel, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 0, 0, 0), 0, 0));

        dataModel.clear();
        list.setModel(dataModel);
        list.setCellRenderer(new CheckListCellRenderer());
        // With single selection, getSelectedIndex in buttonSelectPressed names exactly one row to
        // mark.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Double-clicks on a disabled list are ignored, so the mouse cannot change the
                // mark then.
                if (list.isEnabled()) {
                    if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
                        buttonSelectPressed();
                    }
                }
            }
        });
    }

    /**
     * Отметить выделенный в списке элемент.
     */
    private void buttonSelectPressed() {
        // getSelectedIndex gives -1 when nothing is highlighted; in that case all marks stay as
        // they were.
        int selected = list.getSelectedIndex();
        if (selected < 0) {
            return;
        }
        for (int i = 0; i < dataModel.getSize(); i++) {
            ListItem item = dataModel.getElementAt(i);
            // Rewrites the flag on every row, so the earlier mark is cleared; highlighting row 2
            // of 4 leaves only row 2 marked.
            item.selected = i == selected;
        }
        list.repaint();
        // The old and new values differ, so PropertyChangeSupport always delivers the event; the
        // values carry no data, and listeners must call getSelected.
        firePropertyChange("itemChange", "1", "2");
    }

    public void setButtonPanelVisible(boolean b) {
        panel.setVisible(b);
    }


    public void setSelected(I selected) {
        for (int i = 0; i < dataModel.getSize(); i++) {
            ListItem item = dataModel.getElementAt(i);
            // Every item equal to the argument is marked. A null argument clears all marks,
            // because equals returns false for null.
            item.selected = item.item.equals(selected);
        }
        list.repaint();
        firePropertyChange("itemChange", "1", "2");
    }

    public void setSelectedId(int id) {
        for (int i = 0; i < dataModel.getSize(); i++) {
            ListItem item = dataModel.getElementAt(i);
            // Compares ids, so an id that matches nothing clears every mark.
            item.selected = item.item.getId() == id;
        }
        list.repaint();
        firePropertyChange("itemChange", "1", "2");
    }

    /**
     * Returns the first marked item in model order, or null when nothing is marked.
     */
    public I getSelected() {
        I result = null;
        for (int i = 0; i < dataModel.getSize(); i++) {
            ListItem item = dataModel.getElementAt(i);
            if (item.selected) {
                result = item.item;
                break;
            }
        }
        return result;
    }

    /**
     * Установить данные.
     */
    public void setData(List<I> data) {
        // Replaces all rows with fresh unmarked wrappers, so getSelected returns null until
        // something is marked again.
        dataModel.clear();
        for (I i : data) {
            ListItem item = this.new ListItem();
            item.item = i;
            dataModel.addElement(item);
        }
        list.repaint();
        firePropertyChange("itemChange", "1", "2");
    }

    private class ListItem {

        I item;
        boolean selected;

        @Override
        public String toString() {
            // The renderer uses this text as the radio button label.
            return item.getTitle();
        }
    }

    private class CheckListCellRenderer extends JRadioButton
            implements ListCellRenderer<ListItem> {

        /**
         * Fixed padding applied once in the constructor; the renderer does not change the border
         * for focus.
         */
        Border m_noFocusBorder = new EmptyBorder(1, 5, 1, 5);

        public CheckListCellRenderer() {
            // Must be opaque, or the selection background set per cell would not be painted.
            setOpaque(true);
            setBorder(m_noFocusBorder);
        }

        public Component getListCellRendererComponent(JList<? extends ListItem> list, ListItem value,
                                                      int index, boolean isSelected, boolean cellHasFocus) {

            setFont(list.getFont());
            setText(value.toString());
            // The radio state shows the stored mark, while background and foreground show the
            // JList highlight; the two can point at different rows.
            setSelected(value.selected);
            setBackground(isSelected ? list.getSelectionBackground() : list
                    .getBackground());
            setForeground(isSelected ? list.getSelectionForeground() : list
                    .getForeground());
            // One component instance is reconfigured and returned for every cell.
            return this;
        }
    }
}
