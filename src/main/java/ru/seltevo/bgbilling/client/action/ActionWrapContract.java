/*
 * Re-issues the contract open in the selected ContractEditor tab. Its id seeds a
 * PatternSelectedDialog, and a positive id returned by the dialog opens in a new ContractEditor
 * tab; without an open contract card, an error dialog is shown.
 */
package ru.seltevo.bgbilling.client.action;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.base.client.ContractEditor;
import ru.seltevo.bgbilling.kernel.contract.pattern.client.PatternSelectedDialog;

/**
 * Действие - переоформить договор.
 */
public class ActionWrapContract implements ActionListener
{
	@Override
	public void actionPerformed(ActionEvent e)
	{
		Component tab = BGClientBase.getFrame().getTabbedPane().getSelectedTab();
		if (tab != null && tab instanceof ContractEditor)
		{
			int contractId = ((ContractEditor) tab).getContractId();

			PatternSelectedDialog dialog = new PatternSelectedDialog(2, contractId);
			dialog.setVisible(true);
			// contractId is reused: from here on it holds the dialog's result, not the source
			// contract's id.
			contractId = dialog.getId();
			dialog.dispose();

			if (contractId > 0)
				BGClientBase.getFrame().getTabbedPane().addTab(new ContractEditor(contractId));
		}
		else
			ClientUtils.showErrorMessageDialog("Откройте карточку переоформляемого договора!");
	}
}
