/*
 * Bound to a menu item or button, this action asks the main frame's tabbed pane to remove
 * whichever tab is currently selected.
 */
package ru.seltevo.bgbilling.client.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ru.seltevo.bgbilling.client.BGClientBase;

/**
 * Закрытие текущей вкладки.
 */
public class ActionCloseContract implements ActionListener
{
    @Override
	public void actionPerformed(ActionEvent ae)
    {
    	BGClientBase.getFrame().getTabbedPane().removeSelectedTab();
    }
}
