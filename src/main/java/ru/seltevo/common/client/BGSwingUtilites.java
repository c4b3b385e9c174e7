/*
 * Static helpers for building forms: border and size wrappers that return the component for
 * chaining, recursive enabling, field clearing and delete confirmations. The action helpers look
 * actions up by name in a panel's ActionMap and run them through perform, which skips missing or
 * disabled ones. Tables, period and page controls, tool bars and popup menus are wired to those
 * names rather than to action objects, so a panel only has to register its actions under the
 * agreed keys.
 */
package ru.seltevo.common.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;

/**
 * Общие приемы построения форм: рамки, прокрутка, действия панели (из ее ActionMap) в панели инструментов,
 * контекстном меню, двойном щелчке по таблице.
 */
public class BGSwingUtilites
{
	/**
	 * Рамка с заголовком вокруг компонента (компонент возвращается для add).
	 */
	public static <T extends JComponent> T wrapBorder( T component, String title )
	{
		// The empty inner border adds 3 pixels on the left, bottom and right between the titled
		// border and the content.
		component.setBorder( BorderFactory.createCompoundBorder( new BGTitleBorder( title ), BorderFactory.createEmptyBorder( 0, 3, 3, 3 ) ) );
		return component;
	}

	public static <T extends JComponent> T wrapEmptyBorder( T component )
	{
		return wrapEmptyBorder( component, true );
	}

	/**
	 * Пустая рамка: с отступом 5 пикселей (indent) или без отступа.
	 */
	public static <T extends JComponent> T wrapEmptyBorder( T component, boolean indent )
	{
		int gap = indent ? 5 : 0;
		component.setBorder( BorderFactory.createEmptyBorder( gap, gap, gap, gap ) );
		return component;
	}

	public static JScrollPane wrapScrollPane( Component component, int width, int height )
	{
		JScrollPane scrollPane = new JScrollPane( component );
		scrollPane.setPreferredSize( new Dimension( width, height ) );
		// Minimum equals preferred, so layouts that honor minimum size do not shrink the scroll
		// pane below the requested size.
		scrollPane.setMinimumSize( new Dimension( width, height ) );
		return scrollPane;
	}

	public static <T extends JComponent> T setDimension( T component, int width, int height )
	{
		Dimension size = new Dimension( width, height );
		component.setPreferredSize( size );
		component.setMinimumSize( size );
		return component;
	}

	/**
	 * Включает или выключает компонент со всеми вложенными.
	 */
	public static void setEnabled( Component component, boolean enabled )
	{
		component.setEnabled( enabled );
		// Every Swing component is a Container, so the whole subtree is visited.
		if( component instanceof Container )
		{
			for( Component child : ((Container)component).getComponents() )
				setEnabled( child, enabled );
		}
	}

	public static void clearFields( Component... components )
	{
		for( Component component : components )
		{
			if( component instanceof JTextComponent )
				((JTextComponent)component).setText( "" );
			else if( component instanceof JComboBox )
				((JComboBox<?>)component).setSelectedIndex( ((JComboBox<?>)component).getItemCount() > 0 ? 0 : -1 );
		}
	}

	public static boolean confirm( String message, String title )
	{
		return ClientUtils.confirm( message, title );
	}

	public static boolean confirmDelete( String what )
	{
		return ClientUtils.confirm( "Удалить " + what + "?", "Удаление" );
	}

	public static boolean confirmDelete( String what, Object item )
	{
		// item is turned into text with its toString and shown in quotes.
		return ClientUtils.confirm( "Удалить " + what + " \"" + item + "\"?", "Удаление" );
	}

	private static void perform( JComponent panel, String command, Object source )
	{
		// getActionMap().get also searches parent maps; an unknown name or a disabled action makes
		// this a no-op.
		Action action = panel.getActionMap().get( command );
		if( action != null && action.isEnabled() )
			action.actionPerformed( new ActionEvent( source, ActionEvent.ACTION_PERFORMED, command ) );
	}

	public static void handleEdit( JTable table, JComponent panel )
	{
		handleEdit( table, panel, BGUAction.EDIT );
	}

	public static void handleEdit( String prefix, JTable table, JComponent panel )
	{
		handleEdit( table, panel, prefix + "." + BGUAction.EDIT );
	}

	/**
	 * Двойной щелчок или Enter в таблице выполняет действие command панели.
	 */
	public static void handleEdit( JTable table, JComponent panel, String command )
	{
		table.addMouseListener( new MouseAdapter()
		{
			@Override
			public void mouseClicked( MouseEvent e )
			{
				// Only a left double-click acts, and only while some row is selected.
				if( e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1 && table.getSelectedRow() >= 0 )
					perform( panel, command, table );
			}
		} );
		table.addKeyListener( new KeyAdapter()
		{
			@Override
			public void keyPressed( KeyEvent e )
			{
				if( e.getKeyCode() == KeyEvent.VK_ENTER && e.getModifiersEx() == 0 )
				{
					// Consuming the event stops the table's own Enter binding, which moves the
					// selection to the next row, because JComponent processes key bindings only
					// for unconsumed events.
					e.consume();
					perform( panel, command, table );
				}
			}
		} );
	}

	/**
	 * Смена периода (date1/date2) или страницы перезагружает данные панели (действие refresh).
	 */
	public static void handleRefresh( JComponent panel, JComponent period, JComponent pages )
	{
		// The event source is the panel itself, not the control that changed.
		PropertyChangeListener listener = e -> perform( panel, BGUAction.REFRESH, panel );
		if( period != null )
		{
			period.addPropertyChangeListener( "date1", listener );
			period.addPropertyChangeListener( "date2", listener );
		}
		// pages is listened to for every property, not a named one, so any of its property changes
		// triggers a refresh.
		if( pages != null )
			pages.addPropertyChangeListener( listener );
	}

	/**
	 * Кнопки создать/редактировать/удалить панели: действия new, edit, delete (или с префиксом - xxx.new ...).
	 */
	public static void buildToolBar( BGDialogToolBar toolBar, JComponent panel )
	{
		ActionMap map = panel.getActionMap();
		List<String> names = new ArrayList<>();
		// At most one action is taken per suffix, in the order new, edit, delete; suffixes with no
		// matching key are skipped.
		for( String suffix : new String[] { BGUAction.NEW, BGUAction.EDIT, BGUAction.DELETE } )
		{
			String found = null;
			Object[] keys = map.allKeys();
			// allKeys includes parent maps and has no defined order, so when several keys end with
			// the same suffix, whichever is returned first wins.
			for( int i = 0; keys != null && i < keys.length && found == null; i++ )
			{
				String key = String.valueOf( keys[i] );
				if( key.equals( suffix ) || key.endsWith( "." + suffix ) )
					found = key;
			}
			if( found != null )
				names.add( found );
		}
		buildToolBar( toolBar, panel, names.toArray( new String[0] ) );
	}

	/**
	 * Кнопки действий панели по их именам; "separator" - разделитель.
	 */
	public static void buildToolBar( BGDialogToolBar toolBar, JComponent panel, String... names )
	{
		for( String name : names )
		{
			// The literal name "separator" is reserved and is never looked up as an action.
			if( "separator".equals( name ) )
			{
				toolBar.addSeparator();
				continue;
			}
			Action action = panel.getActionMap().get( name );
			// Unknown names are skipped without notice.
			if( action != null )
				toolBar.addButton( action );
		}
	}

	public static List<Action> buildPopupMenu( JComponent component, JComponent panel, String prefix )
	{
		return buildPopupMenu( component, panel, prefix, true );
	}

	/**
	 * Контекстное меню компонента из действий панели, имена которых начинаются с prefix;
	 * withParents - искать и в родительских ActionMap. Возвращает добавленные действия.
	 */
	public static List<Action> buildPopupMenu( JComponent component, JComponent panel, String prefix, boolean withParents )
	{
		ActionMap map = panel.getActionMap();
		// keys() holds only this map's own entries, while allKeys() adds those of parent maps;
		// either may be null for an empty map.
		Object[] keys = withParents ? map.allKeys() : map.keys();
		List<Action> actions = new ArrayList<>();
		if( keys != null )
		{
			// Sorting by the keys' string form makes the menu items come out in alphabetical order
			// of action key.
			Arrays.sort( keys, ( a, b ) -> String.valueOf( a ).compareTo( String.valueOf( b ) ) );
			for( Object key : keys )
			{
				// An empty prefix matches every key; map.get also resolves keys found only in a
				// parent map.
				if( String.valueOf( key ).startsWith( prefix ) && map.get( key ) != null )
					actions.add( map.get( key ) );
			}
		}
		if( actions.size() > 0 )
		{
			// Items are appended to an existing popup menu, so calling this twice for the same
			// component adds the actions again.
			JPopupMenu popupMenu = component.getComponentPopupMenu();
			if( popupMenu == null )
				component.setComponentPopupMenu( popupMenu = new JPopupMenu() );
			for( Action action : actions )
				popupMenu.add( action );
		}
		// When nothing matches, the list is empty and the component's menu is left unchanged.
		return actions;
	}
}
