/*
 * Widens a combo box's drop-down list to fit its longest item, but never below the box's own
 * width. Each time the popup opens, it reaches the popup through the box's UI, takes the scroll
 * pane inside, and resizes it with the height kept.
 */
package ru.seltevo.common.client;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Список выпадающего списка не уже самых длинных пунктов (а не по ширине поля).
 */
public class BGComboBoxPopupMenuListener implements PopupMenuListener
{
	@Override
	public void popupMenuWillBecomeVisible( PopupMenuEvent e )
	{
		if( !(e.getSource() instanceof JComboBox) )
			return;
		JComboBox<?> comboBox = (JComboBox<?>)e.getSource();
		// Accessible child 0 is taken as the popup; the checks below leave any other shape
		// untouched.
		Object popup = comboBox.getUI().getAccessibleChild( comboBox, 0 );
		if( popup instanceof JPopupMenu && ((JPopupMenu)popup).getComponent( 0 ) instanceof JScrollPane )
		{
			JScrollPane scrollPane = (JScrollPane)((JPopupMenu)popup).getComponent( 0 );
			// Room is added for the vertical scroll bar. For example, a box 120 wide with a list
			// preferring 200 and a 15-wide bar gives 215; a list preferring 80 keeps 120.
			int width = Math.max( comboBox.getWidth(), scrollPane.getViewport().getView().getPreferredSize().width
				+ scrollPane.getVerticalScrollBar().getPreferredSize().width );
			Dimension size = new Dimension( width, scrollPane.getPreferredSize().height );
			scrollPane.setPreferredSize( size );
			scrollPane.setMaximumSize( size );
		}
	}

	@Override
	public void popupMenuWillBecomeInvisible( PopupMenuEvent e )
	{
	}

	@Override
	public void popupMenuCanceled( PopupMenuEvent e )
	{
	}
}
