/*
 * Shows the help frame stored under key "bgbilling" on each action, reusing one frame across
 * events.
 */
package ru.seltevo.bgbilling.client.help;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ActionOpenHelp implements ActionListener
{

	public ActionOpenHelp() {
		super();
	}

	public void actionPerformed(ActionEvent e) {
		HelpSystem loHelpSystem=HelpSystem.getHelpSystem("bgbilling");
		loHelpSystem.setVisible(true);
	}
}
