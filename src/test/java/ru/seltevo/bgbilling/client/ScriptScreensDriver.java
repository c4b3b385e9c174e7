/*
 * Logs in and opens the scheduler, script, event publishing and dynamic-code screens from the menu
 * in a fixed order, printing one labelled line for each for ScriptScreensTest. show handles the
 * plain screens. taskEditor and globalScriptLogs work on a screen that the show step just before
 * them opened, so their place in main matters.
 */
package ru.seltevo.bgbilling.client;

import static ru.seltevo.bgbilling.client.ClientDriver.checkDialogs;
import static ru.seltevo.bgbilling.client.ClientDriver.click;
import static ru.seltevo.bgbilling.client.ClientDriver.find;
import static ru.seltevo.bgbilling.client.ClientDriver.onEdt;
import static ru.seltevo.bgbilling.client.ClientDriver.waitFor;
import static ru.seltevo.bgbilling.client.ClientDriver.window;

import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import seltevo.billing.module.script.GlobalScriptsTabPanel;

import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.dynamic.client.DynamicCodeLibraryPanel;
import ru.seltevo.bgbilling.kernel.event.publish.client.PublishEventPanel;
import ru.seltevo.bgbilling.kernel.script.client.GlobalEventScriptTabPanel;
import ru.seltevo.bgbilling.kernel.script.client.ScriptLibraryTabPanel;
import ru.seltevo.bgbilling.kernel.task.client.SchedulerTaskPanel;
import ru.seltevo.common.client.BGUComboBox;

/**
 * Drives the real client (as ClientDriver does) through the screens of scripts and the scheduler opened from its
 * menu, printing what each shows.
 */
public class ScriptScreensDriver
{
	public static void main( String[] args )
		throws Exception
	{
		// The column is the one printed from each screen's first table with rows; -1 prints only
		// the screen class name, for screens that are checked just for opening.
		ClientDriver.drive( ClientDriver::loginAndMenu,
			() -> show( "Планировщик заданий", "TASKS", SchedulerTaskPanel.class, 2 ),
			ScriptScreensDriver::taskEditor,
			() -> show( "Библиотеки скриптов", "LIBRARIES", ScriptLibraryTabPanel.class, 1 ),
			() -> show( "Глобальные скрипты", "GLOBAL SCRIPTS", GlobalScriptsTabPanel.class, 1 ),
			ScriptScreensDriver::globalScriptLogs,
			() -> show( "Глобальные скрипты поведения", "EVENT SCRIPTS", GlobalEventScriptTabPanel.class, 1 ),
			() -> show( "Публикация событий", "MQ", PublishEventPanel.class, -1 ),
			() -> show( "Динамический код", "DYNAMIC CODE", DynamicCodeLibraryPanel.class, -1 ) );
	}

	/**
	 * The scheduler's editor of a new task lists the kernel's tasks.
	 */
	static void taskEditor()
		throws Exception
	{
		// The scheduler panel is the one the TASKS step opened; get(0) throws if it is not there.
		SchedulerTaskPanel panel = onEdt( () -> find( BGClientBase.getFrame().getContentPane(), SchedulerTaskPanel.class ).get( 0 ) );
		SwingUtilities.invokeLater( () -> panel.performAction( "new" ) );
		// The new-task dialog is recognised by its title alone.
		JDialog editor = (JDialog)waitFor( "task editor", () -> window( w -> w instanceof JDialog && "Добавление нового задания".equals( ((JDialog)w).getTitle() ) ) );
		String tasks = onEdt( () -> {
			@SuppressWarnings("unchecked")
			BGUComboBox<KeyValue> classes = (BGUComboBox<KeyValue>)find( editor, BGUComboBox.class ).get( 1 );
			editor.dispose();
			// The combo's data is still read after dispose. The line is the alphabetically first
			// class name followed by the count, as in "Валидация балансов (12)"; an empty list
			// gives " (0)".
			return classes.getData().stream().map( KeyValue::getValue ).sorted().findFirst().orElse( "" ) + " (" + classes.getData().size() + ")";
		} );
		System.out.println( "TASK EDITOR: " + tasks );
	}

	/**
	 * The global scripts' toolbar refresh on their log tab reloads the log panel.
	 */
	static void globalScriptLogs()
		throws Exception
	{
		// All of this runs in one EDT call: tab 1 is selected, setData reloads, and the class of
		// the selected page is returned.
		String shown = onEdt( () -> {
			GlobalScriptsTabPanel panel = find( BGClientBase.getFrame().getContentPane(), GlobalScriptsTabPanel.class ).get( 0 );
			JTabbedPane tabs = find( panel, JTabbedPane.class ).get( 0 );
			tabs.setSelectedIndex( 1 );
			panel.setData();
			return tabs.getSelectedComponent().getClass().getSimpleName();
		} );
		// Run after the reload so that an error dialog it raised fails the step.
		checkDialogs();
		System.out.println( "GLOBAL SCRIPT LOGS: " + shown );
	}

	/**
	 * Opens the menu item and prints the column of the first table of its screen that has rows (the screen's class
	 * name for a column of -1).
	 */
	static void show( String menuTitle, String label, Class<? extends Container> screen, int column )
		throws Exception
	{
		click( menuTitle );
		// The poll returns null, and so keeps waiting, until the screen is present and, for a
		// column of 0 or more, one of its tables has rows; empty tables are skipped.
		String shown = waitFor( menuTitle, () -> {
			checkDialogs();
			List<? extends Container> screens = find( BGClientBase.getFrame().getContentPane(), screen );
			if( screens.isEmpty() )
				return null;
			if( column < 0 )
				return screen.getSimpleName();
			for( BGUTable table : find( screens.get( 0 ), BGUTable.class ) )
			{
				TableModel model = table.getModel();
				if( model.getRowCount() > 0 )
				{
					List<String> values = new ArrayList<>();
					for( int row = 0; row < model.getRowCount(); row++ )
						values.add( String.valueOf( model.getValueAt( row, column ) ) );
					return String.join( ",", values );
				}
			}
			return null;
		} );
		System.out.println( label + ": " + shown );
	}
}
