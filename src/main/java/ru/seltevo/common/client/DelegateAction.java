/*
 * Wraps an Action and forwards every Action method to it, so enabled state, key values and
 * property listeners all live on the wrapped instance. Subclasses can override single methods
 * while the rest stays delegated.
 */
package ru.seltevo.common.client;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

/**
 * Действие, передающее все вызовы вложенному действию (при сравнении BGUAction считается равным ему).
 */
public class DelegateAction
	implements Action
{
	/**
	 * Must not be null: every method calls it directly.
	 */
	protected final Action action;

	public DelegateAction( Action action )
	{
		this.action = action;
	}

	public Action getAction()
	{
		return action;
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		action.actionPerformed( e );
	}

	@Override
	public Object getValue( String key )
	{
		return action.getValue( key );
	}

	@Override
	public void putValue( String key, Object value )
	{
		action.putValue( key, value );
	}

	@Override
	public void setEnabled( boolean b )
	{
		action.setEnabled( b );
	}

	@Override
	public boolean isEnabled()
	{
		return action.isEnabled();
	}

	@Override
	public void addPropertyChangeListener( PropertyChangeListener listener )
	{
		action.addPropertyChangeListener( listener );
	}

	@Override
	public void removePropertyChangeListener( PropertyChangeListener listener )
	{
		action.removePropertyChangeListener( listener );
	}
}
