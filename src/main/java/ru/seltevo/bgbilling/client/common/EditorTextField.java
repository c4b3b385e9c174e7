/*
 * Text field for editors that sets its width, an HTML tooltip and a focus listener.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.event.FocusListener;

import javax.swing.JTextField;

public class EditorTextField extends JTextField
{
	private int column = -1; 
	
    public EditorTextField( int column, String toolTipText, FocusListener focusListener )
    {
    	this.column = column;    	
        if( column > 0 ) setColumns( column );
        setToolTipText( "<html>"+toolTipText+"</html>" );
        addFocusListener( focusListener );
    }

    /**
     * True only for a negative column; 0 sets no width and is not horizontal either.
     */
    public boolean toHorizontal()
	{
		return column < 0;
	}
}
