/*
 * Builds a single row of buttons from ButtonItem descriptors and passes each button's ActionEvent
 * on to listeners registered on the panel itself, so callers tell the buttons apart by action
 * command. Items whose text, command and icon are all null become stretchable glue, which takes
 * the spare width and pushes the buttons after it to the far side. Buttons are found again by
 * action command when they are looked up, selected or enabled.
 */
package ru.seltevo.common.client;

import seltevo.billing.module.common.ActionPerformer;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

import ru.seltevo.bgbilling.client.util.ClientUtils;

public class BGButtonPanel extends JPanel implements ActionPerformer {

	public static final String COMMAND_OK = "ok";
	public static final String COMMAND_HELP = "help";
	public static final String COMMAND_SAVE = "save";
	public static final String COMMAND_CLEAR = "clear";
	public static final String COMMAND_CLOSE = "close";
	public static final String COMMAND_CANCEL = "cancel";

	/**
	 * Describes one button by its label, action command and optional icon; equality compares only
	 * the command, either against another item or against a plain command string.
	 */
	public static class ButtonItem {
		public String text;
		public String command;
		public Icon icon;

		public ButtonItem(String text, String aCommand) {
			this( text, aCommand, null);
		}
		
		public ButtonItem(String text, String aCommand, Icon aIcon) {
			this.text = text;
			this.command = aCommand;
			this.icon = aIcon;
		}
		
		@Override
		public boolean equals(Object obj) {
			if( obj instanceof String ){
				String actionCommand = (String)obj;
				return command.equals( actionCommand );
			}else if( obj instanceof ButtonItem ){
				ButtonItem otherButtonItem = (ButtonItem)obj;
				return command.equals( otherButtonItem.command );
			}
			return super.equals(obj);
		}
		
		public String getActionCommand(){
			return command;
		}
	}
	
	/**
	 * Having all three fields null is what makes the constructor add glue instead of a button.
	 */
	public static ButtonItem GLUE = new ButtonItem( null, null );

	public static ButtonItem SELECTALL = new ButtonItem( "Все", "select" );
	public static ButtonItem CLEAR = new ButtonItem( "Сброс", COMMAND_CLEAR );
	public static ButtonItem OK = new ButtonItem( "Ок", COMMAND_OK );
	public static ButtonItem CANCEL = new ButtonItem( "Отмена", COMMAND_CANCEL );
	public static ButtonItem CLOSE = new ButtonItem( "Закрыть", COMMAND_CLOSE );
	public static ButtonItem SAVE = new ButtonItem( "Сохранить", COMMAND_SAVE );
	public static ButtonItem HELP = new ButtonItem( "Справка", COMMAND_HELP );
	public static ButtonItem RESET = new ButtonItem( "Восстановить", "reset" );

	public static ButtonItem PRINT_M = new ButtonItem( "", "print", ClientUtils.getIcon("print.png") );
	public static ButtonItem SAVE_M = new ButtonItem( "", "save", ClientUtils.getIcon("save.png") );
	public static ButtonItem EMAIL_M = new ButtonItem( "", "email", ClientUtils.getIcon("mail.png") );
	public static ButtonItem DO_M = new ButtonItem( "", "do", ClientUtils.getIcon("do.gif") );

	private transient Vector<ActionListener> actionListeners;	

	/**
	 * Places the items left to right in grid columns 0, 1, 2 and so on, and each element must be
	 * non-null. Glue gets horizontal weight 1 and buttons get weight 0, so with GLUE, OK, CANCEL
	 * the OK and CANCEL buttons sit at the right edge.
	 */
	public BGButtonPanel( ButtonItem...buttonItems ) {
		super();
		setLayout(new GridBagLayout());
		
		if( buttonItems != null ){
			int index = 0;
			for( ButtonItem item : buttonItems ){
				if( item.text == null && item.command == null && item.icon == null ){
					add( Box.createGlue(), new GridBagConstraints( index++, 0, 1, 1, 1., 0., GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0 ) );
				}else{
					JButton button = new JButton();
					button.setIcon( item.icon );
					button.setActionCommand( item.command );
					button.setText( item.text );
					// Panel listeners receive the button's own event, so its action command tells
					// them which button was pressed.
					button.addActionListener(e -> fireActionPerformed(e) );
					// Every button gets a 4-pixel left gap unless it is in column 0; a button
					// right after leading glue is in column 1, so it gets the gap too.
					add( button, new GridBagConstraints( index, 0, 1, 1, 0., 0., GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, index==0?0:4, 0, 0), 0, 0 ) );
					index++;
				}
			}
		}
	}

	/**
	 * Swing does not pass a container's enabled state down to its children, so each button is
	 * switched here; glue is left untouched.
	 */
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		for (Component component : getComponents())
			if( component instanceof JButton )
				((JButton)component).setEnabled(enabled);
	}
	
	/**
	 * Keeps the last button whose command matches and returns null when none does; the command
	 * must be non-null.
	 */
	public JButton getButton( String command ){
		JButton result = null;
		for( Component component : getComponents() )
			if( component instanceof JButton ){
				JButton button = (JButton)component;
				if( command.equals( button.getActionCommand() ) )
					result = button;
			}
		return result;
	}
	
	/**
	 * Unlike the String overload, this returns the first match; the item's command must be
	 * non-null.
	 */
	public JButton getButton( ButtonItem item ){
		for( Component component : getComponents() )
			if( component instanceof JButton ){
				JButton button = (JButton)component;
				if( item.command.equals( button.getActionCommand() ) )
					return button;
			}
		return null;
	}
	
	public void setSelected(ButtonItem item){
		JButton button = getButton(item);
		if( button != null )
			button.setSelected(true);
	}
	
	/**
	 * Iterates over the vector referenced at entry. Add and remove replace the vector rather than
	 * change it, so listener changes made during dispatch apply only to later events.
	 */
	@Override
	public void fireActionPerformed(ActionEvent e) {
		if (actionListeners != null) {
			Vector<ActionListener> listeners = actionListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++)
				listeners.elementAt(i).actionPerformed(e);
		}
	}

	public synchronized void removeActionListener(ActionListener l) {
		if (actionListeners != null && actionListeners.contains(l)) {
			Vector<ActionListener> v = new Vector<ActionListener>();
			v.addAll(actionListeners);
			v.removeElement(l);
			actionListeners = v;
		}
	}

	/**
	 * Copy-on-write: a listener that is already present is ignored, and the field is replaced only
	 * when the list grows.
	 */
	public synchronized void addActionListener(ActionListener l) {
		Vector<ActionListener> v = new Vector<ActionListener>();
		if (actionListeners != null)
			v.addAll(actionListeners);
		if (!v.contains(l)) {
			v.addElement(l);
			actionListeners = v;
		}
	}
}
