package ru.seltevo.bgbilling.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import seltevo.billing.module.admin.TransferManager;

import org.w3c.dom.Document;
import seltevo.billing.module.admin.UserAuth;
import seltevo.billing.module.admin.UserAuthR;
import seltevo.billing.module.contract.DeleteContractEditor;
import seltevo.billing.module.contract.RuleEditor;

import ru.seltevo.bgbilling.client.about.client.AboutDialog;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGToolBar;
import ru.seltevo.bgbilling.client.help.HelpSystem;
import ru.seltevo.bgbilling.client.help.HelpViewer;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.client.common.table.tree.JTreeTable;
import ru.seltevo.bgbilling.kernel.contract.base.client.ContractEditor;
import ru.seltevo.bgbilling.kernel.contract.balance.client.ContractSubPanel_Balance;
import ru.seltevo.bgbilling.kernel.contract.base.client.ContractSubPanel_Parameters;
import ru.seltevo.bgbilling.kernel.contract.pattern.client.PatternEditor;
import ru.seltevo.bgbilling.kernel.contract.pattern.client.PatternModuleTabPanel;
import ru.seltevo.bgbilling.kernel.contract.base.client.ContractTabbedPane;
import ru.seltevo.bgbilling.kernel.contract.object.client.DirectoryEditor;
import ru.seltevo.bgbilling.kernel.util.ipcalc.client.IPCalculator;
import ru.seltevo.common.client.BGButtonPanel;
import ru.seltevo.common.client.BGButtonPanelRestoreOkCancelHelp;
import ru.seltevo.common.model.IdTitle;

/**
 * Drives the real client in its own JVM (under a display): starts BGClient as its main does, answers the login
 * dialog and dialogs, then runs a scenario step; prints what it saw and exits 0, or prints the failure and exits 1.
 */
public class ClientDriver
{
	/**
	 * Milliseconds: 60 s for each wait, and the upper bound of each menu item's settling.
	 */
	static final long TIMEOUT = 60_000;

	/** What the client printed (its stack traces included), for menuItems. */
	static final ByteArrayOutputStream output = new ByteArrayOutputStream();

	public static void main( String[] args )
		throws Exception
	{
		// Everything printed, the client's stack traces included, is also kept in output for
		// menuItems to scan.
		System.setOut( tee( System.out ) );
		System.setErr( tee( System.err ) );
		// the step BGClientR starts the launcher's variant instead
		launcher = Arrays.asList( args ).contains( "BGClientR" );
		// Each argument except BGClientR names a static no-argument method of this class, run in
		// the given order.
		drive( () -> {
			for( String step : args )
				if( !step.equals( "BGClientR" ) )
					ClientDriver.class.getDeclaredMethod( step ).invoke( null );
		} );
	}

	/**
	 * Set by main before drive starts the client thread, which reads it.
	 */
	private static boolean launcher;

	/** A step of a driver; it fails by throwing. */
	interface Step
	{
		void run()
			throws Exception;
	}

	/**
	 * Starts BGClient in this JVM as its main does and runs the steps: exits 0 once all have passed, or prints the
	 * failure and FAILED and exits 1.
	 */
	static void drive( Step... steps )
	{
		try
		{
			Thread client = new Thread( () -> {
				if( launcher )
					BGClientR.main( new String[0] );
				else
					BGClient.main( new String[0] );
			}, "client" );
			// A daemon thread does not by itself keep the JVM alive after the steps.
			client.setDaemon( true );
			client.start();
			for( Step step : steps )
				step.run();
			// An explicit exit: the client's windows and the event thread would otherwise keep the
			// JVM running.
			System.exit( 0 );
		}
		catch( Throwable e )
		{
			(e.getCause() != null ? e.getCause() : e).printStackTrace( System.out );
			System.out.println( "FAILED" );
			System.exit( 1 );
		}
	}

	static PrintStream tee( PrintStream to )
	{
		// Autoflushing, so each println reaches the copy at once; write(int) goes through the
		// array write so every byte lands in both places.
		return new PrintStream( new OutputStream()
		{
			@Override
			public void write( int b )
			{
				write( new byte[] { (byte)b }, 0, 1 );
			}

			@Override
			public void write( byte[] b, int off, int len )
			{
				to.write( b, off, len );
				// System.out and System.err both write here from any thread;
				// ByteArrayOutputStream's own methods lock the stream object, so this lock matches
				// the one held by menuItems' reads of size and content.
				synchronized( output )
				{
					output.write( b, off, len );
				}
			}
		}, true );
	}

	/**
	 * Polls the probe on the event thread every 200 ms for up to TIMEOUT. Null and FALSE mean not
	 * yet, so a Boolean probe passes on true and any other on a non-null value. On timeout the
	 * error names the showing windows.
	 */
	static <T> T waitFor( String what, Callable<T> probe )
		throws Exception
	{
		long end = System.currentTimeMillis() + TIMEOUT;
		while( System.currentTimeMillis() < end )
		{
			T result = onEdt( probe );
			if( result != null && !Boolean.FALSE.equals( result ) )
				return result;
			Thread.sleep( 200 );
		}
		StringBuilder windows = new StringBuilder();
		for( Window w : Window.getWindows() )
			if( w.isShowing() )
				windows.append( ' ' ).append( w.getClass().getName() );
		throw new AssertionError( "timeout waiting for " + what + ", windows:" + windows );
	}

	/**
	 * Runs the call on the event dispatch thread and waits, rethrowing its exception in the
	 * caller's thread. Errors such as the AssertionError of checkDialogs are not caught here;
	 * invokeAndWait wraps them in an InvocationTargetException. Not to be called from the event
	 * thread itself.
	 */
	static <T> T onEdt( Callable<T> call )
		throws Exception
	{
		Object[] result = new Object[1];
		Exception[] error = new Exception[1];
		SwingUtilities.invokeAndWait( () -> {
			try
			{
				result[0] = call.call();
			}
			catch( Exception e )
			{
				error[0] = e;
			}
		} );
		if( error[0] != null )
			throw error[0];
		@SuppressWarnings("unchecked")
		T t = (T)result[0];
		return t;
	}

	static Window window( Predicate<Window> test )
	{
		for( Window w : Window.getWindows() )
			if( w.isShowing() && test.test( w ) )
				return w;
		return null;
	}

	/**
	 * Depth first over all descendants; root itself is never in the result, even when of a
	 * matching type.
	 */
	public static <C extends Component> List<C> find( Container root, Class<C> type )
	{
		List<C> result = new ArrayList<>();
		for( Component c : root.getComponents() )
		{
			if( type.isInstance( c ) )
				result.add( type.cast( c ) );
			if( c instanceof Container )
				result.addAll( find( (Container)c, type ) );
		}
		return result;
	}

	/**
	 * The message of a shown option pane (error or information dialog), closed after it is read.
	 */
	static String closeMessage( int messageType )
		throws Exception
	{
		return waitFor( "message dialog", () -> {
			Window w = window( d -> d instanceof JDialog && find( (JDialog)d, JOptionPane.class ).size() > 0
				&& find( (JDialog)d, JOptionPane.class ).get( 0 ).getMessageType() == messageType );
			if( w == null )
				return null;
			JOptionPane pane = find( (JDialog)w, JOptionPane.class ).get( 0 );
			// The value is set before disposing so the code waiting on the pane gets OK as its
			// answer; OK_OPTION and YES_OPTION are both 0, so a confirmation is answered yes.
			pane.setValue( JOptionPane.OK_OPTION );
			w.dispose();
			return String.valueOf( pane.getMessage() );
		} );
	}

	/**
	 * Closes information dialogs (the server's messages); an error dialog fails the step.
	 */
	static void checkDialogs()
	{
		checkDialogs( false );
	}

	/**
	 * Closes the shown option pane dialog; unless anyError, an error dialog fails the step instead.
	 */
	static void checkDialogs( boolean anyError )
	{
		// Only the first showing dialog with an option pane is handled per call; callers repeat it
		// inside waitFor.
		Window message = window( w -> w instanceof JDialog && find( (JDialog)w, JOptionPane.class ).size() > 0 );
		if( message != null )
		{
			JOptionPane pane = find( (JDialog)message, JOptionPane.class ).get( 0 );
			if( pane.getMessageType() == JOptionPane.ERROR_MESSAGE && !anyError )
				throw new AssertionError( "error dialog: " + pane.getMessage() );
			message.dispose();
		}
	}

	static void login( String login, String password )
		throws Exception
	{
		Window auth = waitFor( "login dialog", () -> window( w -> w instanceof UserAuth || w instanceof UserAuthR ) );
		onEdt( () -> {
			// The login field is the first editable text component that is not the password field.
			find( auth, JTextComponent.class ).stream().filter( t -> !(t instanceof JPasswordField) && t.isEditable() ).findFirst().get().setText( login );
			find( auth, JPasswordField.class ).get( 0 ).setText( password );
			return null;
		} );
		// Queued rather than run through onEdt: a click that opens a modal dialog blocks the event
		// thread's call until the dialog closes, so invokeAndWait would not return and the dialog
		// could not be answered.
		SwingUtilities.invokeLater( () -> ((JDialog)auth).getRootPane().getDefaultButton().doClick() );
	}

	static JMenuItem menuItem( String title )
	{
		// Only the direct children of each top-level menu are searched; a submenu matches by its
		// own title, not by its items.
		for( int i = 0; i < BGClientBase.getFrame().getJMenuBar().getMenuCount(); i++ )
		{
			JMenu menu = BGClientBase.getFrame().getJMenuBar().getMenu( i );
			for( Component c : menu.getMenuComponents() )
				if( c instanceof JMenuItem && title.equals( ((JMenuItem)c).getText() ) )
					return (JMenuItem)c;
		}
		throw new AssertionError( "no menu item " + title );
	}

	/** A wrong password gets the error dialog, the right one the main window with the server's menu and toolbar. */
	static void loginAndMenu()
		throws Exception
	{
		// The wrong password must bring an error dialog; closeMessage fails the step after TIMEOUT
		// if none shows.
		login( "admin", "wrong1" );
		System.out.println( "ERROR DIALOG: " + closeMessage( JOptionPane.ERROR_MESSAGE ) );
		login( "admin", "admin" );
		waitFor( "menu", () -> {
			checkDialogs();
			// the client thread builds the menu, then the toolbar; the start-up about window closes after the login
			return window( w -> w instanceof AboutDialog ) == null
				&& find( BGClientBase.getFrame().getContentPane(), AbstractButton.class ).stream().anyMatch( b -> b.getToolTipText() != null );
		} );
		onEdt( () -> {
			StringBuilder menus = new StringBuilder();
			for( int i = 0; i < BGClientBase.getFrame().getJMenuBar().getMenuCount(); i++ )
				menus.append( BGClientBase.getFrame().getJMenuBar().getMenu( i ).getText() ).append( ';' );
			System.out.println( "MENU: " + menus );
			System.out.println( "TOOLBAR: " + find( BGClientBase.getFrame().getContentPane(), AbstractButton.class ).stream()
				.map( AbstractButton::getToolTipText ).filter( t -> t != null ).reduce( "", ( a, b ) -> a + b + ";" ) );
			return null;
		} );
	}

	/** A menu item opens its tab. */
	static void tabFromMenu()
		throws Exception
	{
		JMenuItem item = onEdt( () -> menuItem( "Настройка клиента" ) );
		SwingUtilities.invokeLater( item::doClick );
		String tab = waitFor( "tab", () -> {
			checkDialogs();
			int i = BGClientBase.getFrame().getTabbedPane().getSelectedIndex();
			return i >= 0 ? BGClientBase.getFrame().getTabbedPane().getTitleAt( i ) : null;
		} );
		System.out.println( "TAB: " + tab );
	}

	static String click( String menuTitle )
		throws Exception
	{
		JMenuItem item = onEdt( () -> menuItem( menuTitle ) );
		SwingUtilities.invokeLater( item::doClick );
		return menuTitle;
	}

	static Set<Integer> openContracts()
	{
		return BGClientBase.getFrame().getTabbedPane().getContracts().stream().map( c -> c.getId() ).collect( Collectors.toSet() );
	}

	static void request( String action, String... params )
	{
		Request request = new Request().setModule( "admin" ).setAction( action );
		// Parameters come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// on the last name.
		for( int i = 0; i < params.length; i += 2 )
			request.setAttribute( params[i], params[i + 1] );
		Document doc = TransferManager.getDocument( request );
		// No document, or a status of error, fails the step, named by its action.
		if( doc == null || "error".equals( doc.getDocumentElement().getAttribute( "status" ) ) )
			throw new AssertionError( action );
	}

	/** A command put for the user on the server (openContract:1) is polled and opens the contract's card. */
	static void serverCommand()
		throws Exception
	{
		request( "Command", "command", "put", "value", "openContract:1" );
		// the contract card asks the server for its data; its messages are not this step's
		// its card takes the contract's title once it has read the contract
		String title = waitFor( "contract 1 from the server command", () -> {
			checkDialogs( true );
			return BGClientBase.getFrame().getTabbedPane().getContracts().stream().filter( c -> c.getId() == 1 && !"UNDEF".equals( c.getTitle() ) )
				.map( c -> c.getTitle() ).findFirst().orElse( null );
		} );
		System.out.println( "COMMAND: contract " + title + " open" );
	}

	/** A shell task for the user (open_contract:2) is polled and opens the contract. */
	static void shellTask()
		throws Exception
	{
		request( "ShellTaskAdd", "user_id", "1", "task", "open_contract:2" );
		waitFor( "contract 2 from the shell task", () -> {
			checkDialogs( true );
			return openContracts().contains( 2 );
		} );
		System.out.println( "SHELL TASK: contract 2 open" );
	}

	/** The about dialog, the help system and viewer, the IP calculator open from the running client. */
	static void aboutHelpAndCalculator()
		throws Exception
	{
		click( "О программе" );
		Window about = waitFor( "about dialog", () -> window( w -> w instanceof AboutDialog ) );
		onEdt( () -> { about.dispose(); return null; } );
		System.out.println( "ABOUT: " + ((JDialog)about).getTitle() );

		click( "Справочная система" );
		Window help = waitFor( "help system", () -> window( w -> w instanceof HelpSystem ) );
		System.out.println( "HELP: " + ((JFrame)help).getTitle() );
		Window viewer = onEdt( () -> {
			HelpViewer v = new HelpViewer( BGClientBase.getFrame(), "ru.seltevo.bgbilling.client.BGClient" );
			v.setVisible( true );
			return v;
		} );
		System.out.println( "HELP VIEWER: " + onEdt( () -> { JEditorPane pane = find( (JDialog)viewer, JEditorPane.class ).get( 0 ); return pane.getDocument().getText( 0, pane.getDocument().getLength() ).trim(); } ) );

		click( "IP калькулятор" );
		Window calculator = waitFor( "IP calculator", () -> window( w -> w instanceof IPCalculator ) );
		String values = onEdt( () -> {
			find( (JFrame)calculator, JTextField.class ).get( 0 ).setText( "10.0.0.1" );
			find( (JFrame)calculator, JButton.class ).stream().filter( b -> "Вычислить".equals( b.getText() ) ).findFirst().get().doClick();
			return find( (JFrame)calculator, JTextField.class ).stream().map( JTextField::getText ).collect( Collectors.joining( ";" ) );
		} );
		System.out.println( "IP CALCULATOR: " + values );
	}

	/**
	 * After the login the updater installs the modules that the server offers (its other messages closed) and
	 * asks for a restart; what it put in lib.update is listed.
	 */
	static void moduleUpdate()
		throws Exception
	{
		login( "admin", "admin" );
		String message = waitFor( "update message", () -> {
			Window w = window( d -> d instanceof JDialog && find( (JDialog)d, JOptionPane.class ).size() > 0 );
			if( w == null )
				return null;
			String text = String.valueOf( find( (JDialog)w, JOptionPane.class ).get( 0 ).getMessage() );
			if( text.contains( "обновление" ) )
				return text;
			w.dispose();
			return null;
		} );
		System.out.println( "UPDATE: " + message );
		// listFiles gives null when lib.update is not a directory, and the step then fails with a
		// NullPointerException.
		for( File file : new File( "lib.update" ).listFiles() )
			System.out.println( "UPDATED: " + file.getName() + " " + file.length() );
	}

	/**
	 * The card of the contract "Экранный" (a server command opens it): the node "Параметры" lists the
	 * parameters, the node "Баланс" the outgoing balance of the last month, printed beside the balance of the card's tree.
	 */
	static void contractCard()
		throws Exception
	{
		request( "Command", "command", "put", "value", "openContractByTitle:Экранный" );
		JTreeTable tree = waitFor( "contract card", () -> {
			checkDialogs( true );
			List<JTreeTable> trees = find( BGClientBase.getFrame().getContentPane(), JTreeTable.class );
			// Fewer than three rows means the card's tree is not yet filled.
			return trees.isEmpty() || trees.get( 0 ).getRowCount() < 3 ? null : trees.get( 0 );
		} );
		for( Class<? extends Container> type : List.of( ContractSubPanel_Parameters.class, ContractSubPanel_Balance.class ) )
		{
			String node = type == ContractSubPanel_Balance.class ? "Баланс" : "Параметры";
			int row = onEdt( () -> {
				int r = 0;
				while( !node.equals( String.valueOf( tree.getValueAt( r, 0 ) ) ) )
					r++;
				return r;
			} );
			// The card tree's own value for the node, read before the panel opens, printed beside
			// the panel's figure.
			String value = onEdt( () -> String.valueOf( tree.getValueAt( row, 1 ) ) );
			// the node's panel asks the server as it is selected: its messages are closed while it is waited for
			SwingUtilities.invokeLater( () -> tree.getTree().setSelectionRow( row ) );
			Container panel = waitFor( node, () -> find( BGClientBase.getFrame().getContentPane(), type ).stream().findFirst().orElse( null ) );
			// the parameters of all groups: the contract has no group
			if( node.equals( "Параметры" ) )
				SwingUtilities.invokeLater( onEdt( () -> find( panel, JToggleButton.class ).stream().filter( b -> "все".equals( b.getText() ) ).findFirst().get() )::doClick );
			JTable table = waitFor( node + " shown", () -> {
				checkDialogs();
				return find( panel, JTable.class ).stream().filter( t -> t.getRowCount() > 0 && (node.equals( "Параметры" ) || "Исх. остаток".equals( t.getColumnName( 5 ) )) )
					.findFirst().orElse( null );
			} );
			System.out.println( node.toUpperCase() + ": " + onEdt( () -> node.equals( "Баланс" )
				? value + " " + ((java.math.BigDecimal)table.getValueAt( table.getRowCount() - 1, 5 )).setScale( 2 ) : OssScreensDriver.text( panel ) ) );
		}
	}

	/**
	 * With no pattern selected the toolbar's delete button asks to choose one; a new pattern "Экранный шаблон" with the
	 * module Dial-Up made by the toolbar's new button and saved in the pattern editor, a second one made, saved and deleted.
	 */
	static void patternSave()
		throws Exception
	{
		PatternEditor editor = TariffScreensDriver.screen( "Редактор шаблонов договоров", PatternEditor.class );
		toolbar( "Удалить элемент" );
		System.out.println( "NO PATTERN: " + closeMessage( JOptionPane.ERROR_MESSAGE ) );
		JTabbedPane tabs = TariffScreensDriver.field( editor, "tabbedPane" );
		PatternModuleTabPanel modules = (PatternModuleTabPanel)onEdt( () -> tabs.getComponentAt( tabs.indexOfTab( "Модули" ) ) );
		JComboBox<?> combo = TariffScreensDriver.field( modules, "avaliableModuleCombo" );
		// stopEdit is private; fill calls it through reflection to end the module row's edit on
		// the event thread.
		Method stopEdit = PatternModuleTabPanel.class.getDeclaredMethod( "stopEdit" );
		stopEdit.setAccessible( true );
		newPattern( editor, "Экранный шаблон", () -> {
			tabs.setSelectedIndex( tabs.indexOfTab( "Модули" ) );
			modules.newItem();
			// The last item titled Dial-Up is selected; with none the selection is left as it was.
			for( int i = 0; i < combo.getItemCount(); i++ )
				if( "Dial-Up".equals( String.valueOf( combo.getItemAt( i ) ) ) )
					combo.setSelectedIndex( i );
			return stopEdit.invoke( modules );
		} );
		newPattern( editor, "Удаляемый шаблон", () -> null );
		JList<IdTitle> list = TariffScreensDriver.field( editor, "patternList" );
		onEdt( () -> {
			for( int i = 0; i < list.getModel().getSize(); i++ )
				if( "Удаляемый шаблон".equals( list.getModel().getElementAt( i ).getTitle() ) )
					list.setSelectedIndex( i );
			return null;
		} );
		toolbar( "Удалить элемент" );
		// The confirmation is answered with OK_OPTION, equal to YES_OPTION, so the deletion goes
		// ahead.
		System.out.println( "CONFIRM: " + closeMessage( JOptionPane.QUESTION_MESSAGE ) );
		waitFor( "pattern deleted", () -> {
			checkDialogs();
			return !OssScreensDriver.text( editor ).contains( "Удаляемый шаблон" );
		} );
		System.out.println( "PATTERN SAVED" );
	}

	/** A pattern made by the toolbar's new button, filled (fill runs on the EDT) and saved under its title. */
	static void newPattern( PatternEditor editor, String title, Callable<Object> fill )
		throws Exception
	{
		toolbar( "Новый элемент" );
		JTextField field = TariffScreensDriver.field( editor, "patternTitle" );
		// The editor is ready once the title field shows the default title of a new pattern.
		waitFor( "new pattern", () -> field.isShowing() && "Новый шаблон договора".equals( field.getText() ) );
		onEdt( () -> {
			field.setText( title );
			return fill.call();
		} );
		SwingUtilities.invokeLater( find( editor, BGButtonPanelRestoreOkCancelHelp.class ).get( 0 ).getButtonOK()::doClick );
		waitFor( "pattern saved", () -> {
			checkDialogs();
			return OssScreensDriver.text( editor ).contains( title );
		} );
	}

	/**
	 * Справочники объектов lists its directories; in the first, the toolbar's new button opens the parameter editor,
	 * which saves the list parameter "Экранный объектный".
	 */
	static void objectParam()
		throws Exception
	{
		DirectoryEditor directories = TariffScreensDriver.screen( "Справочники объектов", DirectoryEditor.class );
		System.out.println( "DIRECTORIES: " + onEdt( () -> OssScreensDriver.text( directories ) ) );
		toolbar( "Новый элемент" );
		Window editor = waitFor( "parameter editor", () -> window( w -> w instanceof JDialog && "Редактор параметра объекта".equals( ((JDialog)w).getTitle() ) ) );
		onEdt( () -> {
			find( (JDialog)editor, BGTextField.class ).get( 0 ).setText( "Экранный объектный" );
			JComboBox<?> type = find( (JDialog)editor, JComboBox.class ).get( 0 );
			for( int i = 0; i < type.getItemCount(); i++ )
				if( "список".equals( ((IdTitle)type.getItemAt( i )).getTitle() ) )
					type.setSelectedIndex( i );
			return null;
		} );
		SwingUtilities.invokeLater( find( (JDialog)editor, JButton.class ).stream().filter( b -> "Применить".equals( b.getText() ) ).findFirst().get()::doClick );
		waitFor( "parameter saved", () -> {
			if( !editor.isShowing() )
				checkDialogs();
			return OssScreensDriver.text( directories ).contains( "Экранный объектный" );
		} );
	}

	/** The deletion rules of Менеджер договоров: Восстановить clears a new rule, which no table row backs. */
	static void newRuleReset()
		throws Exception
	{
		DeleteContractEditor rules = TariffScreensDriver.screen( "Менеджер договоров", DeleteContractEditor.class );
		RuleEditor editor = TariffScreensDriver.field( rules, "serviceConditionEditor" );
		JTextField name = TariffScreensDriver.field( editor, "name" );
		System.out.println( "NEW RULE: " + onEdt( () -> {
			rules.newItem();
			name.setText( "Экранное правило" );
			find( rules, BGButtonPanelRestoreOkCancelHelp.class ).get( 0 ).getButton( BGButtonPanel.RESET ).doClick();
			return editor.isShowing() + " '" + name.getText() + "'";
		} ) );
	}

	/** Clicks the button of the main window's toolbar with the title. */
	static void toolbar( String title )
		throws Exception
	{
		// The first toolbar of the main window's content; a title that no button has throws
		// NoSuchElementException.
		AbstractButton button = onEdt( () -> find( find( BGClientBase.getFrame().getContentPane(), BGToolBar.class ).get( 0 ), AbstractButton.class ).stream()
			.filter( b -> title.equals( b.getToolTipText() ) ).findFirst().get() );
		SwingUtilities.invokeLater( button::doClick );
	}

	/** The closed tab is offered again and reopens. */
	static void closedTabs()
		throws Exception
	{
		// The count of open contract tabs, not a contract id.
		int contract = onEdt( () -> BGClientBase.getFrame().getTabbedPane().getContracts().size() );
		click( "Закрыть вкладку" );
		waitFor( "the tab closed", () -> openContracts().size() == contract - 1 );
		click( "Открыть последнюю закрытую вкладку" );
		waitFor( "the tab reopened", () -> openContracts().size() == contract );
		System.out.println( "CLOSED TAB: reopened" );
	}

	/**
	 * Every item of the server's menu is clicked in turn, a contract card selected (as the contract items want): an error
	 * dialog or a stack trace in the client's output until it settles is a failure; the windows it opened are closed,
	 * its tabs stay. Not clicked: Выход, and Лицензия (the licence check, which refuses here: AdminScreensTest).
	 */
	static void menuItems()
		throws Exception
	{
		List<JMenuItem> items = onEdt( () -> {
			List<JMenuItem> result = new ArrayList<>();
			for( int i = 0; i < BGClientBase.getFrame().getJMenuBar().getMenuCount(); i++ )
				for( Component c : BGClientBase.getFrame().getJMenuBar().getMenu( i ).getMenuComponents() )
					if( c instanceof JMenuItem && !List.of( "Выход", "Лицензия" ).contains( ((JMenuItem)c).getText() ) )
						result.add( (JMenuItem)c );
			return result;
		} );
		List<String> failures = new ArrayList<>();
		for( JMenuItem item : items )
		{
			// Windows already open before the click are left alone; only new ones are read and
			// closed.
			Set<Window> before = onEdt( () -> new HashSet<>( Arrays.asList( Window.getWindows() ) ) );
			onEdt( () -> {
				ContractTabbedPane tabs = BGClientBase.getFrame().getTabbedPane();
				for( int i = 0; i < tabs.getTabCount(); i++ )
					if( tabs.getComponentAt( i ) instanceof ContractEditor )
						tabs.setSelectedIndex( i );
				return null;
			} );
			// The output offset before the click; only what is printed after it counts for this
			// item.
			int mark = output.size();
			List<String> errors = new ArrayList<>();
			SwingUtilities.invokeLater( item::doClick );
			// Settles after 2 s with no new window; each window opened restarts that 2 s, bounded
			// by TIMEOUT. Windows at 1.5 s and 3 s end the wait near 5 s.
			long quiet = System.currentTimeMillis() + 2000, end = System.currentTimeMillis() + TIMEOUT;
			while( System.currentTimeMillis() < quiet && System.currentTimeMillis() < end )
			{
				Thread.sleep( 200 );
				// the windows that the item opened are read and closed; an error dialog is its failure
				boolean opened = onEdt( () -> {
					boolean any = false;
					for( Window w : Window.getWindows() )
						if( w.isShowing() && !before.contains( w ) )
						{
							List<JOptionPane> panes = w instanceof JDialog ? find( (JDialog)w, JOptionPane.class ) : List.of();
							if( !panes.isEmpty() && panes.get( 0 ).getMessageType() == JOptionPane.ERROR_MESSAGE )
								errors.add( "error dialog: " + panes.get( 0 ).getMessage() );
							w.dispose();
							any = true;
						}
					return any;
				} );
				if( opened )
					quiet = System.currentTimeMillis() + 2000;
			}
			String printed = new String( Arrays.copyOfRange( output.toByteArray(), mark, output.size() ), StandardCharsets.UTF_8 );
			// A stack trace is recognised by its tab-prefixed at line; the text before the first
			// one, the exception line, is reported.
			if( printed.contains( "\tat " ) )
				errors.add( printed.substring( 0, printed.indexOf( "\tat " ) ).trim() );
			if( !errors.isEmpty() )
				failures.add( item.getText() + ": " + String.join( "; ", errors ) );
		}
		// Every item is tried before failing, so the error lists all failing items.
		if( !failures.isEmpty() )
			throw new AssertionError( "menu items that fail:\n" + String.join( "\n", failures ) );
		System.out.println( "MENU ITEMS: " + items.size() + " open" );
	}
}
