/*
 * Button row with a reset button on the left and OK and Cancel pushed to the right.
 */
package ru.seltevo.common.client;

import javax.swing.JButton;

public class BGButtonPanelRestoreOkCancelHelp extends BGButtonPanel {

	public BGButtonPanelRestoreOkCancelHelp() {
		super( RESET, GLUE, OK, CANCEL );
	}

	public JButton getButtonOK(){
		return getButton( OK );
	}
}
