/*
 * Turns a long popup menu into a scrolling one while it is open. When the menu is about to show,
 * its components are captured and it is rebuilt as: fixed top items, up arrow, a window of
 * scrollCount items starting at first, down arrow, fixed bottom items. Each arrow runs a Swing
 * timer while armed, and each tick calls scroll, which moves the window and rebuilds the menu. On
 * hiding or cancel the captured components are put back, so the menu holds its full item list
 * between showings.
 */
package ru.seltevo.common.client;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Прокрутка длинного меню: показывается scrollCount пунктов между стрелками вверх и вниз,
 * пока указатель на стрелке - меню прокручивается каждые interval мс; первые topFixedCount
 * и последние bottomFixedCount пунктов видны всегда.
 */
public class MenuScroller
{
	private final JPopupMenu menu;
	private final int scrollCount;
	private final int topFixedCount;
	private final int bottomFixedCount;
	private final ScrollItem upItem;
	private final ScrollItem downItem;
	/**
	 * The menu's components as they were when it last started to show; null until then.
	 */
	private Component[] items;
	/**
	 * Index of the first shown item within the scrollable range, counted after the top fixed
	 * items.
	 */
	private int first = 0;

	public static MenuScroller setScrollerFor( JMenu menu, int scrollCount, int interval, int topFixedCount, int bottomFixedCount )
	{
		return new MenuScroller( menu.getPopupMenu(), scrollCount, interval, topFixedCount, bottomFixedCount );
	}

	private MenuScroller( JPopupMenu menu, int scrollCount, int interval, int topFixedCount, int bottomFixedCount )
	{
		this.menu = menu;
		// At least one scrollable item is always shown.
		this.scrollCount = Math.max( 1, scrollCount );
		this.topFixedCount = topFixedCount;
		this.bottomFixedCount = bottomFixedCount;
		upItem = new ScrollItem( UIManager.getIcon( "Table.ascendingSortIcon" ), -1, interval );
		downItem = new ScrollItem( UIManager.getIcon( "Table.descendingSortIcon" ), 1, interval );
		menu.addPopupMenuListener( new PopupMenuListener()
		{
			@Override
			public void popupMenuWillBecomeVisible( PopupMenuEvent e )
			{
				items = menu.getComponents();
				first = 0;
				refresh();
			}

			@Override
			public void popupMenuWillBecomeInvisible( PopupMenuEvent e )
			{
				restore();
			}

			@Override
			public void popupMenuCanceled( PopupMenuEvent e )
			{
				restore();
			}
		} );
	}

	private int scrollable()
	{
		// Number of items between the fixed groups. For example, 30 items with 2 fixed at the top
		// and 1 at the bottom leave 27.
		return items.length - topFixedCount - bottomFixedCount;
	}

	private void scroll( int step )
	{
		// first stays in 0..scrollable-scrollCount; with 27 scrollable items and a window of 10,
		// it ranges over 0..17.
		first = Math.max( 0, Math.min( scrollable() - scrollCount, first + step ) );
		refresh();
	}

	private void refresh()
	{
		// A menu that already fits keeps its original items and gets no arrows.
		if( scrollable() <= scrollCount )
			return;
		menu.removeAll();
		for( int i = 0; i < topFixedCount; i++ )
			menu.add( items[i] );
		menu.add( upItem );
		for( int i = topFixedCount + first; i < topFixedCount + first + scrollCount; i++ )
			menu.add( items[i] );
		menu.add( downItem );
		for( int i = items.length - bottomFixedCount; i < items.length; i++ )
			menu.add( items[i] );
		// Each arrow is disabled at its end of the range, which also stops its timer through the
		// change listener.
		upItem.setEnabled( first > 0 );
		downItem.setEnabled( first + scrollCount < scrollable() );
		menu.pack();
	}

	private void restore()
	{
		// Only menus that refresh rebuilt need restoring; the arrows are dropped because items
		// holds only the original components.
		if( items != null && scrollable() > scrollCount )
		{
			menu.removeAll();
			for( Component item : items )
				menu.add( item );
		}
	}

	/**
	 * Стрелка прокрутки: пока пункт выбран (указатель над ним), таймер прокручивает меню.
	 */
	private class ScrollItem extends JMenuItem
	{
		private final Timer timer;

		ScrollItem( Icon icon, int step, int interval )
		{
			super( icon );
			timer = new Timer( interval, e -> scroll( step ) );
			addChangeListener( e -> {
				// The timer runs only while the arrow is both armed (under the pointer) and
				// enabled, so it stops by itself once refresh disables the arrow at the end of the
				// range.
				if( isArmed() && isEnabled() )
					timer.start();
				else
					timer.stop();
			} );
		}

	}
}
