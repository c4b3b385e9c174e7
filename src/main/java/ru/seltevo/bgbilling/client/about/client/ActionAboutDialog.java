/*
 * Action listener that opens a modal About dialog on each action event.
 */
package ru.seltevo.bgbilling.client.about.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ActionAboutDialog
    implements ActionListener
{
	public ActionAboutDialog() {
	}
	
	public void actionPerformed(ActionEvent e) {
		new AboutDialog(true);
	}
}
