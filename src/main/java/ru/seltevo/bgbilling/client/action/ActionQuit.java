/*
 * Quits the client by calling BGClientBase.close when the action fires.
 */
package ru.seltevo.bgbilling.client.action;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ru.seltevo.bgbilling.client.BGClientBase;

/**
 * Выход из клиента.
 */
public class ActionQuit implements ActionListener
{
	@Override
	public void actionPerformed(ActionEvent e)
	{
		BGClientBase.close();
	}
}
