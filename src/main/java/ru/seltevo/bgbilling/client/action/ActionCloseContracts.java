/*
 * Lets the user close several open tabs at once. It collects the panels from the tabbed pane and
 * shows them in a TabbedClose dialog, then removes each panel the dialog lists afterwards.
 */
package ru.seltevo.bgbilling.client.action;

import seltevo.billing.module.common.TabbedClose;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

import ru.seltevo.bgbilling.client.BGClientBase;

public class ActionCloseContracts  implements ActionListener {
    @Override
	public void actionPerformed(ActionEvent ae){

			JPanel[] tabs = BGClientBase.getFrame().getTabbedPane().getTabs();
            // With no open tabs, the dialog is never built and nothing is shown.
            if(tabs == null || tabs.length ==0) return;
            TabbedClose dialog = new TabbedClose();
            dialog.setTabsList(tabs);
            dialog.setVisible(true);
            // This runs after setVisible returns and reads the dialog's list as it stands at that
            // point.
            dialog.getTabsList().forEach(tab -> BGClientBase.getFrame().getTabbedPane().removeTab((Component) tab));
            dialog.dispose();
            dialog = null;
    }
}
