/*
 * Swing panel for managing NAS records of the "call" module: a table lists the NAS entries and a
 * hidden editor opens below it to create or change one, including its own configurations, shared
 * ("common") configurations, vendor and preprocessing script. Every server exchange builds a
 * Request with module "call", the module id and an action name, passes it to the inherited
 * getDocument, and acts only when ClientUtils.checkStatus accepts the reply. The inherited id
 * field holds the NAS being edited and is shared by editRow, the OK handler, deleteItem and the
 * config save. The fields newConfig and config_id carry state between the open/new, save and
 * delete handlers of the per-NAS config tab. The common-config tab keeps its own copies of that
 * state inside its listener.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.common.BSHEditor;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.table.BGRadio;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServiceConfigTabbedPanel;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGConfigEditorPane;
import ru.seltevo.bgbilling.client.common.BGControlPanelPeriod;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGButtonPanelRestoreOkCancelHelp;
import ru.seltevo.common.client.table.BGTableModelXML;

/**
 * The base class supplies rb_name, moduleDoc, id, getModuleDoc, getModuleId, getDocument and
 * openHelp, which are all used here without being declared.
 */
public class CallServiceConfigNAS
    extends ServiceConfigTabbedPanel
{
    /**
     * True between "Создать" and a save, so saveConfigButton_actionPerformed inserts a new row
     * instead of replacing the selected one.
     */
    private boolean newConfig = false;
    /**
     * Id of the per-NAS configuration that is open in the editor card, or null for a new one; when
     * null, saving omits the config_id attribute.
     */
    private String config_id = null;

    /**
     * Holds the NAS validity dates; they are read and written as strings through setDateString1/2
     * and getDateString1/2.
     */
    private BGControlPanelPeriod periodPanel = new BGControlPanelPeriod();
    /**
     * Bottom button bar of the NAS editor; its action commands "reset", "ok", "cancel" and "help"
     * are routed to bGControlPanel_02_actionPerformed.
     */
    private BGButtonPanelRestoreOkCancelHelp bGControlPanel_02 = new BGButtonPanelRestoreOkCancelHelp();
    private JPasswordField secret = new JPasswordField();
    /**
     * Switches configViewAndEditPanel between the "table" card and the "editor" card.
     */
    private CardLayout cardLayout1 = new CardLayout();
    private JTextField ipaddr = new JTextField();
    private BGButton saveConfigButton = new BGButton();
    private BGButton newConfigButton = new BGButton();
    private BGButton openConfigButton = new BGButton();
    private BGButton setConfigButton = new BGButton();
    private BGButton deleteConfigButton = new BGButton();
    private BGButton cancelConfigButton = new BGButton();
    private JTextField title = new JTextField();
    private JTextArea comment = new JTextArea();

    private BGUTable nasTable;
    /**
     * Per-NAS configurations, one row per config: column 0 is the id, column 1 a BGRadio marking
     * the active one, then date, title and user.
     */
    private BGTable configTable = new BGTable();
    /**
     * Common configurations, using the same five columns as configTable, except that column 1
     * holds a Boolean that marks whether the NAS uses that config.
     */
    private BGTable commonConfigTable = new BGTable();
    /**
     * Text of the per-NAS config being edited; getCommonConfigPanel uses its own separate editor
     * of the same name.
     */
    private BGConfigEditorPane configData = new BGConfigEditorPane();
    private BGTextField configTitle = new BGTextField();
    /**
     * Items carry the vendor id as a String object; editRow matches on it and the OK handler sends
     * it back.
     */
    private JComboBox<ComboBoxItem> vendorList = new JComboBox<>();
    private JPanel editor = new JPanel();
    private JPanel configViewAndEditPanel = new JPanel();
    private BSHEditor scriptTA = new BSHEditor();

    /**
     * Model behind nasTable, filled from the NASList reply in setDocument.
     */
    private BGTableModelXML nasTableModel;

    /**
     * rb_name must be set before getModuleDoc and before the table model is built, because the
     * model reads its resource bundle by that name. nasTable must exist before jbInit, which
     * attaches a mouse listener to it and puts it in a scroll pane.
     */
    public CallServiceConfigNAS() {
	rb_name = "seltevo.billing.module.services.call.setup";
	getModuleDoc( CallServiceConfigNAS.class );
	nasTableModel = new BGTableModelXML( moduleDoc, ResourceBundle.getBundle( rb_name ), "naslist" );
	nasTable = new BGUTable( nasTableModel );

	// An exception from building the layout is only printed, so construction continues with a
	// partly built panel.
	try {
	    jbInit();
	} catch( Exception e ) {
	    e.printStackTrace();
	}

	// Column headers are taken from the module document under the keys "nasconfig" and
	// "nasconfig_common".
	configTable.setHeader( rb_name, moduleDoc, "nasconfig" );
	commonConfigTable.setHeader( rb_name, moduleDoc, "nasconfig_common" );
	// The editor stays hidden until newItem or a successful editRow shows it.
	editor.setVisible( false );
    }

    /**
     * Builds the "Общая конфигурация" tab. It shows the common-config table or a title-and-text
     * editor, never both, and has six buttons that share one listener. That listener switches on
     * the action command and keeps its own new/open state. It then sends GetNasConfig,
     * UpdateNasConfig or DeleteNasConfig, or toggles a row's Boolean flag locally. The flags reach
     * the server only when the NAS itself is saved with OK.
     */
    private JPanel getCommonConfigPanel()
    {
	JPanel commonConfigPanel = new JPanel( new GridBagLayout() );

	// таблица
	JScrollPane tablePane = new JScrollPane( commonConfigTable );
	commonConfigPanel.add( tablePane,
	    new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 5, 10, 10, 10 ), 0, 0 ) );

	// кнопки внизу
	JPanel commonConfigButtons = new JPanel( new GridBagLayout() );

	// Each button's action command is the key the shared listener below switches on.
	BGButton saveCConfigButton = new BGButton( "Сохранить" );
	saveCConfigButton.setActionCommand("save");
	saveCConfigButton.setMargin( new Insets( 2, 4, 2, 4 ) );

	BGButton newCConfigButton = new BGButton( "Создать" );
	newCConfigButton.setActionCommand("new");
	newCConfigButton.setMargin( new Insets( 2, 4, 2, 4 ) );

	BGButton openCConfigButton = new BGButton( "Открыть" );
	openCConfigButton.setActionCommand("open");
	openCConfigButton.setMargin( new Insets( 2, 4, 2, 4 ) );

	BGButton setCConfigButton = new BGButton( "Установить" );
	setCConfigButton.setActionCommand("set");
	setCConfigButton.setMargin( new Insets( 2, 4, 2, 4 ) );

	BGButton deleteCConfigButton = new BGButton( "Удалить" );
	deleteCConfigButton.setActionCommand("delete");
	deleteCConfigButton.setMargin( new Insets( 2, 4, 2, 4 ) );

	BGButton cancelCConfigButton = new BGButton( "Отменить" );
	cancelCConfigButton.setActionCommand("cancel");
	cancelCConfigButton.setMargin( new Insets( 2, 4, 2, 4 ) );

	commonConfigButtons.add( newCConfigButton,
	    new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 5, 10, 5, 5 ), 0, 0 ) );
	commonConfigButtons.add( openCConfigButton,
	    new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 5, 0, 5, 0 ), 0, 0 ) );
	commonConfigButtons.add( deleteCConfigButton,
	    new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 5, 5, 5, 10 ), 0, 0 ) );
	commonConfigButtons.add( saveCConfigButton,
	    new GridBagConstraints( 3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 5, 10, 5, 5 ), 0, 0 ) );
	commonConfigButtons.add( cancelCConfigButton,
	    new GridBagConstraints( 4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 5, 0, 5, 10 ), 0, 0 ) );
	commonConfigButtons.add( setCConfigButton,
	    new GridBagConstraints( 5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 5, 10, 5, 10 ), 0, 0 ) );

	// редактор
	JPanel commonConfigEditorPanel = new JPanel( new GridBagLayout() );
	// These locals are separate from the class fields configTitle and configData, so the two tabs
	// never share editor text.
	BGTextField configTitle = new BGTextField();
	BGConfigEditorPane configData = new BGConfigEditorPane();

	commonConfigEditorPanel.add( new JLabel( "Наименование" ),
		new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
	commonConfigEditorPanel.add( configTitle,
		new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
	commonConfigEditorPanel.add( new JScrollPane( configData ),
		new GridBagConstraints( 0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

	// One listener serves all six buttons. The fields below belong to this listener alone and do
	// not touch the class fields of the same names.
	ActionListener al = new ActionListener()
	{
	    private boolean newConfig = false;
	    private String config_id = null;

	    public void actionPerformed( ActionEvent e )
	    {
		String command = e.getActionCommand();

		// "new" clears the editor and forgets config_id so the save is sent without one. Only save
		// and cancel stay enabled until the edit ends.
		if( "new".equals( command ) ) {
		    newConfig = true;
		    newCConfigButton.setEnabled( false );
		    openCConfigButton.setEnabled( false );
		    deleteCConfigButton.setEnabled( false );
		    saveCConfigButton.setEnabled( true );
		    cancelCConfigButton.setEnabled( true );
		    setCConfigButton.setEnabled( false );
		    config_id = null;
		    configTitle.setText( "" );
		    configData.setText( "" );
		    commonConfigEditorPanel.setVisible( true );
		    tablePane.setVisible( false );

		} else if( "open".equals( command ) ) {
		    // If getRowId yields null, nothing else happens and the editor is not opened.
		    config_id = ClientUtils.getRowId( commonConfigTable, "Выберите конфигурацию", null );

		    if( config_id != null ) {
			newConfig = false;
			Request request = new Request();
			request.setModule( "call" );
			request.setAction( "GetNasConfig" );
			request.setModuleId( getModuleId() );
			request.setAttribute( "config_id", config_id );
			Document doc = getDocument( request );
			// The title is read with plain DOM getAttribute, so an absent title shows as an empty
			// string. The config lines are joined into the editor text by
			// ClientUtils.linesToString.
			if( ClientUtils.checkStatus( doc ) ) {
			    Element config = XMLUtils.selectElement( doc, "//config" );
			    String title = config.getAttribute( "title" );

			    configTitle.setText( title );
			    configData.setText( ClientUtils.linesToString( config ) );
			    newCConfigButton.setEnabled( false );
			    openCConfigButton.setEnabled( false );
			    deleteCConfigButton.setEnabled( false );
			    saveCConfigButton.setEnabled( true );
			    cancelCConfigButton.setEnabled( true );
			    setCConfigButton.setEnabled( false );
			    commonConfigEditorPanel.setVisible( true );
			    tablePane.setVisible( false );
			}
		    }
		} else if( "save".equals( command ) ) {
		    // A blank or whitespace-only title stops the save before any request is sent.
		    if( configTitle.getText().trim().length() == 0 ) {
			ClientUtils.showErrorMessageDialog( "Введите назнание" );
			return;
		    }
		    Request request = new Request();
		    request.setModule( "call" );
		    request.setAction( "UpdateNasConfig" );
		    request.setModuleId( getModuleId() );
		    // The common save always sends id 0 as the NAS id, whereas the per-NAS save sends the
		    // current NAS id.
		    request.setAttribute( "id", 0 );
		    if( config_id != null ) {
			request.setAttribute( "config_id", config_id );
		    }
		    request.setAttribute( "title", configTitle.getText().trim() );
		    request.setAttribute( "config", configData.getText().trim() );
		    Document doc = getDocument( request );
		    if( ClientUtils.checkStatus( doc ) ) {
			Element config = XMLUtils.selectElement( doc, "//config" );
			config_id = config.getAttribute( "id" );
			String userName = config.getAttribute( "user" );
			String dt = config.getAttribute( "dt" );
			String title = config.getAttribute( "title" );
			// The reply must echo a non-blank id, user, dt and title. Otherwise the error dialog
			// is shown and the table is left unchanged.
			if( Utils.notBlankString( config_id ) && Utils.notBlankString( userName ) &&
			    Utils.notBlankString( dt ) && Utils.notBlankString( title ) ) {
			    // The edited row keeps its Boolean flag and a new row starts unchecked. For
			    // example, reopening a checked row gives s = true, while a row created with "new"
			    // always gives false.
			    boolean s = false;
			    int rowIndex = commonConfigTable.getSelectedRow();
			    if( rowIndex > -1 ) {
				Object value = commonConfigTable.getValueAt( rowIndex, 1 );
				s = !newConfig && value instanceof Boolean && (Boolean) value;
			    }
			    Vector<Object> rowData = new Vector<Object>();
			    rowData.addElement( config_id );
			    rowData.addElement( s );
			    rowData.addElement( dt );
			    rowData.addElement( title );
			    rowData.addElement( userName );

			    // A new config goes to the top of a non-empty table, or is appended to an empty
			    // one.
			    if( newConfig ) {
				if( commonConfigTable.getRowCount() > 0 ) {
				    commonConfigTable.insertRow( 0, rowData );
				} else {
				    commonConfigTable.addRow( rowData );
				}
			    } else {
				// Replaces the row in place. For example, with 5 rows and row 2 edited, removing
				// leaves 4 rows and 2 < 4, so the new row is inserted at 2. With row 4 edited, 4 <
				// 4 fails and addRow appends it, which is again the last position.
				commonConfigTable.removeRow( rowIndex );
				if( rowIndex > -1 && rowIndex < commonConfigTable.getRowCount() ) {
				    commonConfigTable.insertRow( rowIndex, rowData );
				} else {
				    commonConfigTable.addRow( rowData );
				}
			    }
			    newCConfigButton.setEnabled( true );
			    openCConfigButton.setEnabled( true );
			    deleteCConfigButton.setEnabled( true );
			    saveCConfigButton.setEnabled( false );
			    cancelCConfigButton.setEnabled( false );
			    setCConfigButton.setEnabled( true );
			} else {
			    ClientUtils.showErrorMessageDialog( "config_id = null!!!" );
			}
		    }
		    // The editor is hidden and the table shown whatever the server status was.
		    commonConfigEditorPanel.setVisible( false );
		    tablePane.setVisible( true );
		} else if( "delete".equals( command ) ) {
		    // After a confirmed delete, the currently selected row is removed locally once the
		    // server accepts the request.
		    config_id = ClientUtils.getRowId( commonConfigTable, "Выберите конфигурацию", null );

		    if( config_id != null &&
			JOptionPane.showConfirmDialog( JOptionPane.getRootFrame(),
			"Удалить конфигурацию?" , "Удаление", JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION ) {
			Request request = new Request();
			request.setModule( "call" );
			request.setAction( "DeleteNasConfig" );
			request.setModuleId( getModuleId() );
			request.setAttribute( "config_id", config_id );
			if( ClientUtils.checkStatus( getDocument( request ) ) ) {
			    commonConfigTable.removeRow( commonConfigTable.getSelectedRow() );
			}
		    }
		} else if( "set".equals( command ) ) {
		    // "set" changes only the local Boolean of the selected row. For example, unchecked
		    // becomes checked and a second press unchecks it, so several common configs can be
		    // marked at once.
		    int index = commonConfigTable.getSelectedRow();
		    if( index == -1 ) {
			ClientUtils.showErrorMessageDialog( "Выберите конфигурацию" );
			return;
		    }
		    // The cell value is unboxed by the negation, so column 1 must hold a Boolean here.
		    Boolean selected = (Boolean) commonConfigTable.getValueAt( index, 1 );
		    commonConfigTable.setValueAt( !selected, index, 1 );
		    commonConfigTable.repaint();
		} else if( "cancel".equals( command ) ) {
		    newCConfigButton.setEnabled( true );
		    openCConfigButton.setEnabled( true );
		    deleteCConfigButton.setEnabled( true );
		    saveCConfigButton.setEnabled( false );
		    cancelCConfigButton.setEnabled( false );
		    setCConfigButton.setEnabled( true );
		    commonConfigEditorPanel.setVisible( false );
		    tablePane.setVisible( true );
		}
	    }
	};
	// All six buttons share the one listener, and through it the same newConfig and config_id.
	saveCConfigButton.addActionListener( al );
	cancelCConfigButton.addActionListener( al );
	newCConfigButton.addActionListener( al );
	openCConfigButton.addActionListener( al );
	setCConfigButton.addActionListener( al );
	deleteCConfigButton.addActionListener( al );

	// The editor sits in grid row 1 below the table's scroll pane. Only one of the two is visible
	// at a time.
	commonConfigPanel.add( commonConfigEditorPanel,
		new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

	commonConfigPanel.add( commonConfigButtons,
		new GridBagConstraints( 0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
	// Initial state is table mode: save and cancel are disabled until "new" or "open" starts an
	// edit.
	commonConfigEditorPanel.setVisible( false );
	newCConfigButton.setEnabled( true );
	openCConfigButton.setEnabled( true );
	deleteCConfigButton.setEnabled( true );
	saveCConfigButton.setEnabled( false );
	cancelCConfigButton.setEnabled( false );
	setCConfigButton.setEnabled( true );
	return commonConfigPanel;
    }

    /**
     * Lays out the whole panel: the NAS table on top and the hidden editor below it. The editor
     * holds the parameter fields on the left and a tab pane with per-NAS configs, common configs
     * and the script on the right, followed by the OK/Cancel bar. It also wires every button and
     * the two table mouse listeners to their handlers.
     */
    private void jbInit()
	throws Exception
    {
	JLabel nameLabel = new JLabel();
	JPanel topEditorPanel = new JPanel();
	JPanel nasParamsPanel = new JPanel();
	JPanel ipaddrPanel = new JPanel();
	JPanel commentPanel = new JPanel();
	JPanel titlePanel = new JPanel();
	JPanel configEditPanel = new JPanel();
	JPanel configPanel = new JPanel( new GridBagLayout() );
	JPanel secretPanel = new JPanel();
	JPanel configButtonsPanel = new JPanel();
	JPanel configTablePanel = new JPanel();

	JScrollPane nasTableScroll = new JScrollPane();
        JScrollPane commentScroll = new JScrollPane();
	JScrollPane configTableScroll = new JScrollPane();
	JScrollPane configScroll = new JScrollPane();
	JPanel	scriptPanel;

	JPanel vendorsPanel = new JPanel();
	// The common-config tab is built first, so its buttons and listener exist before the tab is
	// added below.
	JPanel commonConfigPanel = getCommonConfigPanel();


	this.setLayout( new GridBagLayout() );
	this.setSize( new Dimension( 600, 400 ) );

	// Tab order is config, common config, then preprocessing script.
	JTabbedPane configAndScriptPanel = new JTabbedPane();

        configAndScriptPanel.add( configPanel, "Конфигурация" );
        configAndScriptPanel.add( commonConfigPanel, "Общая конфигурация" );

	scriptPanel = new JPanel( new GridBagLayout() );	
	scriptPanel.add( scriptTA,
	    new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
		GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
	configAndScriptPanel.add( scriptPanel, "Скрипт предобработки" );

	editor.setLayout( new GridBagLayout() );

	topEditorPanel.setLayout( new GridBagLayout() );
	topEditorPanel.setVisible( true );
	topEditorPanel.setBorder( new BGTitleBorder( " Редактор NAS " ) );
	// All four commands of the button bar go through one dispatcher.
	bGControlPanel_02.addActionListener( new ActionListener()
	{
	    public void actionPerformed( ActionEvent e )
	    {
		bGControlPanel_02_actionPerformed( e );
	    }
	} );
	// Only a left-button double click on a NAS row opens it for editing.
	nasTable.addMouseListener( new MouseAdapter()
	{
	    public void mouseClicked( MouseEvent e )
	    {
		bGTable0_mouseClicked( e );
	    }
	} );
	secretPanel.setBorder( new BGTitleBorder( " Секрет " ) );
	secretPanel.setLayout( new GridBagLayout() );
	nasParamsPanel.setLayout( new GridBagLayout() );
	title.setMinimumSize( new Dimension( 4, 24 ) );
	title.setPreferredSize( new Dimension( 275, 24 ) );
	title.setRequestFocusEnabled( true );
	title.setColumns( 25 );
	title.setHorizontalAlignment( SwingConstants.CENTER );
	ipaddrPanel.setLayout( new GridBagLayout() );
	ipaddrPanel.setBorder( new BGTitleBorder( " Адрес ( X.X.X.X ) " ) );
	commentPanel.setLayout( new GridBagLayout() );
	commentPanel.setBorder( new BGTitleBorder( " Комментарий " ) );
	comment.setPreferredSize( new Dimension( 220, 51 ) );
	comment.setColumns( 20 );
	comment.setRows( 2 );
	commentScroll.setMinimumSize( new Dimension( 223, 51 ) );
	titlePanel.setLayout( new GridBagLayout() );
	titlePanel.setBorder( new BGTitleBorder( " Идентификатор " ) );
	secret.setMinimumSize( new Dimension( 110, 24 ) );
	secret.setPreferredSize( new Dimension( 110, 24 ) );
	secret.setColumns( 10 );
	secret.setHorizontalAlignment( SwingConstants.CENTER );
	configEditPanel.setLayout( new GridBagLayout() );
	ipaddr.setMinimumSize( new Dimension( 114, 24 ) );
	ipaddr.setPreferredSize( new Dimension( 4, 24 ) );
	ipaddr.setColumns( 10 );
	ipaddr.setHorizontalAlignment( SwingConstants.CENTER );
	editor.setVerifyInputWhenFocusTarget( true );
	openConfigButton.setMargin( new Insets( 2, 4, 2, 4 ) );
	openConfigButton.setText( "Открыть" );
	openConfigButton.addActionListener( new ActionListener()
	{
	    public void actionPerformed( ActionEvent e )
	    {
		openConfigButton_actionPerformed( e );
	    }
	} );
	// A double click on a config row behaves like the "Открыть" button. The null event is fine
	// because that handler does not read it.
	configTable.addMouseListener( new MouseAdapter()
	{
	    public void mouseClicked( MouseEvent e )
	    {
		if( e.getClickCount() == 2 ) {
		    openConfigButton_actionPerformed( null );
		}
	    }
	} );
	setConfigButton.setMargin( new Insets( 2, 4, 2, 4 ) );
	setConfigButton.setText( "Установить" );
	setConfigButton.addActionListener( new ActionListener()
	{
	    public void actionPerformed( ActionEvent e )
	    {
		setConfigButton_actionPerformed( e );
	    }
	} );
	deleteConfigButton.setMargin( new Insets( 2, 4, 2, 4 ) );
	deleteConfigButton.setText( "Удалить" );
	deleteConfigButton.addActionListener( new ActionListener()
	{
	    public void actionPerformed( ActionEvent e )
	    {
		deleteConfigButton_actionPerformed( e );
	    }
	} );
	// Cancel and save start disabled, matching table mode as set again by cancelConfig.
	cancelConfigButton.setEnabled( false );
	cancelConfigButton.setMargin( new Insets( 2, 4, 2, 4 ) );
	cancelConfigButton.setText( "Отменить" );
	cancelConfigButton.addActionListener( new ActionListener()
	{
	    public void actionPerformed( ActionEvent e )
	    {
		cancelConfigButton_actionPerformed( e );
	    }
	} );
	// The card added first ("table", below) is the one CardLayout shows initially.
	configViewAndEditPanel.setLayout( cardLayout1 );
	configTablePanel.setLayout( new GridBagLayout() );
	saveConfigButton.setEnabled( false );
	saveConfigButton.setMargin( new Insets( 2, 4, 2, 4 ) );
	saveConfigButton.setText( "Сохранить" );
	saveConfigButton.addActionListener( new ActionListener()
	{
	    public void actionPerformed( ActionEvent e )
	    {
		saveConfigButton_actionPerformed( e );
	    }
	} );
	newConfigButton.setMargin( new Insets( 2, 4, 2, 4 ) );
	newConfigButton.setText( "Создать" );
	newConfigButton.addActionListener( new ActionListener()
	{
	    public void actionPerformed( ActionEvent e )
	    {
		newConfigButton_actionPerformed( e );
	    }
	} );
	configButtonsPanel.setLocale( Locale.getDefault() );
	configButtonsPanel.setLayout( new GridBagLayout() );
	nameLabel.setText( "Наименование: " );
	vendorsPanel.setLayout( new GridBagLayout() );
	vendorsPanel.setBorder( new BGTitleBorder( " Вендор " ) );

	// NAS table in grid row 0 takes all extra height. The editor in row 1 only fills the width.
	this.add( nasTableScroll,
		new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
	this.add( editor,
		new GridBagConstraints( 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
	editor.add( topEditorPanel,
		new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
	topEditorPanel.add( nasParamsPanel,
		new GridBagConstraints( 0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
	nasParamsPanel.add( ipaddrPanel,
		new GridBagConstraints( 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
	ipaddrPanel.add( ipaddr,
		new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
	nasParamsPanel.add( titlePanel,
		new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
	titlePanel.add( title,
		new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
	nasParamsPanel.add( periodPanel,
		new GridBagConstraints( 0, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
	nasParamsPanel.add( commentPanel,
		new GridBagConstraints( 0, 3, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
	commentPanel.add( commentScroll,
		new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
	nasParamsPanel.add( secretPanel,
		new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
	secretPanel.add( secret,
		new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
		    GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
	nasParamsPanel.add( vendorsPanel,
		new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
	vendorsPanel.add( vendorList,
		new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

	commentScroll.setViewportView( comment );
	configEditPanel.add( configScroll,
		new GridBagConstraints( 0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
	configEditPanel.add( nameLabel,
		new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
	configEditPanel.add( configTitle,
		new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
	topEditorPanel.add( configAndScriptPanel,
		new GridBagConstraints( 1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
	configPanel.add( configViewAndEditPanel,
		new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
	// The card names "table" and "editor" are the keys passed to cardLayout1.show elsewhere.
	configViewAndEditPanel.add( configTablePanel, "table" );
	configTablePanel.add( configTableScroll,
		new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
	configTableScroll.setViewportView( configTable );
	configViewAndEditPanel.add( configEditPanel, "editor" );
	configPanel.add( configButtonsPanel,
		new GridBagConstraints( 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
	configButtonsPanel.add( newConfigButton,
		new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 5, 10, 5, 5 ), 0, 0 ) );
	configButtonsPanel.add( openConfigButton,
		new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 5, 0, 5, 0 ), 0, 0 ) );
	configButtonsPanel.add( deleteConfigButton,
		new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 5, 5, 5, 10 ), 0, 0 ) );
	configButtonsPanel.add( saveConfigButton,
		new GridBagConstraints( 3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 5, 10, 5, 5 ), 0, 0 ) );
	configButtonsPanel.add( cancelConfigButton,
		new GridBagConstraints( 4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 5, 0, 5, 10 ), 0, 0 ) );
	configButtonsPanel.add( setConfigButton,
		new GridBagConstraints( 5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 5, 10, 5, 10 ), 0, 0 ) );
	configScroll.setViewportView( configData );
	// The OK/Cancel bar goes below topEditorPanel in the editor.
	editor.add( bGControlPanel_02,
		new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets( 10, 5, 5, 5 ), 0, 0 ) );
	nasTableScroll.setViewportView( nasTable );
    }

    /**
     * Reloads the NAS list with the NASList action, then refreshes the vendor combo with a second
     * request.
     */
    public void setData()
    {
	Request request = new Request();
	request.setModule( "call" );
	request.setModuleId( getModuleId() );
	request.setAction( "NASList" );
	setDocument( getDocument( request ) );
	buildVendorsList();
    }

    /**
     * A reply that fails the status check is ignored, so the table keeps its previous rows.
     */
    public void setDocument( Document doc )
    {
	if( ClientUtils.checkStatus( doc ) ) {
	    nasTableModel.setData( doc );
	}
    }

    /**
     * Loads the selected NAS with NasInfo and fills every editor field from the reply. The reply
     * supplies both config tables, the nas element's attributes and the script. The editor is then
     * shown in table mode. Without a selection an error dialog is shown; a null id in column 0
     * quietly does nothing.
     */
    protected void editRow()
    {
	int row = nasTable.getSelectedRow();
	if( row < 0 ) {
	    ClientUtils.showErrorMessageDialog( "Выберите строку для редактирования" );
	    return;
	}
	// The inherited id is set here even when the request later fails, so a following OK would
	// still target this NAS.
	id = (String) nasTable.getValueAt( row, 0 );
	if( id == null ) {
	    return;
	}

	Request request = new Request();
	request.setModule( "call" );
	request.setAction( "NasInfo" );
	request.setAttribute( "id", id );
	request.setModuleId( getModuleId() );

	Document doc = getDocument( request );
	if( ClientUtils.checkStatus( doc ) ) {
	    // Both config tables are replaced from the "//table" and "//commonTable" nodes of the same
	    // reply.
	    configTable.updateData( XMLUtils.selectNode( doc, "//table" ) );
	    commonConfigTable.updateData( XMLUtils.selectNode( doc, "//commonTable" ) );
	    Element nas = XMLUtils.selectElement( doc, "//nas" );
	    title.setText( XMLUtils.getAttribute( nas, "title", "без названия" ) );
	    ipaddr.setText( XMLUtils.getAttribute( nas, "addr", "" ) );
	    // Missing attributes get fallbacks: title "без названия", empty address and comment,
	    // asterisks for the secret and null dates.
	    secret.setText( XMLUtils.getAttribute( nas, "secret", "***********" ) );
	    periodPanel.setDateString1( XMLUtils.getAttribute( nas, "date1", null ) );
	    periodPanel.setDateString2( XMLUtils.getAttribute( nas, "date2", null ) );
	    comment.setText( XMLUtils.getAttribute( nas, "comment", "" ) );
	    // The NAS's config_id, or 0 when it is absent, is passed with column 1 to setRadioValue to
	    // mark the active per-NAS config.
	    String config = XMLUtils.getAttribute( nas, "config_id", null );
	    configTable.setRadioValue( 1, Utils.parseInt( config, 0 ) );

	    // Selects the combo item whose object equals the vendor id, "0" when absent. For example,
	    // vendor "2" selects the item holding "2". With no match the previous selection stays.
	    String vendor = XMLUtils.getAttribute( nas, "vendor", "0" );
	    int size = vendorList.getItemCount();
	    for( int i = 0; i < size; i++ ) {
		ComboBoxItem item = vendorList.getItemAt( i );
		if( item.getObject().equals( vendor ) ) {
		    vendorList.setSelectedIndex( i );
		    break;
		}
	    }
	    // Creating per-NAS configs is allowed again once a stored NAS is loaded; newItem turns
	    // this button off.
	    newConfigButton.setEnabled( true );
	    editor.setVisible( true );
	    Element script = XMLUtils.selectElement( doc, "//script" );
	    scriptTA.setText( ClientUtils.linesToString( script ) );
	    // Returns the config tab to the table card with the default button states.
	    cancelConfig();
	}
    }

    /**
     * "reset" reloads the list; "help" opens help keyed by this class name. "ok" saves the NAS
     * with UpdateNasInfo, hides the editor and reloads the list on success. "cancel" hides the
     * editor. Both "ok" and "cancel" put the config tab back in table mode.
     */
    public void bGControlPanel_02_actionPerformed( ActionEvent e )
    {
	String actionCommand = e.getActionCommand();

	if( "reset".equals( actionCommand ) ) {
	    setData();
	} else if( "ok".equals( actionCommand ) ) {
	    Request request = new Request();
	    request.setModule( "call" );
	    request.setAction( "UpdateNasInfo" );
	    request.setModuleId( getModuleId() );
	    // A null id, as left by newItem, sends the request without an id attribute.
	    if( id != null ) {
		request.setAttribute( "id", id );
	    }
	    request.setAttribute( "title", title.getText() );
	    request.setAttribute( "secret", new String( secret.getPassword() ) );
	    request.setAttribute( "addr", ipaddr.getText() );
	    request.setAttribute( "date1", periodPanel.getDateString1() );
	    request.setAttribute( "date2", periodPanel.getDateString2() );
	    request.setAttribute( "comment", comment.getText().trim() );

	    // The active per-NAS config is taken from configTable through getRadioValue(0, 1), meaning
	    // id column 0 and radio column 1.
	    request.setAttribute( "config", configTable.getRadioValue( 0, 1 ) );

	    // Joins the ids of checked common configs with commas. For example, checked rows with ids
	    // "3" and "7" give "3" first, since the string is blank and no comma is added, and then
	    // "3,7". With none checked an empty string is sent.
	    String commonConfigs = "";
	    for( int i = 0; i < commonConfigTable.getRowCount(); i++ ) {
		if( (Boolean) commonConfigTable.getValueAt( i, 1 ) ) {
		    if( Utils.notBlankString( commonConfigs ) ) {
			commonConfigs += ",";
		    }
		    commonConfigs += (String) commonConfigTable.getValueAt( i, 0 );
		}
	    }
	    request.setAttribute( "common_config", commonConfigs );

	    request.setAttribute( "script", scriptTA.getText() );

	    // Vendor "0" is sent when nothing is selected in the combo.
	    String vendor = "0";
	    ComboBoxItem item = (ComboBoxItem) vendorList.getSelectedItem();
	    if( item != null ) {
		vendor = (String) item.getObject();
	    }

	    request.setAttribute( "vendor", vendor );

	    // On failure the editor stays open with its contents, so the user can retry.
	    if( ClientUtils.checkStatus( getDocument( request ) ) ) {
		editor.setVisible( false );
		setData();
	    }
	    // Runs whatever the status was, resetting the config tab's buttons and card.
	    cancelConfigButton_actionPerformed( null );
	} else if( "cancel".equals( actionCommand ) ) {
	    editor.setVisible( false );
	    cancelConfigButton_actionPerformed( null );
	} else if( "help".equals( actionCommand ) ) {
	    openHelp( CallServiceConfigNAS.class.getName() );
	}
    }

    /**
     * Ignores clicks without the left button; a double left click opens the row.
     */
    private void bGTable0_mouseClicked( MouseEvent e )
    {
	// getModifiers with BUTTON1_MASK tests whether the left button took part in the click.
	if( (e.getModifiers() & InputEvent.BUTTON1_MASK) == 0 ) {
	    return;
	}

	if( e.getClickCount() == 2 ) {
	    editRow();
	}
    }

    /**
     * Editing an item is the same as double-clicking its NAS row.
     */
    public void editItem()
    {
	editRow();
    }

    /**
     * Opens the editor for a new NAS. Fields are blanked, the title set to "New NAS" and per-NAS
     * configs removed. The common configs are kept but all unchecked. Clearing id makes the OK
     * handler send no id.
     */
    public void newItem()
    {
	id = null;
	title.setText( "New NAS" );
	secret.setText( "" );
	comment.setText( "" );
	ipaddr.setText( "" );
	scriptTA.setText( "" );
	periodPanel.setDateString1( null );
	periodPanel.setDateString2( null );
	// Only column 1 of each common row is reset; the list of common configs itself is kept.
	configTable.removeRows();
	for( int i = 0; i < commonConfigTable.getRowCount(); i++ ) {
	    commonConfigTable.setValueAt( false, i, 1 );
	}
	// Stays disabled until editRow loads a stored NAS.
	newConfigButton.setEnabled( false );
	editor.setVisible( true );
    }

    /**
     * Deletes the selected NAS with DeleteNas after confirmation and reloads the list on success.
     * Without a selection only an error dialog is shown.
     */
    public void deleteItem()
    {
	int row = nasTable.getSelectedRow();
	if( row < 0 ) {
	    ClientUtils.showErrorMessageDialog( "Выберите строку для удаления" );
	    return;
	}
	// The id is read from column 0 of the model with the table's selected row index.
	id = (String) nasTableModel.getValueAt( row, 0 );
	if( id != null &&
	    JOptionPane.showConfirmDialog( JOptionPane.getRootFrame(),
		"Удалить NAS?", "Удаление", JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION ) {
	    Request request = new Request();
	    request.setModule( "call" );
	    request.setAction( "DeleteNas" );
	    request.setAttribute( "id", id );
	    request.setModuleId( getModuleId() );
	    if( ClientUtils.checkStatus( getDocument( request ) ) ) {
		setData();
	    }
	}
    }

    /**
     * Switches the config tab to an empty editor for a new config. Only save and cancel stay
     * enabled, and the null config_id makes the save send no config_id.
     */
    private void newConfigButton_actionPerformed( ActionEvent e )
    {
	newConfig = true;
	newConfigButton.setEnabled( false );
	openConfigButton.setEnabled( false );
	deleteConfigButton.setEnabled( false );
	saveConfigButton.setEnabled( true );
	cancelConfigButton.setEnabled( true );
	setConfigButton.setEnabled( false );
	config_id = null;
	configTitle.setText( "" );
	configData.setText( "" );
	cardLayout1.show( configViewAndEditPanel, "editor" );
    }

    /**
     * Loads the selected config with GetNasConfig and opens it in the editor card. If no row id is
     * obtained, or the reply fails its status check, the tab stays in table mode.
     */
    private void openConfigButton_actionPerformed( ActionEvent e )
    {
	config_id = ClientUtils.getRowId( configTable, "Выберите конфигурацию", null );

	if( config_id != null ) {
	    newConfig = false;
	    Request request = new Request();
	    request.setModule( "call" );
	    request.setAction( "GetNasConfig" );
	    request.setModuleId( getModuleId() );
	    request.setAttribute( "config_id", config_id );
	    Document doc = getDocument( request );
	    if( ClientUtils.checkStatus( doc ) ) {
		Element config = XMLUtils.selectElement( doc, "//config" );
		configTitle.setText( XMLUtils.getAttribute( config, "title", "-" ) );
		configData.setText( ClientUtils.linesToString( config ) );
		newConfigButton.setEnabled( false );
		openConfigButton.setEnabled( false );
		deleteConfigButton.setEnabled( false );
		saveConfigButton.setEnabled( true );
		cancelConfigButton.setEnabled( true );
		setConfigButton.setEnabled( false );
		cardLayout1.show( configViewAndEditPanel, "editor" );
	    }
	}
    }

    /**
     * After confirmation and a successful DeleteNasConfig, the row is removed from the local
     * table, so the list stays in step without a reload.
     */
    private void deleteConfigButton_actionPerformed( ActionEvent e )
    {
	config_id = ClientUtils.getRowId( configTable, "Выберите конфигурацию", null );

	if( config_id != null &&
	    JOptionPane.showConfirmDialog( JOptionPane.getRootFrame(),
		"Удалить конфиг?" , "Удаление", JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION ) {
	    Request request = new Request();
	    request.setModule( "call" );
	    request.setAction( "DeleteNasConfig" );
	    request.setModuleId( getModuleId() );
	    request.setAttribute( "config_id", config_id );
	    if( ClientUtils.checkStatus( getDocument( request ) ) ) {
		configTable.removeRow( configTable.getSelectedRow() );
	    }
	}
    }

    /**
     * Saves the config in the editor with UpdateNasConfig under the current NAS id. It then
     * updates configTable from the echoed id, user, dt and title and returns to the table card. A
     * blank title stops it before the request. On a failed status it stays in the editor card.
     */
    private void saveConfigButton_actionPerformed( ActionEvent e )
    {
	if( configTitle.getText().trim().length() == 0 ) {
	    ClientUtils.showErrorMessageDialog( "Введите назнание" );
	    return;
	}
	Request request = new Request();
	request.setModule( "call" );
	request.setAction( "UpdateNasConfig" );
	request.setModuleId( getModuleId() );
	// The config is tied to the NAS held in the inherited id.
	request.setAttribute( "id", id );
	if( config_id != null ) {
	    request.setAttribute( "config_id", config_id );
	}
	request.setAttribute( "title", configTitle.getText().trim() );
	request.setAttribute( "config", configData.getText().trim() );
	Document doc = getDocument( request );
	if( ClientUtils.checkStatus( doc ) ) {
	    Element config = XMLUtils.selectElement( doc, "//config" );
	    config_id = XMLUtils.getAttribute( config, "id", null );
	    String userName = XMLUtils.getAttribute( config, "user", null );
	    String dt = XMLUtils.getAttribute( config, "dt", null );
	    String title = XMLUtils.getAttribute( config, "title", null );
	    // XMLUtils.getAttribute is given a null default, so any missing attribute leads to the
	    // error dialog and the table is left untouched.
	    if( config_id != null && userName != null && dt != null && title != null ) {
		// An edited row keeps its radio state, and a new row gets an unselected BGRadio. For
		// example, saving the active config keeps it marked active.
		boolean s = false;
		int rowIndex = configTable.getSelectedRow();
		if( rowIndex > -1 ) {
		    Object value = configTable.getValueAt( rowIndex, 1 );
		    s = !newConfig && value instanceof BGRadio && ((BGRadio) value).isSelected();
		}
		Vector<Object> rowData = new Vector<Object>();
		rowData.addElement( config_id );
		rowData.addElement( new BGRadio( s ) );
		rowData.addElement( dt );
		rowData.addElement( title );
		rowData.addElement( userName );

		// Row placement follows the same rules as the common-config save: a new row goes on top,
		// and an edited one is replaced at its old index or appended when that index falls past
		// the end.
		if( newConfig ) {
		    if( configTable.getRowCount() > 0 ) {
			configTable.insertRow( 0, rowData );
		    } else {
			configTable.addRow( rowData );
		    }
		} else {
		    configTable.removeRow( rowIndex );
		    if( rowIndex > -1 && rowIndex < configTable.getRowCount() ) {
			configTable.insertRow( rowIndex, rowData );
		    } else {
			configTable.addRow( rowData );
		    }
		}
		newConfigButton.setEnabled( true );
		openConfigButton.setEnabled( true );
		deleteConfigButton.setEnabled( true );
		saveConfigButton.setEnabled( false );
		cancelConfigButton.setEnabled( false );
		setConfigButton.setEnabled( true );
		cardLayout1.show( configViewAndEditPanel, "table" );
	    } else {
		ClientUtils.showErrorMessageDialog( "config_id = null!!!" );
	    }
	}
    }

    /**
     * Shares one reset routine with editRow and the OK/cancel paths.
     */
    private void cancelConfigButton_actionPerformed( ActionEvent e )
    {
	cancelConfig();
    }

    /**
     * Restores table mode: new, open, delete and set enabled, save and cancel disabled, and the
     * "table" card shown.
     */
    private void cancelConfig()
    {
	newConfigButton.setEnabled( true );
	openConfigButton.setEnabled( true );
	deleteConfigButton.setEnabled( true );
	saveConfigButton.setEnabled( false );
	cancelConfigButton.setEnabled( false );
	setConfigButton.setEnabled( true );
	cardLayout1.show( configViewAndEditPanel, "table" );
    }

    /**
     * Marks the selected config as the NAS's active one only locally. The choice is sent with OK
     * through getRadioValue.
     */
    private void setConfigButton_actionPerformed( ActionEvent e )
    {
	int index = configTable.getSelectedRow();
	if( index == -1 ) {
	    ClientUtils.showErrorMessageDialog( "Выберите конфигурацию" );
	    return;
	}
	// Exactly one radio ends up selected. For example, with 3 rows and row 1 chosen, row 1 is set
	// and rows 0 and 2 are cleared. Cells that are not BGRadio are skipped.
	for( int i = 0; i < configTable.getRowCount(); i++ ) {
	    Object value = configTable.getValueAt( i, 1 );
	    if( value instanceof BGRadio ) {
		((BGRadio) value).setSelected( i == index );
	    }
	}
	configTable.repaint();
    }

    /**
     * Requests VendorsList and replaces the combo model with items built from the "//vendors"
     * element.
     */
    protected void buildVendorsList()
    {
	Request req = new Request();
	req.setModule( "call" );
	req.setModuleId( getModuleId() );
	req.setAction( "VendorsList" );
	Document doc = getDocument( req );
	if( ClientUtils.checkStatus( doc ) ) {
	    Element vendors = XMLUtils.selectElement( doc, "//vendors" );
	    // On a failed status the old model and selection are kept.
	    vendorList.setModel( ClientUtils.buildComboBox( vendors, "" ) );
	}
    }

}
