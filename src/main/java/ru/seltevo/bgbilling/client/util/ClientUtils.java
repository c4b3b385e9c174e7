/*
 * Shared Swing helpers for the client: dialogs, a wait window, icons, server-reply checks, list
 * and combo box building, tree expansion state and a few file and browser actions. Dialogs go
 * through getParent, so they attach to the main frame only while it is showing. Lists and combo
 * boxes are filled from the child elements of an XML node, using their id and title attributes.
 * getItemId reads the id back in one way for ComboBoxItem, KeyValue, IdTitle and any other item,
 * and the selection, removal and tooltip helpers all rely on it. Icons are cached in a static map,
 * and module XML documents are cached in ClientSetup.
 */
package ru.seltevo.bgbilling.client.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import seltevo.billing.module.common.BGControlPanelListSelect;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.table.BGTable;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.common.table.tree.JTreeTable;
import ru.seltevo.bgbilling.client.runner.BGClientRunnerUtil;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.model.IdTitle;

/**
 * Общие функции клиента: диалоги, иконки, разбор ответов сервера, списки и выпадающие списки из XML.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ClientUtils
{
	// Cache keyed by the name exactly as requested. It also stores null for names that have no
	// image, so a missing icon is searched for only once. Every access synchronizes on the map
	// itself.
	private static final Map<String, ImageIcon> icons = new HashMap<>();

	private static Component getParent()
	{
		// Falls back to the JOptionPane root frame while the main frame is absent or hidden, so
		// dialogs can still be shown before the main window appears.
		return BGClientBase.getFrame() != null && BGClientBase.getFrame().isShowing() ? BGClientBase.getFrame() : JOptionPane.getRootFrame();
	}

	public static void showErrorMessageDialog( String message )
	{
		JOptionPane.showMessageDialog( getParent(), message, "Ошибка", JOptionPane.ERROR_MESSAGE );
	}

	public static void showErrorMessageDialog( Throwable e )
	{
		e.printStackTrace();
		String message = e.getLocalizedMessage();
		// A blank localized message falls back to the class name; for example, a
		// NullPointerException without a message shows "java.lang.NullPointerException".
		showErrorMessageDialog( Utils.isBlankString( message ) ? e.getClass().getName() : message );
	}

	public static void showMessageDialog( Object message )
	{
		showMessageDialog( message, "Сообщение" );
	}

	public static void showMessageDialog( Object message, String title )
	{
		JOptionPane.showMessageDialog( getParent(), message, title, JOptionPane.INFORMATION_MESSAGE );
	}

	public static boolean confirm( String message, String title )
	{
		// A null title gets the default confirmation title. Closing the dialog returns
		// CLOSED_OPTION, which is not YES_OPTION, so it counts as false.
		return JOptionPane.showConfirmDialog( getParent(), message, title != null ? title : "Подтверждение",
			JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE ) == JOptionPane.YES_OPTION;
	}

	public static boolean confirmDelete( Object item )
	{
		return confirm( "Удалить \"" + item + "\"?", "Удаление" );
	}

	/**
	 * Модальный диалог с панелью; messageType - тип сообщения JOptionPane (-1 - без значка).
	 */
	public static void showDialog( JPanel panel, String title, int messageType )
	{
		JOptionPane.showMessageDialog( getParent(), panel, title, messageType );
	}

	/**
	 * Окно "подождите" без рамки; закрывает вызывающий (dispose).
	 */
	public static Window showWaitWindow( String message )
	{
		JWindow window = new JWindow( BGClientBase.getFrame() );
		JLabel label = new JLabel( message );
		label.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder( 10, 20, 10, 20 ) ) );
		window.getContentPane().add( label, BorderLayout.CENTER );
		// pack must run before setLocationRelativeTo, because centering uses the window's final
		// size.
		window.pack();
		window.setLocationRelativeTo( window.getOwner() );
		window.setVisible( true );
		return window;
	}

	/**
	 * Проверка ответа сервера: status="error" - диалог с ошибкой и false,
	 * status="message" - диалог с сообщением.
	 */
	public static boolean checkStatus( Document doc )
	{
		// A null document counts as failure without showing any dialog.
		if( doc == null )
			return false;
		String status = doc.getDocumentElement().getAttribute( "status" );
		if( "error".equals( status ) )
		{
			showErrorMessageDialog( Utils.getMessage( doc ) );
			return false;
		}
		// A "message" status still returns true. DOM getAttribute gives "" for a missing
		// attribute, so a reply without a status passes silently.
		if( "message".equals( status ) )
			showMessageDialog( Utils.getMessage( doc ) );
		return true;
	}

	/**
	 * Иконка из /img/ по имени, с расширением или без (.png, затем .gif); null, если нет такой.
	 */
	public static ImageIcon getIcon( String name )
	{
		if( Utils.isBlankString( name ) )
			return null;
		synchronized( icons )
		{
			// containsKey is used rather than a null check on get, so names cached as missing are
			// not searched for again.
			if( icons.containsKey( name ) )
				return icons.get( name );
			// A leading slash means an absolute classpath path; any other name is looked for under
			// /img/.
			String path = name.startsWith( "/" ) ? name : "/img/" + name;
			// Only names containing a dot are tried as given. For example, "add" tries
			// /img/add.png and then /img/add.gif, while "add.png" tries /img/add.png first.
			URL url = name.contains( "." ) ? ClientUtils.class.getResource( path ) : null;
			if( url == null )
				url = ClientUtils.class.getResource( path + ".png" );
			if( url == null )
				url = ClientUtils.class.getResource( path + ".gif" );
			ImageIcon icon = url != null ? new ImageIcon( url ) : null;
			icons.put( name, icon );
			return icon;
		}
	}

	public static String getRowId( BGTable table )
	{
		return getRowId( table, "Выберите строку", null );
	}

	/**
	 * Значение колонки column (по умолчанию "id") выбранной строки; без выбора - сообщение message (если задано) и null.
	 */
	public static String getRowId( BGTable table, String message, String column )
	{
		// Index of the selected row as the table reports it, or negative when nothing is selected.
		int row = table.getSelectedRow();
		if( row < 0 )
		{
			if( message != null )
				showErrorMessageDialog( message );
			return null;
		}
		return table.getRowId( row, column != null ? column : "id" );
	}

	/**
	 * Дочерние элементы узла как пункты списка (атрибуты id и title).
	 */
	private static List<Element> items( Node node )
	{
		// A null node gives an empty list, so every builder produces an empty model rather than
		// failing.
		List<Element> result = new ArrayList<>();
		if( node != null )
		{
			for( Element el : XMLUtils.elements( node.getChildNodes() ) )
				result.add( el );
		}
		return result;
	}

	public static <E> DefaultComboBoxModel<E> buildComboBox( Node node, String selectedId )
	{
		// A raw model is used because the elements are always ComboBoxItem, whatever E is.
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		for( Element el : items( node ) )
		{
			ComboBoxItem item = new ComboBoxItem( el.getAttribute( "id" ), el.getAttribute( "title" ) );
			model.addElement( item );
			// A null selectedId never matches. When ids repeat, the last match stays selected. If
			// nothing matches, DefaultComboBoxModel keeps the first item added as the selection.
			if( el.getAttribute( "id" ).equals( selectedId ) )
				model.setSelectedItem( item );
		}
		return model;
	}

	public static void buildComboBox( JComboBox comboBox, Node node, String selectedId )
	{
		comboBox.setModel( buildComboBox( node, selectedId ) );
	}

	/**
	 * Как buildComboBox, но первым пунктом идет пункт "по умолчанию" с id 0.
	 */
	public static <E> DefaultComboBoxModel<E> buildComboBoxWithDefault( Node node, String selectedId, String defaultTitle )
	{
		DefaultComboBoxModel model = buildComboBox( node, selectedId );
		model.insertElementAt( new ComboBoxItem( "0", defaultTitle ), 0 );
		// Inserting at index 0 does not change the selection. So for a selectedId such as "7" that
		// is absent from the node, the first XML item stays selected, not the default item. The
		// default item is selected only for an empty node, a null id or "0".
		if( model.getSelectedItem() == null || selectedId == null || "0".equals( selectedId ) )
			model.setSelectedItem( model.getElementAt( 0 ) );
		return model;
	}

	private static String getItemId( Object item )
	{
		if( item instanceof ComboBoxItem )
			return ((ComboBoxItem)item).getObject() != null ? String.valueOf( ((ComboBoxItem)item).getObject() ) : null;
		if( item instanceof KeyValue )
			return String.valueOf( ((KeyValue)item).getKey() );
		if( item instanceof IdTitle )
			return String.valueOf( ((IdTitle)item).getId() );
		// Items of any other type use toString, so plain String items act as their own id.
		return item != null ? item.toString() : null;
	}

	public static String getIdFromComboBox( JComboBox comboBox )
	{
		return getItemId( comboBox.getSelectedItem() );
	}

	public static void setComboBoxSelection( JComboBox comboBox, String id )
	{
		ComboBoxModel model = comboBox.getModel();
		for( int i = 0; i < model.getSize(); i++ )
		{
			// The first item with an equal id is selected. A null or unknown id leaves the current
			// selection unchanged.
			if( id != null && id.equals( getItemId( model.getElementAt( i ) ) ) )
			{
				comboBox.setSelectedIndex( i );
				return;
			}
		}
	}

	public static void setComboBoxSelection( JComboBox comboBox, int id )
	{
		setComboBoxSelection( comboBox, String.valueOf( id ) );
	}

	public static void removeFromComboBox( JComboBox comboBox, String id )
	{
		ComboBoxModel model = comboBox.getModel();
		for( int i = 0; i < model.getSize(); i++ )
		{
			if( id != null && id.equals( getItemId( model.getElementAt( i ) ) ) )
			{
				// Only the first item with a matching id is removed.
				comboBox.removeItemAt( i );
				return;
			}
		}
	}

	public static String getIdFromList( JList list )
	{
		return getItemId( list.getSelectedValue() );
	}

	/**
	 * Список из элементов узла; selected - id через запятую отмеченных пунктов.
	 */
	public static void buildList( JList list, DefaultListModel model, Node node, String selected )
	{
		// The given model is cleared and reused, so callers that hold it, such as
		// BGControlPanelListSelect, see the new contents.
		model.clear();
		List<String> selectedIds = Utils.toList( selected != null ? selected : "", "," );
		for( Element el : items( node ) )
		{
			BGUListItem item = new BGUListItem( el.getAttribute( "id" ), el.getAttribute( "title" ) );
			// Ids are compared as exact strings against the parts of selected.
			item.setSelected( selectedIds.contains( el.getAttribute( "id" ) ) );
			model.addElement( item );
		}
		list.setModel( model );
	}

	public static void buildList( JList list, DefaultListModel model, Node node )
	{
		buildList( list, model, node, null );
	}

	public static void buildList( JList list, Node node, String selected )
	{
		buildList( list, new DefaultListModel(), node, selected );
	}

	public static void buildList( JList list, Node node )
	{
		buildList( list, new DefaultListModel(), node, null );
	}

	public static void buildList( BGControlPanelListSelect listSelect, Node node )
	{
		buildList( listSelect.getList(), listSelect.getListModel(), node, null );
	}

	public static void buildList( JList list, DefaultListModel model, List<? extends IdTitle> items )
	{
		model.clear();
		if( items != null )
		{
			for( IdTitle item : items )
				model.addElement( item instanceof BGUListItem ? item : new BGUListItem( item ) );
		}
		list.setModel( model );
	}

	public static void buildList( JList list, List<? extends IdTitle> items )
	{
		buildList( list, new DefaultListModel(), items );
	}

	/**
	 * Текст из строк row/@text (обратное XMLUtils.stringToLines).
	 */
	public static String linesToString( Element element )
	{
		StringBuilder result = new StringBuilder();
		if( element != null )
		{
			// getElementsByTagName finds row elements at any depth, not only direct children. Rows
			// are joined with "\n" and no trailing newline, so rows "a" and "b" give "a\nb".
			for( Element row : XMLUtils.elements( element.getElementsByTagName( "row" ) ) )
			{
				if( result.length() > 0 )
					result.append( '\n' );
				result.append( row.getAttribute( "text" ) );
			}
		}
		return result.toString();
	}

	public static String getValueFromResourceBundle( String rbName, String key )
	{
		return getValueFromResourceBundle( rbName, key, null );
	}

	public static String getValueFromResourceBundle( String rbName, String key, String def )
	{
		try
		{
			// A missing bundle or key returns def. NullPointerException is caught for a null
			// bundle name or key.
			return ResourceBundle.getBundle( rbName ).getString( key );
		}
		catch( MissingResourceException | NullPointerException e )
		{
			return def;
		}
	}

	public static String getRBName( Class<?> clazz )
	{
		// For example, a class in package a.b gives "a.b.setup".
		return clazz.getPackage().getName() + ".setup";
	}

	public static String getRBName( Object object )
	{
		return getRBName( object.getClass() );
	}

	/**
	 * XML-описание модуля: ресурс &lt;имя ресурса через /&gt;.xml, хранится в ClientSetup.
	 */
	public static Document getModuleDoc( String rbName )
	{
		if( rbName == null )
			return null;
		// Without a ClientSetup instance nothing is cached, and the resource is parsed again on
		// every call.
		ClientSetup setup = ClientSetup.getInstance();
		Object doc = setup != null ? setup.getObject( rbName ) : null;
		if( doc == null )
		{
			// For example, rbName "a.b.setup" reads the resource /a/b/setup.xml. A missing
			// resource or a parse error leaves doc null, and errors are only printed.
			try( InputStream is = ClientUtils.class.getResourceAsStream( "/" + rbName.replace( '.', '/' ) + ".xml" ) )
			{
				if( is != null )
				{
					doc = XMLUtils.parseDocument( is.readAllBytes() );
					if( setup != null && doc != null )
						setup.putObject( rbName, doc );
				}
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		// Anything stored in ClientSetup under this key must be a Document, or this cast fails.
		return (Document)doc;
	}

	public static Document getModuleDoc( Class<?> clazz )
	{
		return getModuleDoc( getRBName( clazz ) );
	}

	/**
	 * Ключ настройки пользователя для компонента: имя компонента (или класса) и суффикс.
	 */
	public static String getComponentKey( Component component, String suffix )
	{
		// For example, an unnamed JTable with suffix "columns" gives "javax.swing.JTable.columns".
		String name = component.getName() != null ? component.getName() : component.getClass().getName();
		return suffix != null ? name + "." + suffix : name;
	}

	/**
	 * Двойной щелчок или Enter на компоненте передается слушателю.
	 */
	public static void addOpenAction( JComponent component, AWTEventListener listener )
	{
		component.addMouseListener( new MouseAdapter()
		{
			@Override
			public void mouseClicked( MouseEvent e )
			{
				// Only a left double-click triggers the listener. The listener receives either a
				// MouseEvent or a KeyEvent, so it must accept both.
				if( e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1 )
					listener.eventDispatched( e );
			}
		} );
		component.addKeyListener( new KeyAdapter()
		{
			@Override
			public void keyPressed( KeyEvent e )
			{
				if( e.getKeyCode() == KeyEvent.VK_ENTER )
				{
					// Consuming the event stops the component's own Enter key binding from running
					// afterwards; on a JTable, that binding would move the selection to the next
					// row.
					e.consume();
					listener.eventDispatched( e );
				}
			}
		} );
	}

	public static void addEnterDoClickDelegate( JTextField field, JButton button )
	{
		// A JTextField fires its action listeners on Enter.
		field.addActionListener( e -> button.doClick() );
	}

	/**
	 * Подсказка с кодом (id) выбранного пункта списка.
	 */
	public static void addShowCodeListener( JList list )
	{
		list.addListSelectionListener( e -> {
			String id = getIdFromList( list );
			// The tooltip is cleared when nothing is selected.
			list.setToolTipText( id != null ? "Код: " + id : null );
		} );
	}

	public static void addShowCodeListener( JTreeTable treeTable, Object model )
	{
		treeTable.getSelectionModel().addListSelectionListener( e -> {
			// The node is taken from the tree's selection path, not from the event. A node of any
			// other type clears the tooltip.
			TreePath path = treeTable.getTree().getSelectionPath();
			Object node = path != null ? path.getLastPathComponent() : null;
			treeTable.setToolTipText( node instanceof ru.seltevo.bgbilling.client.common.table.tree.TreeNode
				? "Код: " + ((ru.seltevo.bgbilling.client.common.table.tree.TreeNode<?>)node).id : null );
		} );
	}

	/**
	 * Строки компонентов (подпись, поле...) в панель с GridBagLayout начиная со строки gridy;
	 * fill - растягивать последний компонент строки по ширине. Возвращает следующую строку.
	 */
	public static int addComponentToPanel( JPanel panel, int gridy, Component[][] rows, boolean fill )
	{
		for( Component[] row : rows )
		{
			for( int x = 0; x < row.length; x++ )
			{
				boolean last = x == row.length - 1;
				// For example, rows {{label, field}} at gridy 3 with fill true place the label at
				// (0,3) anchored EAST. The field goes at (1,3) with weightx 1, HORIZONTAL fill and
				// a left inset of 5, and the method returns 4. A row with a single component is
				// anchored WEST.
				panel.add( row[x], new GridBagConstraints( x, gridy, 1, 1, last && fill ? 1.0 : 0.0, 0.0,
					x == 0 && row.length > 1 ? GridBagConstraints.EAST : GridBagConstraints.WEST,
					last && fill ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE, new Insets( 0, x == 0 ? 0 : 5, 5, 0 ), 0, 0 ) );
			}
			gridy++;
		}
		return gridy;
	}

	/**
	 * Пути раскрытых узлов дерева: названия узлов от корня (без корня) через separator.
	 */
	public static List<String> getExpandedTreeNodeList( JTree tree, String separator )
	{
		List<String> result = new ArrayList<>();
		// getExpandedDescendants returns null when the root is not expanded. The root's own path
		// produces an empty key, which is skipped. Node titles must not contain the separator, or
		// restoring them splits the titles wrongly. For example, root > Tariffs > Base with "/"
		// gives "Tariffs/Base".
		Enumeration<TreePath> paths = tree.getExpandedDescendants( new TreePath( tree.getModel().getRoot() ) );
		while( paths != null && paths.hasMoreElements() )
		{
			Object[] nodes = paths.nextElement().getPath();
			StringBuilder key = new StringBuilder();
			for( int i = 1; i < nodes.length; i++ )
			{
				if( i > 1 )
					key.append( separator );
				// Node text comes from toString, which matches the String.valueOf comparison used
				// when restoring.
				key.append( nodes[i] );
			}
			if( key.length() > 0 )
				result.add( key.toString() );
		}
		return result;
	}

	/**
	 * Раскрывает узлы по путям из getExpandedTreeNodeList; separatorRegex - разделитель как регулярное выражение.
	 */
	public static void setExpandedTreeNodeList( JTree tree, List<String> list, String separatorRegex )
	{
		Object root = tree.getModel().getRoot();
		for( String key : list )
		{
			TreePath path = new TreePath( root );
			Object node = root;
			// The separator is a regular expression, so "/" works as is but "." must be passed as
			// "\\.". The walk stops at the first name with no matching child, so only the prefix
			// that was found gets expanded.
			for( String name : key.split( separatorRegex ) )
			{
				Object found = null;
				for( int i = 0; i < tree.getModel().getChildCount( node ) && found == null; i++ )
				{
					Object child = tree.getModel().getChild( node, i );
					// When several siblings share a title, the first one is taken.
					if( name.equals( String.valueOf( child ) ) )
						found = child;
				}
				if( found == null )
					break;
				node = found;
				path = path.pathByAddingChild( found );
				// Each level is expanded as soon as it is found, so the ancestors of deeper nodes
				// are opened in order.
				tree.expandPath( path );
			}
		}
	}

	/**
	 * Раскрывает узел и всех его потомков.
	 */
	public static void expandTree( JTree tree, DefaultMutableTreeNode node )
	{
		expandTree( tree, new TreePath( node.getPath() ) );
	}

	// Works depth first, expanding children before their parent; JTree ignores expandPath on a
	// leaf. The recursion depth equals the tree depth.
	private static void expandTree( JTree tree, TreePath path )
	{
		TreeNode node = (TreeNode)path.getLastPathComponent();
		for( int i = 0; i < node.getChildCount(); i++ )
			expandTree( tree, path.pathByAddingChild( node.getChildAt( i ) ) );
		tree.expandPath( path );
	}

	public static void openContract( int contractId )
	{
		// Needs the main frame to exist.
		BGClientBase.getFrame().getTabbedPane().addContractEditorTab( contractId );
	}

	public static File getLocalSettingFolder()
	{
		// getLocalSettingsFile creates the settings folder and an empty settings file when they
		// are missing.
		return BGClientRunnerUtil.getLocalSettingsFile().getParentFile();
	}

	public static void saveHtmlFile( String html, File file )
	{
		// Creates or overwrites the file as UTF-8. Errors are shown in a dialog, not thrown.
		try( Writer writer = new OutputStreamWriter( Files.newOutputStream( file.toPath() ), StandardCharsets.UTF_8 ) )
		{
			writer.write( html );
		}
		catch( Exception e )
		{
			showErrorMessageDialog( e );
		}
	}

	public static void openBrowser( URI uri )
	{
		try
		{
			// Failures, including platforms without Desktop browse support, end up in an error
			// dialog.
			Desktop.getDesktop().browse( uri );
		}
		catch( Exception e )
		{
			showErrorMessageDialog( e );
		}
	}
}
