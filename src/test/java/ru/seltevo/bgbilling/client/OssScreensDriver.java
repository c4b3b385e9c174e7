/*
 * Logs in through ClientDriver and then works three screens of the live client in turn: the
 * address directory, the OSS tabs and the call module's old resource screens. Each step opens its
 * screen from the menu and waits until the screen's tables and lists show the text the server was
 * seeded with. It then makes one edit through the screen's own editor, waits for the server's
 * answer to appear, and prints a labelled line that OssScreensTest matches. Most waits call
 * messages on each poll, so a notice is closed and an error dialog ends the run. Reads go through
 * onEdt and clicks are queued with invokeLater, so an action that opens a modal dialog does not
 * hold the driver thread.
 */
package ru.seltevo.bgbilling.client;

import static ru.seltevo.bgbilling.client.ClientDriver.click;
import static ru.seltevo.bgbilling.client.ClientDriver.find;
import static ru.seltevo.bgbilling.client.ClientDriver.onEdt;
import static ru.seltevo.bgbilling.client.ClientDriver.waitFor;
import static ru.seltevo.bgbilling.client.ClientDriver.window;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTreeUI;

import seltevo.billing.module.admin.resource.ResourceCategoriesTreePanel;

import ru.seltevo.bgbilling.client.common.table.tree.JTreeTable;
import ru.seltevo.common.client.treetable.AbstractBGUTreeTable;
import ru.seltevo.common.client.BGOptionPane;

/**
 * Drives the real client (as ClientDriver does) through the OSS screens opened from its menu: each
 * screen shows what the server sent, and one edit made in it comes back from the server.
 */
public class OssScreensDriver
{
	public static void main( String[] args )
		throws Exception
	{
		// The login step comes first; each of the three screen steps after it opens its own screen
		// by its menu title.
		ClientDriver.drive( ClientDriver::loginAndMenu,
			OssScreensDriver::addresses,
			OssScreensDriver::oss,
			OssScreensDriver::oldResources );
	}

	/**
	 * Closes the server's messages (the licence notice among them); an error message fails the step.
	 */
	static void messages()
	{
		// BGOptionPane dialogs are excluded because they are the editors that editor() waits for,
		// and question dialogs are left open as well; any other option-pane dialog counts as a
		// server message.
		Window message = window( w -> w instanceof JDialog && find( (JDialog)w, JOptionPane.class ).stream()
			.anyMatch( p -> !(p instanceof BGOptionPane) && p.getMessageType() != JOptionPane.QUESTION_MESSAGE ) );
		if( message != null )
		{
			// Only the dialog's first option pane is inspected, and its type decides between
			// failing the step and closing the dialog.
			JOptionPane pane = find( (JDialog)message, JOptionPane.class ).get( 0 );
			if( pane.getMessageType() == JOptionPane.ERROR_MESSAGE )
				throw new AssertionError( "error dialog: " + pane.getMessage() );
			// One message is closed per call; if a second one is waiting, the next poll of a wait
			// loop that calls messages closes it.
			message.dispose();
		}
	}

	/**
	 * The texts a screen shows: its tables (trees expanded) and lists.
	 */
	static String text( Component root )
	{
		// Trees of both kinds are expanded before any table is read, so rows under collapsed nodes
		// are part of the JTable rows. Each cell and list element is followed by ';', so a
		// one-column table holding A and B gives "A;B;".
		StringBuilder result = new StringBuilder();
		for( AbstractBGUTreeTable<?> tree : find( (Container)root, AbstractBGUTreeTable.class ) )
			tree.expand();
		// expandRow adds rows below the expanded one, and getRowCount is re-read on every pass, so
		// children shown by one pass are expanded by a later pass.
		for( JTreeTable tree : find( (Container)root, JTreeTable.class ) )
			for( int i = 0; i < tree.getTree().getRowCount(); i++ )
				tree.getTree().expandRow( i );
		// Every JTable found is read, tree tables included, row by row; a null cell shows as
		// "null;".
		for( JTable table : find( (Container)root, JTable.class ) )
			for( int row = 0; row < table.getRowCount(); row++ )
				for( int col = 0; col < table.getColumnCount(); col++ )
					result.append( table.getValueAt( row, col ) ).append( ';' );
		for( JList<?> list : find( (Container)root, JList.class ) )
			for( int i = 0; i < list.getModel().getSize(); i++ )
				result.append( list.getModel().getElementAt( i ) ).append( ';' );
		return result.toString();
	}

	/**
	 * Polls until the screen's text contains expected, then returns the whole text at that moment,
	 * which is what the steps print.
	 */
	static String waitText( String what, Component root, String expected )
		throws Exception
	{
		return waitFor( what, () -> {
			messages();
			String text = text( root );
			return text.contains( expected ) ? text : null;
		} );
	}

	/**
	 * Runs an action that opens an editor dialog, types the title in its widest text field and applies it.
	 */
	static void edit( String what, Runnable open, String title )
		throws Exception
	{
		// editor() returns only once the new dialog exists, so the lookup below sees its fields.
		JDialog dialog = editor( what, open );
		// Only editable, showing fields compete, and get() throws if there are none. The first
		// option of the BGOptionPane is taken as the apply button.
		JButton ok = onEdt( () -> {
			// the widest field is the title
			find( dialog, JTextField.class ).stream().filter( f -> f.isEditable() && f.isShowing() ).max( java.util.Comparator.comparingInt( JTextField::getColumns ) ).get().setText( title );
			return (JButton)find( dialog, BGOptionPane.class ).get( 0 ).getOptions()[0];
		} );
		// Queued rather than run through onEdt, so the driver thread stays free to poll while the
		// apply runs and any message it raises is closed.
		SwingUtilities.invokeLater( ok::doClick );
		// Applied means the editor dialog no longer shows; a refusal shown as an error message
		// fails the step inside messages.
		waitFor( what + " applied", () -> {
			messages();
			return !dialog.isShowing();
		} );
	}

	/**
	 * Runs an action and waits for the editor dialog it opens.
	 */
	static JDialog editor( String what, Runnable open )
		throws Exception
	{
		// Windows open before the action are excluded, so an editor opened over another dialog is
		// found, as the list-item editor opened over the list editor in oss.
		List<Window> before = onEdt( () -> java.util.Arrays.asList( Window.getWindows() ) );
		// If open shows a modal dialog, that call does not return until the dialog closes, which
		// is why it is queued and not waited on.
		SwingUtilities.invokeLater( open );
		return (JDialog)waitFor( what + " editor", () -> {
			messages();
			// A new dialog counts only once it holds a BGOptionPane.
			return window( w -> w instanceof JDialog && !before.contains( w ) && !find( (JDialog)w, BGOptionPane.class ).isEmpty() );
		} );
	}

	static <C extends Component> C component( String what, Class<C> type )
		throws Exception
	{
		// Returns the first component of the type anywhere in the frame's content pane, whether it
		// was already there before this step or not.
		return waitFor( what, () -> {
			messages();
			List<C> found = find( BGClientBase.getFrame().getContentPane(), type );
			return found.isEmpty() ? null : found.get( 0 );
		} );
	}

	static JComponent tab( JTabbedPane tabs, String title )
		throws Exception
	{
		// If the title is missing, indexOfTab gives -1 and getComponentAt then throws. The page is
		// returned without waiting for the queued selection, and callers wait on its text.
		int index = onEdt( () -> tabs.indexOfTab( title ) );
		SwingUtilities.invokeLater( () -> tabs.setSelectedIndex( index ) );
		return onEdt( () -> (JComponent)tabs.getComponentAt( index ) );
	}

	/** The address directory lists the countries; a country added in its editor is listed, and two cities, streets and houses added under it at their levels. */
	static void addresses()
		throws Exception
	{
		click( "Редактор адресов" );
		Container editor = component( "address editor", ru.seltevo.bgbilling.client.directory.address.DirectoryAddressEditorTab.class );
		// Страна-1 is the country the test seeds through AddressService.
		waitText( "countries", editor, "Страна-1" );
		// Add buttons are told apart only by their tooltip. The first one in component order adds
		// a country, and the loop below uses the next three for the lower levels.
		AbstractButton add = onEdt( () -> find( editor, AbstractButton.class ).stream().filter( b -> "Добавить".equals( b.getToolTipText() ) ).findFirst().get() );
		edit( "country", add::doClick, "Страна-2" );
		System.out.println( "ADDRESSES: " + waitText( "new country", editor, "Страна-2" ) );

		// two cities, streets and houses added under the selected country, city and street
		List<JList<?>> lists = onEdt( () -> (List)find( editor, JList.class ) );
		List<AbstractButton> adds = onEdt( () -> find( editor, AbstractButton.class ).stream().filter( b -> "Добавить".equals( b.getToolTipText() ) ).toList() );
		// Round i selects parents[i] in list i and adds the two titles[i] under it. For example,
		// round 0 selects Страна-1 and adds Город-1 and Город-2, and round 1 then selects the
		// Город-1 just made.
		String[] parents = { "Страна-1", "Город-1", "Улица-1" }, levels = { "CITIES", "STREETS", "HOUSES" };
		String[][] titles = { { "Город-1", "Город-2" }, { "Улица-1", "Улица-2" }, { "15а", "17б" } };
		for( int i = 0; i < 3; i++ )
		{
			// next is the list where the new children appear; its parent container is what the
			// wait reads.
			JList<?> list = lists.get( i ), next = lists.get( i + 1 );
			String parent = parents[i];
			// Queued before the add click that edit queues, so the selection runs first on the
			// EDT. An entry matches when its string ends with "title = " followed by the parent
			// title; if several match, the last one stays selected.
			SwingUtilities.invokeLater( () -> {
				for( int j = 0; j < list.getModel().getSize(); j++ )
					if( String.valueOf( list.getModel().getElementAt( j ) ).endsWith( "title = " + parent ) )
						list.setSelectedIndex( j );
			} );
			for( String title : titles[i] )
				edit( title, adds.get( i + 1 )::doClick, title );
			// Only the second title is awaited; the test's pattern checks that both titles are on
			// the printed line.
			System.out.println( levels[i] + ": " + waitText( levels[i], next.getParent(), titles[i][1] ) );
		}

		// the free-text addresses of a contract parameter
		JTabbedPane tabs = onEdt( () -> (JTabbedPane)SwingUtilities.getAncestorOfClass( JTabbedPane.class, editor ) );
		JComponent custom = tab( tabs, "Новые адреса" );
		waitText( "address parameters", custom, "Адрес доставки" );
		SwingUtilities.invokeLater( () -> {
			// The list is looked up inside the queued task, so it is found on the EDT after the
			// tab change.
			JList<?> list = find( custom, JList.class ).get( 0 );
			for( int i = 0; i < list.getModel().getSize(); i++ )
				if( String.valueOf( list.getModel().getElementAt( i ) ).contains( "Адрес доставки" ) )
				{
					// as a mouse press selects it
					list.setValueIsAdjusting( true );
					list.setSelectedIndex( i );
					list.setValueIsAdjusting( false );
				}
		} );
		// Садовая, 7 is the address the test stores for the Адрес доставки parameter; it can only
		// show once that parameter is selected.
		System.out.println( "CUSTOM ADDRESSES: " + waitText( "custom addresses", custom, "Садовая, 7" ) );
	}

	/** The OSS screen's tabs show what the server holds; a domain, an attribute, an IP and a phone category are added; a domain's sub-domain is shown and hidden by clicks on its handle. */
	static void oss()
		throws Exception
	{
		click( "OSS: атрибуты, домены, ресурсы, продукты" );
		// The OSS screen is the tabbed pane that has a Домены tab, since the frame can hold other
		// tabbed panes.
		JTabbedPane tabs = waitFor( "OSS tabs", () -> {
			messages();
			return find( BGClientBase.getFrame().getContentPane(), JTabbedPane.class ).stream().filter( t -> t.indexOfTab( "Домены" ) >= 0 ).findFirst().orElse( null );
		} );
		// Each pair holds a tab title and the title of the item to add there. The seeded title
		// awaited first is chosen per tab in the next loop, for example Домены waits for Домен-1.
		String[][] edits = { { "Атрибуты", "Атрибут-2" }, { "Домены", "Домен-2" }, { "IP-ресурсы", "IP-категория-2" }, { "Номера", "Номера-2" } };
		for( String[] e : edits )
		{
			JComponent panel = tab( tabs, e[0] );
			waitText( e[0], panel, e[0].equals( "Атрибуты" ) ? "Атрибут-1" : e[0].equals( "Домены" ) ? "Домен-1" : e[0].equals( "IP-ресурсы" ) ? "IP-категория-1" : "Номера-1" );
			// The edited panel is the first one on the tab whose action map has "new"; its
			// "refresh" is queued after the edit so the list reloads from the server.
			ru.seltevo.common.client.AbstractBGUPanel target = onEdt( () -> find( panel, ru.seltevo.common.client.AbstractBGUPanel.class ).stream()
				.filter( p -> p.getActionMap().get( "new" ) != null ).findFirst().get() );
			edit( e[0], () -> target.performAction( "new" ), e[1] );
			SwingUtilities.invokeLater( () -> target.performAction( "refresh" ) );
			// The label is the tab title in upper case, as in "ДОМЕНЫ: ", the form the test
			// matches.
			System.out.println( e[0].toUpperCase() + ": " + waitText( e[1], panel, e[1] ) );
		}
		// a press on Север's expand handle, as the mouse gives it to the table, shows Мурманск; the next one hides it
		JComponent domains = tab( tabs, "Домены" );
		AbstractBGUTreeTable<?> domainTable = onEdt( () -> find( domains, AbstractBGUTreeTable.class ).get( 0 ) );
		// text expands the trees, so Мурманск becomes visible under Север once both have loaded.
		waitText( "Север", domains, "Мурманск" );
		// Rows are scanned from 0 until a Север row has Мурманск right below it; without such a
		// pair the scan runs past the last row and getValueAt fails. Collapsing it first gives a
		// known state, so the first press shows the child and the second hides it.
		int north = onEdt( () -> {
			int row = 0;
			// the Север above Мурманск: other tests may add a Север of their own
			while( !"Север".equals( String.valueOf( domainTable.getValueAt( row, 0 ) ) ) || !"Мурманск".equals( String.valueOf( domainTable.getValueAt( row + 1, 0 ) ) ) )
				row++;
			domainTable.getTree().collapseRow( row );
			return row;
		} );
		// The two state names only label the lines; the test checks that Мурманск is on the first
		// line and not on the second.
		for( String state : new String[] { "SHOWN", "HIDDEN" } )
		{
			onEdt( () -> {
				// the handle's middle, where BasicTreeUI draws it left of the node
				Rectangle cell = domainTable.getCellRect( north, 0, true );
				// For example, a cell at x 0, a row starting at x 40 and a right child indent of
				// 13 give 0 + 40 - 13 + 1 = 28.
				int x = cell.x + domainTable.getTree().getRowBounds( north ).x - ((BasicTreeUI)domainTable.getTree().getUI()).getRightChildIndent() + 1;
				// Dispatched straight to the table with button 1 and a click count of 1, as a real
				// left press would arrive.
				domainTable.dispatchEvent( new MouseEvent( domainTable, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
					x, cell.y + cell.height / 2, 1, false, MouseEvent.BUTTON1 ) );
				return null;
			} );
			// Column 0 of every row is joined with ';', so the line shows which domains are
			// visible after the press.
			System.out.println( "SUB-DOMAINS " + state + ": " + onEdt( () -> java.util.stream.IntStream.range( 0, domainTable.getRowCount() )
				.mapToObj( row -> domainTable.getValueAt( row, 0 ) + ";" ).collect( java.util.stream.Collectors.joining() ) ) );
		}
		JComponent lists = tab( tabs, "Значения списков" );
		waitText( "list attributes", lists, "Атрибут-1" );
		// The first row is selected before the edit action runs, so the list editor opens for the
		// first list attribute.
		ru.seltevo.common.client.AbstractBGUPanel listPanel = onEdt( () -> {
			find( lists, JTable.class ).get( 0 ).setRowSelectionInterval( 0, 0 );
			return find( lists, ru.seltevo.common.client.AbstractBGUPanel.class ).get( 0 );
		} );
		JDialog items = editor( "list items", () -> listPanel.performAction( "edit" ) );
		// The item table's "new" action is found by its key in the action maps of the item
		// dialog's panels.
		javax.swing.Action newItem = onEdt( () -> find( items, javax.swing.JPanel.class ).stream()
			.map( p -> p.getActionMap().get( "EntitySpecAttrListItemTable.new" ) ).filter( a -> a != null ).findFirst().get() );
		// editor() inside edit excludes the item dialog because it was open already, so the new
		// item's own editor is the one filled.
		edit( "list item", () -> newItem.actionPerformed( new java.awt.event.ActionEvent( items, 0, "new" ) ), "Значение-1" );
		System.out.println( "LIST VALUES: " + waitText( "list item", items, "Значение-1" ) );
		// The item dialog is closed before the last two tabs are checked.
		onEdt( () -> { items.dispose(); return null; } );
		// Products and services are only checked for their seeded titles; nothing is added there.
		System.out.println( "PRODUCTS: " + waitText( "products", tab( tabs, "Продукты" ), "Продукт-1" ) );
		System.out.println( "SERVICES: " + waitText( "services", tab( tabs, "Сервисы" ), "Сервис-1" ) );
	}

	/** The old IP and number resource screens of the call module: a category added, the ranges of a category listed. */
	static void oldResources()
		throws Exception
	{
		click( "Dial-Up" );
		// The call module's screen is the tabbed pane that has a Номерные ресурсы tab.
		JTabbedPane tabs = waitFor( "module tabs", () -> {
			messages();
			return find( BGClientBase.getFrame().getContentPane(), JTabbedPane.class ).stream().filter( t -> t.indexOfTab( "Номерные ресурсы" ) >= 0 ).findFirst().orElse( null );
		} );
		// Each row holds the outer tab title, the word inside category titles and a value expected
		// among the listed resources.
		for( String[] r : new String[][] { { "IP-ресурсы", "IP", "10.1.0.1" }, { "Номерные ресурсы", "Номера", "4951110001" } } )
		{
			JComponent panel = tab( tabs, r[0] );
			// This wait does not call messages; it only waits for the page's inner tabbed pane.
			JTabbedPane inner = waitFor( r[0], () -> find( panel, JTabbedPane.class ).stream().findFirst().orElse( null ) );
			ResourceCategoriesTreePanel categories = (ResourceCategoriesTreePanel)tab( inner, "Категории" );
			waitText( r[0] + " categories", categories, "Старые " + r[1] + "-1" );
			// The new-category editor appears inside the panel, not as a dialog, so the next wait
			// looks for a showing text field.
			SwingUtilities.invokeLater( categories::newItem );
			JButton ok = waitFor( "category editor", () -> {
				messages();
				List<JTextField> fields = find( categories, JTextField.class );
				// The title is typed inside the poll, as soon as the first field shows. The OK
				// button is the one whose action command is "ok".
				if( fields.isEmpty() || !fields.get( 0 ).isShowing() )
					return null;
				fields.get( 0 ).setText( "Старые " + r[1] + "-2" );
				return find( categories, JButton.class ).stream().filter( b -> "ok".equals( b.getActionCommand() ) ).findFirst().get();
			} );
			SwingUtilities.invokeLater( ok::doClick );
			// Prints as "IP CATEGORIES: " or "НОМЕРА CATEGORIES: ", the labels the test expects.
			System.out.println( r[1].toUpperCase() + " CATEGORIES: " + waitText( "new category", categories, "Старые " + r[1] + "-2" ) );

			JComponent manager = tab( inner, "Управление" );
			// The Управление tab holds its own category tree, which is awaited until the seeded
			// category shows.
			ResourceCategoriesTreePanel tree = waitFor( "category tree", () -> {
				messages();
				ResourceCategoriesTreePanel t = find( manager, ResourceCategoriesTreePanel.class ).get( 0 );
				return text( t ).contains( "Старые " + r[1] + "-1" ) ? t : null;
			} );
			// Every matching row is selected in turn, so the last match stays selected.
			onEdt( () -> {
				JTreeTable table = tree.getTree();
				for( int row = 0; row < table.getRowCount(); row++ )
					if( String.valueOf( table.getValueAt( row, 0 ) ).contains( "Старые " + r[1] + "-1" ) )
						table.getTree().setSelectionRow( row );
				return null;
			} );
			JButton show = onEdt( () -> find( manager, JButton.class ).stream().filter( b -> "Вывести".equals( b.getText() ) ).findFirst().get() );
			SwingUtilities.invokeLater( show::doClick );
			// The resources of the selected category show only after Вывести is clicked; r[2] is
			// awaited among them.
			System.out.println( r[1].toUpperCase() + " RESOURCES: " + waitText( "resources", manager, r[2] ) );
		}
	}
}
