/*
 * Records every edit of a text component's document and binds Ctrl+Z to undo, and Ctrl+Y or
 * Ctrl+Shift+Z to redo, through the component's action and input maps.
 */
package seltevo.billing.module.common;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

/**
 * Отмена и повтор правки текста: Ctrl+Z и Ctrl+Y (Ctrl+Shift+Z).
 */
public class BGUndoManager extends UndoManager
{
	public void setActionUndoAndRedo( JTextComponent text )
	{
		// This manager becomes the document's edit listener, so each insert or remove is stored
		// for undo.
		text.getDocument().addUndoableEditListener( this );
		text.getActionMap().put( "undo", new AbstractAction( "undo" )
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				// The canUndo and canRedo checks keep a key press with nothing to undo or redo
				// from throwing.
				if( canUndo() )
					undo();
			}
		} );
		text.getActionMap().put( "redo", new AbstractAction( "redo" )
		{
			@Override
			public void actionPerformed( ActionEvent e )
			{
				if( canRedo() )
					redo();
			}
		} );
		text.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK ), "undo" );
		text.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK ), "redo" );
		text.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK ), "redo" );
	}
}
