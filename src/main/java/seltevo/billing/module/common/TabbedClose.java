/*
 * Modal dialog that lets the user tick, in a list of tab titles, the tabs to close. setTabsList
 * builds one list item per BGTabPanel or BGUTabPanel and stores the panel itself as the item's id
 * attribute. Once the dialog is hidden, getTabsList returns the panels whose items are still
 * checked. OK keeps the checks, while Cancel and the window's close button clear them first, so a
 * cancelled dialog yields an empty vector.
 */
package seltevo.billing.module.common;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import ru.seltevo.bgbilling.client.common.BGTabPanel;
import ru.seltevo.bgbilling.client.common.BGUTabPanel;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.common.client.BGButtonPanel;
import ru.seltevo.common.client.list.BGUList;

public class TabbedClose extends BGDialog {
    /**
     * Rows are BGUListItem objects whose selected flag marks a tab chosen for closing.
     */
    BGUList<BGUListItem> tabsList = new BGUList<BGUListItem>();

    public TabbedClose() {
        try {
            // A layout failure is only printed; construction continues with whatever was added.
            jbInit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        tabsList.setCellRenderer(new CheckListCellRenderer<BGUListItem>());
        new CheckListener(tabsList);

        // Closing is handled here rather than by the default operation, which jbInit sets to do
        // nothing, so the close button acts like Cancel.
        WindowListener wndCloser = new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                setListItemSelected(false);
                setVisible(false);
            }
        };
        addWindowListener(wndCloser);
        // Packing before centering lets the center position use the final size.
        pack();
        moveWindowToCenterScreen();
    }

    private void jbInit() throws Exception {
        JScrollPane jScrollPane = new JScrollPane(tabsList);
        jScrollPane.setPreferredSize(new Dimension(300, 200));
        BGButtonPanel bGControlPanel_06 = new BGButtonPanel(BGButtonPanel.SELECTALL, BGButtonPanel.CLEAR,
                BGButtonPanel.GLUE, BGButtonPanel.OK, BGButtonPanel.CANCEL);
        bGControlPanel_06.addActionListener(e -> bGControlPanel_06_actionPerformed(e));
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Because the dialog is modal, showing it blocks the caller until OK, Cancel or closing
        // hides it.
        this.setModal(true);
        this.setTitle("Закрыть вкладки");
        getContentPane().setLayout(new GridBagLayout());
        // The scroll pane sits in grid row 0 with both weights at 1, so it takes all extra space;
        // the button row below only stretches horizontally.
        getContentPane().add(
                jScrollPane,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets(10, 10, 0, 10), 0, 0));
        getContentPane().add(
                bGControlPanel_06,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(10, 10, 10, 10), 0, 0));
    }

    /**
     * Sets every item's flag and repaints so the checks update; does nothing unless the model is a
     * DefaultListModel.
     */
    void setListItemSelected(boolean selected) {
        Object listModel = tabsList.getModel();
        if (listModel instanceof DefaultListModel<?>) {
            DefaultListModel<?> model = (DefaultListModel<?>) listModel;
            for (int i = 0; i < model.getSize(); i++) {
                Object element = model.getElementAt(i);
                if (element instanceof BGUListItem) {
                    BGUListItem item = (BGUListItem) element;
                    item.setSelected(selected);
                }
            }
            tabsList.repaint();
        }
    }

    void bGControlPanel_06_actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        if (BGButtonPanel.SELECTALL.getActionCommand().equals(actionCommand))
            setListItemSelected(true);
        else if (BGButtonPanel.CLEAR.getActionCommand().equals(actionCommand))
            setListItemSelected(false);
        else if (BGButtonPanel.OK.getActionCommand().equals(actionCommand))
            setVisible(false);
        else if (BGButtonPanel.CANCEL.getActionCommand().equals(actionCommand)) {
            setListItemSelected(false);
            setVisible(false);
        }
    }

    public void setTabsList(Component tabs[]) {
        // A null or empty array returns early and leaves the previous list untouched.
        if (tabs == null || tabs.length == 0)
            return;
        List<BGUListItem> items = new ArrayList<BGUListItem>();
        for (int i = 0; i < tabs.length; i++) {
            BGUListItem item = null;
            if (tabs[i] instanceof BGTabPanel) {
                BGTabPanel bgTabPanel = (BGTabPanel) tabs[i];
                item = new BGUListItem(0, bgTabPanel.getTabTitle());
            } else {
                // Components of any other type get no row and so are never returned for closing.
                if (!(tabs[i] instanceof BGUTabPanel))
                    continue;
                BGUTabPanel bgUTabPanel = (BGUTabPanel) tabs[i];
                item = new BGUListItem(0, bgUTabPanel.getTabTitle());
            }
            // The component itself is kept as the id, which getTabsList hands back.
            item.setAttribute("id", tabs[i]);
            items.add(item);
        }
        tabsList.setData(items);
    }

    @SuppressWarnings("unchecked")
    public Vector<Object> getTabsList() {
        Vector<Object> list = new Vector<Object>();
        DefaultListModel<BGUListItem> model = tabsList.getModel();
        for (int i = 0; i < model.size(); i++) {
            BGUListItem item = model.getElementAt(i);
            // Order follows the list, which follows the array given to setTabsList.
            if (item.isSelected())
                list.addElement(item.getAttribute("id"));
        }
        return list;
    }
}
