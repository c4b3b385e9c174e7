/*
 * A text field with an "OK" button. Pressing Enter in the field clicks the button, so one listener
 * gets both, with the action command "ok".
 */
package seltevo.billing.module.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Ввод строки с кнопкой "OK" (или Enter): слушатель получает событие с командой "ok".
 */
public class BGControlPanelStringInput extends JPanel
{
	private final JTextField field = new JTextField( 20 );
	private final JButton ok = new JButton( "OK" );

	public BGControlPanelStringInput()
	{
		super( new GridBagLayout() );
		ok.setActionCommand( "ok" );
		// Enter is routed through ok.doClick so the listener sees the button's "ok" command
		// instead of the field's.
		field.addActionListener( e -> ok.doClick() );
		add( field, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 5 ), 0, 0 ) );
		add( ok, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
	}

	public void setActionListener( ActionListener listener )
	{
		// All earlier listeners are removed, so only the last listener set receives events.
		for( ActionListener l : ok.getActionListeners() )
			ok.removeActionListener( l );
		ok.addActionListener( listener );
	}

	public String getValue()
	{
		return field.getText();
	}

	public void setValue( String value )
	{
		field.setText( value );
	}
}
