/*
 * Test driver that runs inside the client's JVM: main hands ClientDriver.drive the login step and
 * then six screen steps, which run in that order on the driver thread. Each step opens a screen
 * from the menu, polls it through waitFor until the server's data shows, and prints one labelled
 * line, such as USERS: or QUERY LOG:, that AdminScreensTest looks for. Components are read on the
 * event thread through onEdt, while clicks that may open a modal dialog are queued with
 * invokeLater.
 */
package ru.seltevo.bgbilling.client;

import static ru.seltevo.bgbilling.client.ClientDriver.checkDialogs;
import static ru.seltevo.bgbilling.client.ClientDriver.click;
import static ru.seltevo.bgbilling.client.ClientDriver.closeMessage;
import static ru.seltevo.bgbilling.client.ClientDriver.find;
import static ru.seltevo.bgbilling.client.ClientDriver.onEdt;
import static ru.seltevo.bgbilling.client.ClientDriver.waitFor;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import seltevo.billing.module.admin.PeriodicErrorViewerPanel;
import seltevo.billing.module.admin.WebLogTabLogon;
import seltevo.billing.module.admin.WebLogViewer;
import seltevo.billing.module.admin.bgsecure.ActionsPanel;
import seltevo.billing.module.admin.bgsecure.QueryLogViewer;
import seltevo.billing.module.common.table.BGTable;

import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.kernel.admin.license.client.LicViewAgent;
import ru.seltevo.bgbilling.kernel.bgsecure.client.PermissionKitPanel;
import ru.seltevo.bgbilling.kernel.bgsecure.client.RoleEditor;
import ru.seltevo.bgbilling.kernel.bgsecure.client.RolePanel;
import ru.seltevo.bgbilling.kernel.bgsecure.client.UserManager;

/**
 * Drives the real client (as ClientDriver does) through the administration screens opened from its menu.
 */
public class AdminScreensDriver
{
	public static void main( String[] args )
		throws Exception
	{
		// Order matters: loginAndMenu must come first so that the menu exists, and kits opens no
		// screen of its own, so it needs the tabbed pane that users has opened.
		ClientDriver.drive( ClientDriver::loginAndMenu,
			AdminScreensDriver::users,
			AdminScreensDriver::kits,
			AdminScreensDriver::queryLog,
			AdminScreensDriver::license,
			AdminScreensDriver::errorLog,
			AdminScreensDriver::webLog );
	}

	/** The users the server lists; a role with no title is refused by the role editor. */
	static void users()
		throws Exception
	{
		click( "Пользователи и права" );
		// The probe returns null until the user table has rows, which makes waitFor poll again;
		// each login is taken from column 2, and the logins are joined with commas.
		String logins = waitFor( "user list", () -> {
			checkDialogs();
			List<UserManager> managers = find( BGClientBase.getFrame().getContentPane(), UserManager.class );
			// Both lookups can come back empty while the screen is still loading, so they are
			// guarded instead of calling get(0) directly.
			List<BGUTable> tables = managers.isEmpty() ? List.of() : find( managers.get( 0 ), BGUTable.class );
			if( tables.isEmpty() || tables.get( 0 ).getModel().getRowCount() == 0 )
				return null;
			List<String> result = new ArrayList<>();
			for( int row = 0; row < tables.get( 0 ).getModel().getRowCount(); row++ )
				result.add( String.valueOf( tables.get( 0 ).getModel().getValueAt( row, 2 ) ) );
			return String.join( ",", result );
		} );
		System.out.println( "USERS: " + logins );

		// The tab is selected by its title, not by position; if no tabbed pane has a Роли tab,
		// get() on the empty Optional throws and fails the step.
		RolePanel roles = onEdt( () -> {
			JTabbedPane tabs = find( BGClientBase.getFrame().getContentPane(), JTabbedPane.class ).stream()
				.filter( t -> t.indexOfTab( "Роли" ) >= 0 ).findFirst().get();
			tabs.setSelectedIndex( tabs.indexOfTab( "Роли" ) );
			return (RolePanel)tabs.getComponentAt( tabs.indexOfTab( "Роли" ) );
		} );
		RoleEditor editor = waitFor( "role editor", () -> {
			checkDialogs();
			List<RoleEditor> editors = find( roles, RoleEditor.class );
			return editors.isEmpty() ? null : editors.get( 0 );
		} );
		onEdt( () -> roles.performAction( "new" ) );
		JButton ok = onEdt( () -> find( editor, JButton.class ).stream().filter( b -> "Ок".equals( b.getText() ) ).findFirst().get() );
		// Queued with invokeLater because the refusal is a modal dialog: clicking through onEdt
		// would keep invokeAndWait from returning until the dialog closed, and only closeMessage
		// on this thread closes it.
		SwingUtilities.invokeLater( ok::doClick );
		System.out.println( "ROLE: " + closeMessage( JOptionPane.ERROR_MESSAGE ) );
	}

	/** The kit editor that the toolbar's new button opens lists the actions of the server's catalogue (actions/*.xml) to tick; the kit is saved. */
	static void kits()
		throws Exception
	{
		PermissionKitPanel kits = onEdt( () -> {
			JTabbedPane tabs = find( BGClientBase.getFrame().getContentPane(), JTabbedPane.class ).stream()
				.filter( t -> t.indexOfTab( "Наборы ограничений ролей" ) >= 0 ).findFirst().get();
			tabs.setSelectedIndex( tabs.indexOfTab( "Наборы ограничений ролей" ) );
			return (PermissionKitPanel)tabs.getComponentAt( tabs.indexOfTab( "Наборы ограничений ролей" ) );
		} );
		ClientDriver.toolbar( "Новый элемент" );
		String actions = waitFor( "kit actions", () -> {
			checkDialogs();
			List<ActionsPanel> panels = find( kits, ActionsPanel.class );
			// Waits for a showing tree of at least three rows so that a half-built catalogue is
			// not printed; the last path component of each row is appended with a semicolon.
			JTree tree = panels.isEmpty() ? null : find( panels.get( 0 ), JTree.class ).get( 0 );
			if( tree == null || !tree.isShowing() || tree.getRowCount() < 3 )
				return null;
			StringBuilder result = new StringBuilder();
			for( int row = 0; row < tree.getRowCount(); row++ )
				result.append( tree.getPathForRow( row ).getLastPathComponent() ).append( ';' );
			return result.toString();
		} );
		System.out.println( "KIT ACTIONS: " + actions );
		// The title field is reached with TariffScreensDriver.field under the names kitEditor and
		// title before the panel's Ок button is picked.
		JButton ok = onEdt( () -> {
			((JTextField)TariffScreensDriver.field( TariffScreensDriver.field( kits, "kitEditor" ), "title" )).setText( "Экранный набор" );
			return find( kits, JButton.class ).stream().filter( b -> "Ок".equals( b.getText() ) ).findFirst().get();
		} );
		SwingUtilities.invokeLater( ok::doClick );
		// The kit counts as saved once the panel's text holds the title followed by a semicolon.
		waitFor( "kit saved", () -> {
			checkDialogs();
			return OssScreensDriver.text( kits ).contains( "Экранный набор;" );
		} );
		System.out.println( "KIT SAVED: Экранный набор" );
	}

	/** The query log viewer shows the requests that the server logged (bgsecure.log), the first of them. */
	static void queryLog()
		throws Exception
	{
		click( "Запросы пользователей" );
		QueryLogViewer viewer = waitFor( "query log viewer", () -> shown( QueryLogViewer.class ) );
		String row = waitFor( "query log rows", () -> {
			checkDialogs();
			List<BGTable> tables = find( viewer, BGTable.class );
			if( tables.isEmpty() )
				return null;
			BGTable table = tables.get( 0 );
			// An empty table makes the probe click Вывести itself and return null, so the request
			// is repeated every 200 ms until rows arrive.
			if( table.getRowCount() == 0 )
			{
				find( viewer, JButton.class ).stream().filter( b -> "Вывести".equals( b.getText() ) ).findFirst().get().doClick();
				return null;
			}
			return firstRow( table );
		} );
		System.out.println( "QUERY LOG: " + row );
	}

	/** The licence screen shows the server's answer on its licence. */
	static void license()
		throws Exception
	{
		click( "Лицензия" );
		String text = waitFor( "licence error panel", () -> {
			checkDialogs();
			List<LicViewAgent> agents = find( BGClientBase.getFrame().getContentPane(), LicViewAgent.class );
			// Only a showing text area whose text contains ERROR counts; orElse(null) keeps the
			// polling going until one appears.
			return agents.isEmpty() ? null : find( agents.get( 0 ), JTextArea.class ).stream().filter( t -> t.isShowing() && t.getText().contains( "ERROR" ) )
				.map( JTextArea::getText ).findFirst().orElse( null );
		} );
		// text is never null here, because waitFor only returns non-null results; the printed part
		// starts at the first ERROR.
		System.out.println( "LICENSE: " + text.substring( text.indexOf( "ERROR" ) ) );
	}

	/** The error log of the periodic processes opens with the month's errors. */
	static void errorLog()
		throws Exception
	{
		click( "Журнал ошибок" );
		int rows = waitFor( "periodic errors", () -> {
			checkDialogs();
			List<PeriodicErrorViewerPanel> panels = find( BGClientBase.getFrame().getContentPane(), PeriodicErrorViewerPanel.class );
			// A count of 0 is turned into null so that waitFor keeps polling; AdminScreensTest
			// adds a periodic_error row before the client starts.
			int count = panels.isEmpty() ? 0 : find( panels.get( 0 ), BGUTable.class ).get( 0 ).getModel().getRowCount();
			return count > 0 ? count : null;
		} );
		System.out.println( "PERIODIC ERRORS: " + rows );
	}

	/** The subscribers' web logons in the web log viewer, in the columns of the module's table layout. */
	static void webLog()
		throws Exception
	{
		click( "Журнал web-запросов" );
		WebLogViewer viewer = waitFor( "web log viewer", () -> shown( WebLogViewer.class ) );
		JButton show = onEdt( () -> {
			JTabbedPane tabs = find( viewer, JTabbedPane.class ).get( 0 );
			// The successful-logon tab is chosen by its title before Вывести is clicked, so its
			// table is the one that fills.
			tabs.setSelectedIndex( tabs.indexOfTab( "Web-авторизации (успешные)" ) );
			return find( viewer, JButton.class ).stream().filter( b -> "Вывести".equals( b.getText() ) ).findFirst().get();
		} );
		SwingUtilities.invokeLater( show::doClick );
		String logons = waitFor( "web logons", () -> {
			checkDialogs();
			// Each poll takes the first WebLogTabLogon and its first BGTable; an empty table
			// returns null so that polling goes on.
			BGTable table = find( find( viewer, WebLogTabLogon.class ).get( 0 ), BGTable.class ).get( 0 );
			if( table.getRowCount() == 0 )
				return null;
			return firstRow( table );
		} );
		System.out.println( "WEB LOGONS: " + logons );
	}

	/** The first component of the type in the main window (dialogs closed), or null. */
	static <C extends Component> C shown( Class<C> type )
	{
		// Any information dialog is closed first, and an error dialog fails the step, so a probe
		// built on shown also watches for server errors.
		checkDialogs();
		List<C> found = find( BGClientBase.getFrame().getContentPane(), type );
		return found.isEmpty() ? null : found.get( 0 );
	}

	/** The first row of the table as header=value;... */
	static String firstRow( BGTable table )
	{
		StringBuilder result = new StringBuilder();
		// Precondition: the table has a row 0, which both callers check. For example, columns
		// Логин and Договор with values user and 100 give Логин=user;Договор=100;.
		for( int i = 0; i < table.getColumnCount(); i++ )
			result.append( table.getColumnModel().getColumn( i ).getHeaderValue() ).append( '=' ).append( table.getValueAt( 0, i ) ).append( ';' );
		return result.toString();
	}
}
