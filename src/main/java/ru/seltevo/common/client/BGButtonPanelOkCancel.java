package ru.seltevo.common.client;

import javax.swing.JButton;

/**
 * Группа командных кнопок, используемая в стандартных диалоговых окнах.
 */
public class BGButtonPanelOkCancel extends BGButtonPanel {

	public BGButtonPanelOkCancel() {
		// Leading glue right-aligns OK and Cancel.
		super( GLUE, OK, CANCEL );
		// Marks the OK button selected.
		setSelected(OK);
	}
	
	public JButton getButtonOk(){
		return getButton( OK );
	}
}
