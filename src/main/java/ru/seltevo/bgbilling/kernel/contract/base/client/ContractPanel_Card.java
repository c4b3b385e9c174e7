/*
 * Contract tab holding a nested tabbed pane with two sub-panels: the cards panel
 * ContractPanel_Card2 at index 0 and the full map ContractPanel_Card1 at index 1. Data for the
 * selected sub-panel is reloaded on demand, and setActiveTab maps outside codes onto these
 * indices.
 */
package ru.seltevo.bgbilling.kernel.contract.base.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;

import ru.seltevo.bgbilling.client.util.ClientUtils;

public class ContractPanel_Card extends ContractPanel {
    private JTabbedPane tabbedPane = new JTabbedPane();

    public ContractPanel_Card(ContractEditor editor) {
        try {
            jbInit();
        } catch (Exception ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }

        // The add order fixes the indices that tabbedPane_stateChanged and setActiveTab rely on.
        tabbedPane.add(new ContractPanel_Card2(editor, this), "Карточки");
        tabbedPane.add(new ContractPanel_Card1(editor, this), "Полная карта");
    }

    private void jbInit()
            throws Exception {
        setLayout(new GridBagLayout());

        // The listener exists before the tabs are added; the first add selects index 0, which the
        // handler ignores.
        tabbedPane.addChangeListener(e -> tabbedPane_stateChanged(e));

        add(tabbedPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(5, 5, 0, 5), 0, 0));

    }

    /**
     * Only index 1 is reloaded on selection, so switching back to index 0 does not reload the
     * cards.
     */
    private void tabbedPane_stateChanged(ChangeEvent e) {
        int mode = tabbedPane.getSelectedIndex();
        if (mode > 0) {
            ((ContractPanel) tabbedPane.getComponentAt(mode)).trySetData();
        }
    }

    @Override
    public void setData() {
        ((ContractPanel) tabbedPane.getSelectedComponent()).trySetData();
    }

    /**
     * Code 1 selects the full map at index 1, code 2 selects the cards at index 0, and any other
     * value is ignored.
     */
    public void setActiveTab(int tab) {
        switch (tab) {
            case 1:
                if (tabbedPane.getSelectedIndex() != 1) {
                    tabbedPane.setSelectedIndex(1);
                }
                break;
            case 2:
                if (tabbedPane.getSelectedIndex() != 0) {
                    tabbedPane.setSelectedIndex(0);
                }
                break;
        }
    }
}
