/*
 * Logs in and then runs only the steps named in main's arguments, each a no-argument static method
 * of this class called by reflection. A step opens a screen, waits until its table shows the
 * seeded rows, prints them, and makes one edit. Private fields and methods of the screens are
 * reached by reflection where they offer no public path. screen, rows, tab, field and edit are
 * shared by the steps, and dialogs are checked on each poll through checkDialogs.
 */
package ru.seltevo.bgbilling.client;

import static ru.seltevo.bgbilling.client.ClientDriver.checkDialogs;
import static ru.seltevo.bgbilling.client.ClientDriver.click;
import static ru.seltevo.bgbilling.client.ClientDriver.closeMessage;
import static ru.seltevo.bgbilling.client.ClientDriver.find;
import static ru.seltevo.bgbilling.client.ClientDriver.onEdt;
import static ru.seltevo.bgbilling.client.ClientDriver.waitFor;
import static ru.seltevo.bgbilling.client.ClientDriver.window;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import seltevo.billing.module.admin.EditorModuleAndServiceTabPanel;
import seltevo.billing.module.services.ServiceConfig;
import seltevo.billing.module.services.call.CallServiceConfigFreeLogins;
import seltevo.billing.module.services.call.CallServiceConfigNAS;
import seltevo.billing.module.services.load.ServiceConfigSources;
import seltevo.billing.module.services.load.SourceEditor;
import seltevo.billing.module.tariff.XMLTariffLoader;
import seltevo.billing.module.tariff.voice.ServiceConfigGeographicCode;
import seltevo.billing.module.tariff.voice.ServiceConfigZoneMap;

import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.kernel.base.phone.client.ServiceConfigRangeMap;
import ru.seltevo.bgbilling.kernel.tariff.client.TariffPanel;
import ru.seltevo.bgbilling.kernel.tariff.client.TariffPanelEditor;
import ru.seltevo.bgbilling.kernel.tariff.client.TariffPlanGroupEditor;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.DefaultTariffTreeNode;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.TariffTreeNode;
import ru.seltevo.bgbilling.kernel.tariff.option.client.TariffOptionServiceConfig;
import ru.seltevo.common.client.BGOptionPane;

/**
 * Drives the real client (as ClientDriver does) through the screens of tariffs and of the modules "call" and "load"
 * opened from its menu (the steps named in its arguments): prints what each shows and makes one edit in each.
 */
public class TariffScreensDriver
{
    public static void main( String[] args )
        throws Exception
    {
        // getDeclaredMethod finds only no-argument methods declared here, and invoke takes null
        // because they are static. An unknown name throws NoSuchMethodException, and a failing
        // step's exception arrives wrapped in InvocationTargetException.
        ClientDriver.drive( ClientDriver::loginAndMenu, () -> {
            for( String step : args )
                TariffScreensDriver.class.getDeclaredMethod( step ).invoke( null );
        } );
    }

    /** The rows of column of the first table under root that has rows, joined by commas; null while there are none. */
    static String rows( Container root, int column )
    {
        // Tables are tried in component order and the first one with rows wins; for example,
        // column 1 holding "A" and "B" gives "A,B".
        for( JTable table : find( root, JTable.class ) )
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
    }

    static <C extends Container> C screen( String menuTitle, Class<C> type )
        throws Exception
    {
        // Instances present before the click are excluded, so a screen opened again, as
        // refusedDelete does after plans, is the fresh tab and not the earlier one.
        List<C> before = onEdt( () -> find( BGClientBase.getFrame().getContentPane(), type ) );
        click( menuTitle );
        return waitFor( menuTitle, () -> {
            checkDialogs();
            return find( BGClientBase.getFrame().getContentPane(), type ).stream().filter( c -> !before.contains( c ) ).findFirst().orElse( null );
        } );
    }

    /** The plan list, the plan opened in its editor with the call module's tree, a node edited in place, the plan's title saved. */
    static void plans()
        throws Exception
    {
        TariffPanel panel = screen( "Тарифные планы", TariffPanel.class );
        // Waits until the plan table has rows and prints their titles from column 1.
        System.out.println( "PLANS: " + waitFor( "plans", () -> rows( panel, 1 ) ) );
        onEdt( () -> {
            BGUTable table = find( panel, BGUTable.class ).get( 0 );
            for( int row = 0; row < table.getRowCount(); row++ )
                if( "Экранный".equals( table.getModel().getValueAt( row, 1 ) ) )
                    table.setRowSelectionInterval( row, row );
            return null;
        } );
        // The edit action is queued, and the editor is taken from the panel in the next EDT call;
        // get(0) throws if the panel holds none.
        SwingUtilities.invokeLater( () -> panel.performAction( "edit" ) );
        TariffPanelEditor editor = onEdt( () -> find( panel, TariffPanelEditor.class ).get( 0 ) );
        // The tariff tree is the showing JTree with more than one row whose row 1 holds a
        // TariffTreeNode, which sets it apart from the editor's other trees.
        JTree tree = waitFor( "tariff tree", () -> {
            checkDialogs();
            List<JTree> trees = find( editor, JTree.class ).stream().filter( t -> t.isShowing() && t.getRowCount() > 1
                && ((DefaultMutableTreeNode)t.getPathForRow( 1 ).getLastPathComponent()).getUserObject() instanceof TariffTreeNode ).toList();
            return trees.isEmpty() ? null : trees.get( 0 );
        } );
        DefaultTariffTreeNode cost = onEdt( () -> {
            // getRowCount is re-read on each pass, so children shown by expanding a row are
            // expanded too. The call_cost node is selected, and if several match, the last one
            // stays selected.
            for( int row = 0; row < tree.getRowCount(); row++ )
                tree.expandRow( row );
            List<String> nodes = new ArrayList<>();
            DefaultTariffTreeNode found = null;
            for( int row = 0; row < tree.getRowCount(); row++ )
            {
                Object node = ((DefaultMutableTreeNode)tree.getPathForRow( row ).getLastPathComponent()).getUserObject();
                nodes.add( node.getClass().getSimpleName() );
                if( node instanceof DefaultTariffTreeNode && "call_cost".equals( ((DefaultTariffTreeNode)node).getType() ) )
                {
                    found = (DefaultTariffTreeNode)node;
                    tree.setSelectionRow( row );
                }
            }
            System.out.println( "TREE: " + String.join( ",", nodes ) );
            return found;
        } );
        JMenuItem folder = onEdt( () -> {
            // Row 1's node serves as the branch root. Its right-click menu's Добавить submenu
            // lists the node types that can be added, and the Папка item among them is returned.
            DefaultTariffTreeNode root = (DefaultTariffTreeNode)((DefaultMutableTreeNode)tree.getPathForRow( 1 ).getLastPathComponent()).getUserObject();
            JMenu add = (JMenu)List.of( root.getRightClickMenu().getComponents() ).stream().filter( c -> c instanceof JMenu && "Добавить".equals( ((JMenu)c).getText() ) )
                .findFirst().get();
            List<String> types = new ArrayList<>();
            JMenuItem result = null;
            for( java.awt.Component item : add.getMenuComponents() )
            {
                types.add( ((JMenuItem)item).getText() );
                if( "Папка".equals( ((JMenuItem)item).getText() ) )
                    result = (JMenuItem)item;
            }
            System.out.println( "ADD: " + String.join( ",", types ) );
            return result;
        } );
        SwingUtilities.invokeLater( folder::doClick );
        // The folder counts as added once the tree has more than three rows.
        waitFor( "folder added", () -> {
            checkDialogs();
            return tree.getRowCount() > 3;
        } );
        // a malformed file loaded over the root's branch is refused and leaves its nodes
        java.io.File bad = java.io.File.createTempFile( "branch", ".xml" );
        java.nio.file.Files.writeString( bad.toPath(), "<nodes>" );
        System.out.println( "BAD LOAD: " + onEdt( () -> {
            // The loader is built and run on the EDT against row 1's node, and whatever doAction
            // returns for the refused file is printed.
            XMLTariffLoader loader = new XMLTariffLoader();
            loader.init( (DefaultTariffTreeNode)((DefaultMutableTreeNode)tree.getPathForRow( 1 ).getLastPathComponent()).getUserObject() );
            return loader.doAction( XMLTariffLoader.LOAD_ACTION, bad );
        } ) );
        // editAction is private, so it is reached by reflection and run in a queued task; checked
        // exceptions are wrapped because the Runnable cannot throw them.
        Method edit = DefaultTariffTreeNode.class.getDeclaredMethod( "editAction" );
        edit.setAccessible( true );
        SwingUtilities.invokeLater( () -> {
            try
            {
                edit.invoke( cost );
            }
            catch( ReflectiveOperationException e )
            {
                throw new IllegalStateException( e );
            }
        } );
        JTextField value = waitFor( "node editor", () -> {
            checkDialogs();
            // In-place editing is detected by the tree's editing flag together with a showing text
            // field inside the tree.
            return tree.isEditing() ? find( tree, JTextField.class ).stream().filter( JTextField::isShowing ).findFirst().orElse( null ) : null;
        } );
        onEdt( () -> {
            System.out.println( "NODE EDITOR: " + cost.getClass().getSimpleName() + " " + value.getText() );
            value.setText( "2.5" );
            JButton save = find( tree, JButton.class ).stream().filter( b -> "Сохранить".equals( b.getToolTipText() ) ).findFirst().get();
            // Queued from inside the EDT task, so the click runs after this task has returned.
            SwingUtilities.invokeLater( save::doClick );
            return null;
        } );
        // The node counts as saved once the tree has left editing.
        waitFor( "node saved", () -> {
            checkDialogs();
            return !tree.isEditing();
        } );
        onEdt( () -> {
            // The plan title field is found by its tooltip.
            find( editor, JTextField.class ).stream().filter( f -> "Название тарифного плана".equals( f.getToolTipText() ) ).findFirst().get().setText( "Экранный 2" );
            return null;
        } );
        SwingUtilities.invokeLater( () -> editor.performAction( "ok" ) );
        // The condition is true at once, so this wait comes down to a checkDialogs pass after the
        // ok action is queued.
        waitFor( "plan saved", () -> {
            checkDialogs();
            return true;
        } );
        System.out.println( "PLAN SAVED" );
    }

    /** A plan that a contract uses, deleted from the plan list and confirmed; prints the server's refusal. */
    static void refusedDelete()
        throws Exception
    {
        TariffPanel panel = screen( "Тарифные планы", TariffPanel.class );
        // Waits for the Занятый plan the test seeds as used by a contract.
        waitFor( "plans", () -> {
            String rows = rows( panel, 1 );
            return rows != null && rows.contains( "Занятый" ) ? rows : null;
        } );
        onEdt( () -> {
            BGUTable table = find( panel, BGUTable.class ).get( 0 );
            for( int row = 0; row < table.getRowCount(); row++ )
                if( "Занятый".equals( table.getModel().getValueAt( row, 1 ) ) )
                    table.setRowSelectionInterval( row, row );
            return null;
        } );
        SwingUtilities.invokeLater( () -> panel.performAction( "delete" ) );
        // The confirmation question is closed first. Whatever closeMessage returns for the error
        // dialog the refusal raises is printed next.
        closeMessage( JOptionPane.QUESTION_MESSAGE );
        System.out.println( "DELETE REFUSED: " + closeMessage( JOptionPane.ERROR_MESSAGE ) );
        // the rest of the delete action runs before these
        onEdt( () -> null );
        onEdt( () -> null );
    }

    /** The tariff groups; a group renamed. */
    static void groups()
        throws Exception
    {
        TariffPlanGroupEditor editor = screen( "Группы тарифов", TariffPlanGroupEditor.class );
        System.out.println( "GROUPS: " + waitFor( "groups", () -> {
            checkDialogs();
            String rows = rows( editor, 0 );
            return rows != null && rows.contains( "Экранная группа" ) ? rows : null;
        } ) );
        onEdt( () -> {
            // The first table with rows is the group list; matching is done by view values in
            // column 0.
            JTable table = find( editor, JTable.class ).stream().filter( t -> t.getRowCount() > 0 ).findFirst().get();
            for( int i = 0; i < table.getRowCount(); i++ )
                if( "Экранная группа".equals( table.getValueAt( i, 0 ) ) )
                    table.setRowSelectionInterval( i, i );
            return null;
        } );
        SwingUtilities.invokeLater( editor::editItem );
        // exitGroupEditor is private; edit calls it with true, in a queued task, as the save.
        Method save = TariffPlanGroupEditor.class.getDeclaredMethod( "exitGroupEditor", boolean.class );
        save.setAccessible( true );
        // edit waits until the group title field shows the old title, which means the editor has
        // loaded the group.
        edit( field( editor, "tariffGroupTitle" ), "Экранная группа", "Группа правка", () -> {
            try
            {
                save.invoke( editor, true );
            }
            catch( ReflectiveOperationException e )
            {
                throw new IllegalStateException( e );
            }
        } );
    }

    /** The options the server defines; the first one renamed and saved. */
    static void options()
        throws Exception
    {
        TariffOptionServiceConfig config = screen( "Тарифные опции", TariffOptionServiceConfig.class );
        System.out.println( "OPTIONS: " + waitFor( "options", () -> rows( config, 1 ) ) );
        // The option's title field is private and is read once; the same field object is polled
        // below.
        JTextField title = field( config, "title" );
        onEdt( () -> {
            JTable table = find( config, JTable.class ).get( 0 );
            for( int row = 0; row < table.getRowCount(); row++ )
                if( "Экранная опция".equals( table.getValueAt( row, 1 ) ) )
                    table.setRowSelectionInterval( row, row );
            return null;
        } );
        // Selecting the row loads the option into the form, so the title is only overwritten after
        // it shows the old value.
        waitFor( "option shown", () -> "Экранная опция".equals( title.getText() ) );
        JButton save = onEdt( () -> {
            title.setText( "Опция правка" );
            return find( config, JButton.class ).stream().filter( b -> "Сохранить опцию".equals( b.getText() ) ).findFirst().get();
        } );
        SwingUtilities.invokeLater( save::doClick );
        // Saved once the list has reloaded with the new title.
        System.out.println( "OPTION SAVED: " + waitFor( "option saved", () -> {
            checkDialogs();
            String rows = rows( config, 1 );
            return rows != null && rows.contains( "Опция правка" ) ? rows : null;
        } ) );
    }

    /** A private field of a screen: the text fields that the screens keep to themselves. */
    static <T> T field( Object screen, String name )
        throws Exception
    {
        // getDeclaredField looks only in the screen's own class, not its superclasses. The cast is
        // unchecked, so a wrong T fails at the caller's assignment.
        java.lang.reflect.Field field = screen.getClass().getDeclaredField( name );
        field.setAccessible( true );
        @SuppressWarnings("unchecked")
        T value = (T)field.get( screen );
        return value;
    }

    /** Selects the tab of the module's config and waits for its panel's table to show the row with title in column 1 (any rows for null). */
    static <C extends Container> C tab( ServiceConfig config, String title, Class<C> type, String row )
        throws Exception
    {
        JTabbedPane tabs = onEdt( () -> find( config, JTabbedPane.class ).get( 0 ) );
        // The tab is selected by title in a queued task, and the panel of the given type is then
        // waited for inside the module's config.
        SwingUtilities.invokeLater( () -> tabs.setSelectedIndex( tabs.indexOfTab( title ) ) );
        C panel = waitFor( title, () -> {
            checkDialogs();
            List<C> panels = find( config, type );
            return panels.isEmpty() ? null : panels.get( 0 );
        } );
        String shown = waitFor( title + " rows", () -> {
            checkDialogs();
            String rows = rows( panel, 1 );
            // With a null row, the first poll passes even before any rows arrive, and the line
            // then prints "null".
            return row == null || (rows != null && rows.contains( row )) ? String.valueOf( rows ) : null;
        } );
        System.out.println( "TAB " + title + ": " + shown );
        if( row != null )
            onEdt( () -> {
                JTable table = find( panel, JTable.class ).stream().filter( t -> t.getRowCount() > 0 ).findFirst().get();
                for( int i = 0; i < table.getRowCount(); i++ )
                    if( row.equals( table.getValueAt( i, 1 ) ) )
                        table.setRowSelectionInterval( i, i );
                return null;
            } );
        return panel;
    }

    /** Waits until the text component of the editor shows text, then types value into it and runs save. */
    static void edit( JTextComponent field, String text, String value, Runnable save )
        throws Exception
    {
        // Waiting for the old text to show means the editor has loaded the item before it is
        // overwritten.
        waitFor( "editor with " + text, () -> {
            checkDialogs();
            return field.isShowing() && text.equals( field.getText() );
        } );
        onEdt( () -> {
            field.setText( value );
            return null;
        } );
        // save runs in a queued task; the edit is done once the field no longer shows.
        SwingUtilities.invokeLater( save );
        waitFor( "saved " + value, () -> {
            checkDialogs();
            return !field.isShowing();
        } );
    }

    /** The config tabs of the module "call" with what the server sent; a NAS and a zone map edited. */
    static void callModule()
        throws Exception
    {
        ServiceConfig call = screen( "Dial-Up", ServiceConfig.class );
        CallServiceConfigNAS nas = tab( call, "NAS", CallServiceConfigNAS.class, "nas-экран" );
        SwingUtilities.invokeLater( nas::editItem );
        // The save calls the panel's control handler directly with an "ok" event.
        edit( field( nas, "title" ), "nas-экран", "nas-правка", () -> nas.bGControlPanel_02_actionPerformed( new ActionEvent( nas, 0, "ok" ) ) );
        CallServiceConfigFreeLogins free = tab( call, "Свободные логины", CallServiceConfigFreeLogins.class, null );
        // The login range 100 to 105 is typed into private fields, and the private send button is
        // clicked.
        onEdt( () -> {
            ((JTextField)field( free, "fromLogin" )).setText( "100" );
            ((JTextField)field( free, "toLogin" )).setText( "105" );
            return null;
        } );
        SwingUtilities.invokeLater( ((JButton)field( free, "sendButton" ))::doClick );
        JLabel count = field( free, "freeLoginsCount" );
        // The count label is empty until the server answers, so a non-empty text marks the reply.
        System.out.println( "FREE LOGINS: " + waitFor( "free logins", () -> {
            checkDialogs();
            return count.getText().isEmpty() ? null : count.getText();
        } ) );
        ServiceConfigGeographicCode codes = tab( call, "Географические коды", ServiceConfigGeographicCode.class, null );
        // The private destinations set is read on every poll until it holds codes.
        java.util.Set<String> destinations = field( codes, "destinations" );
        System.out.println( "CODES: " + waitFor( "codes", () -> destinations.isEmpty() ? null : String.join( ",", destinations ) ) );
        ServiceConfigZoneMap zones = tab( call, "Карты зон", ServiceConfigZoneMap.class, "Экранная карта" );
        SwingUtilities.invokeLater( zones::editItem );
        // stopEdit(true) closes the zone map editor and stores the edit.
        edit( field( zones, "title" ), "Экранная карта", "Карта правка", () -> zones.stopEdit( true ) );
        // The range maps tab is only checked for its seeded row; nothing is edited there.
        tab( call, "Карты диапазонов", ServiceConfigRangeMap.class, "Экранные диапазоны" );
        System.out.println( "CALL EDITED" );
    }

    /** The sources of the module "load"; a source edited. */
    static void loadModule()
        throws Exception
    {

        ServiceConfig load = screen( "Загрузка данных", ServiceConfig.class );
        ServiceConfigSources sources = tab( load, "Источники", ServiceConfigSources.class, "Экранный источник" );
        SwingUtilities.invokeLater( sources::editItem );
        // The source editor is taken from the sources panel after the queued editItem.
        SourceEditor editor = onEdt( () -> find( sources, SourceEditor.class ).get( 0 ) );
        // The OK button is looked up inside the save task, which edit runs on the EDT.
        edit( field( editor, "title" ), "Экранный источник", "Источник правка",
            () -> find( editor, JButton.class ).stream().filter( b -> "OK".equals( b.getText() ) ).findFirst().get().doClick() );
        System.out.println( "LOAD EDITED" );
    }

    /** The server's modules and the services of the module "call"; a service added in the service editor. */
    static void modules()
        throws Exception
    {
        EditorModuleAndServiceTabPanel editor = screen( "Редактор модулей и услуг", EditorModuleAndServiceTabPanel.class );
        // The first two tables of the editor are the module list and the service list.
        JTable modules = onEdt( () -> find( editor, JTable.class ).get( 0 ) );
        JTable services = onEdt( () -> find( editor, JTable.class ).get( 1 ) );
        System.out.println( "MODULES: " + waitFor( "modules", () -> {
            checkDialogs();
            // The search is limited to the module table's parent, so rows read from another table
            // are not printed.
            return rows( modules.getParent(), 1 );
        } ) );
        // Selecting the Dial-Up row makes the service table load that module's services.
        onEdt( () -> {
            for( int i = 0; i < modules.getRowCount(); i++ )
                if( "Dial-Up".equals( modules.getValueAt( i, 1 ) ) )
                    modules.setRowSelectionInterval( i, i );
            return null;
        } );
        System.out.println( "SERVICES: " + waitFor( "services", () -> {
            checkDialogs();
            return rows( services.getParent(), 1 );
        } ) );
        // Windows open before the click are excluded, so the service editor is the new dialog.
        List<Window> before = onEdt( () -> List.of( Window.getWindows() ) );
        SwingUtilities.invokeLater( () -> find( editor, JButton.class ).stream().filter( b -> "Добавление услуги".equals( b.getToolTipText() ) ).findFirst().get().doClick() );
        JDialog dialog = (JDialog)waitFor( "service editor", () -> window( w -> w instanceof JDialog && !before.contains( w ) && !find( (JDialog)w, BGOptionPane.class ).isEmpty() ) );
        JButton ok = onEdt( () -> {
            // The service title field is the one with 40 columns.
            find( dialog, JTextField.class ).stream().filter( f -> f.getColumns() == 40 ).findFirst().get().setText( "Экранная услуга" );
            return (JButton)find( dialog, BGOptionPane.class ).get( 0 ).getOptions()[0];
        } );
        SwingUtilities.invokeLater( ok::doClick );
        System.out.println( "SERVICE ADDED: " + waitFor( "service added", () -> {
            checkDialogs();
            String rows = rows( services.getParent(), 1 );
            // Added once the editor has closed and the service list shows the new title.
            return !dialog.isShowing() && rows != null && rows.contains( "Экранная услуга" ) ? rows : null;
        } ) );
        // Prints the title of the service left selected after the add, or null when none is
        // selected.
        System.out.println( "SELECTED: " + onEdt( () -> services.getSelectedRow() < 0 ? null : services.getValueAt( services.getSelectedRow(), 1 ) ) );
    }
}
