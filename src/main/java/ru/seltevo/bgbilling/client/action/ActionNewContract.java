/*
 * Creates a contract through a pattern selection dialog. The dialog is shown, its resulting id is
 * read and the dialog is disposed, and an editor tab opens only for a positive id.
 */
package ru.seltevo.bgbilling.client.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.kernel.contract.pattern.client.PatternSelectedDialog;

/**
 * Создание договора
 */
public class ActionNewContract implements ActionListener {

	@Override
	public void actionPerformed(ActionEvent ae) {
		PatternSelectedDialog dialog = new PatternSelectedDialog(1, 0);
		dialog.setVisible(true);
		int contractId = dialog.getId();
		dialog.dispose();

		if (contractId > 0)
			BGClientBase.getFrame().getTabbedPane().addContractEditorTab(contractId);
	}
}
