/*
 * Deletes the contract open in the selected tab. Its tab is closed only when deleteContract
 * reports success, and a tab that is not a ContractEditor gets an error dialog instead.
 */
package ru.seltevo.bgbilling.client.action;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.base.client.ContractEditor;

public class ActionDeleteContract implements ActionListener
{
	@Override
	public void actionPerformed(ActionEvent e)
	{
		Component tab = BGClientBase.getFrame().getTabbedPane().getSelectedTab();
		// A null selection also fails instanceof and lands in the error branch.
		if (tab instanceof ContractEditor)
		{
			if (((ContractEditor) tab).deleteContract())
				BGClientBase.getFrame().getTabbedPane().removeSelectedTab();
		}
		else
			ClientUtils.showErrorMessageDialog("Откройте карточку удаляемого договора!");
	}
}
