/*
 * Lists the contracts currently open as tabs in the main frame under a bold title. A double-click
 * on a row opens that contract's editor tab and hides the popup. The table is empty until doLoad
 * copies the tabbed pane's contracts into it, and each later call refreshes the list.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.kernel.contract.search.client.ContracTabsTableModel;

/**
 * Открытые договоры.
 */
public class BGClientOpenedResultPopup extends BGClientBaseResultPopup {

    /**
     * Rows come only from doLoad.
     */
    private ContracTabsTableModel tableModel = new ContracTabsTableModel();

    /**
     * Создает экземпляр.
     */
    public BGClientOpenedResultPopup(ClientContext context) {
        super(context);
        add("North", getTitlePanel());
        add("Center", getTablePanel());
    }

    private JPanel getTitlePanel() {
        JLabel label = new JLabel("Открытые договора");
        label.setFont(label.getFont().deriveFont(Font.BOLD, 15f));
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        panel.add(label, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 15, 0, 5), 0, 0));
        return panel;
    }

    private JPanel getTablePanel() {
        BGUTable table = new BGUTable(tableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.addMouseListener(new MouseAdapter() {
            // Acts only on a double-click with a selected row, then hides the popup.
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    tableModel.optSelectedRow()
                            .ifPresent(contract -> {
                                BGClientBase.getFrame().getTabbedPane().addContractEditorTab(contract.getId());
                                setVisible(false);
                            });
                }
            }
        });
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setOpaque(false);
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        panel.add(scrollPane, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        return panel;
    }

    /**
     * Clears the rows, then loads the contracts open at this moment; tabs opened or closed later
     * need another call.
     */
    public void doLoad() {
        tableModel.deleteRows();
        tableModel.setData(BGClientBase.getFrame().getTabbedPane().getContracts());
    }
}
