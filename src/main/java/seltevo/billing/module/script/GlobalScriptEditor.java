/*
 * Provides a Swing panel for editing one global script stored on the server, using a CardLayout to
 * switch between the editor card and a backup history card. The inherited id drives every request,
 * and the value "new" marks a script that has not been saved yet. setData loads the title and code
 * with GetGlobalScript and records the loaded revision. Saving runs in two passes of
 * UpdateGlobalScript, first validating and then checking the revision timestamp before the real
 * update. A document listener enables the save button on any edit, and that enabled state is what
 * the close action treats as unsaved changes.
 */
package seltevo.billing.module.script;

import seltevo.billing.module.common.BGComponentBorder;
import seltevo.billing.module.common.BSHEditor;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.script.common.bean.Revision;
import ru.seltevo.bgbilling.kernel.script.common.bean.Script;
import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptBackup;
import ru.seltevo.bgbilling.kernel.script.common.service.ScriptService;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGControlPanelTextArea;
import ru.seltevo.common.xml.JAXBUtils;

public class GlobalScriptEditor extends BGPanel
{

	private CardLayout cardLayout = new CardLayout();
	/**
	 * History card, created at the end of jbInit; the history button sets its currentId before it
	 * loads data and is shown.
	 */
	private BackupHistoryBGPanel bhPanel;

	private GlobalScripts scriptFunctions;

	private JTextField title_TF = new JTextField();
	private BSHEditor code_TA = new BSHEditor();
	private JCheckBox debugCheckbox = new JCheckBox( "отладка" );

	private BGControlPanelTextArea logPanel = new BGControlPanelTextArea( "Результат выполнения" );

	/**
	 * Revision the editor text is based on, either as loaded or as returned by the last successful
	 * save; isActual compares its timestamp with the server's latest one to detect edits made by
	 * someone else in the meantime.
	 */
	private Revision currentRevision;

	/**
	 * Its enabled state serves as the dirty flag: edits enable it, while setData and a successful
	 * save disable it, and cancelPressed offers to save only while it is enabled.
	 */
	private JButton saveButton = new JButton();

	public GlobalScriptEditor( GlobalScripts scriptFunctions )
	{
		this.setName( "editor" );
		this.scriptFunctions = scriptFunctions;
		try {
			jbInit();
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
		code_TA.getTextPane().addKeyListener( new KeyAdapter() {
			@Override
			public void keyPressed( KeyEvent e )
			{
				// Ctrl+S in the code pane runs the same save as the button; the bit-mask test also
				// matches when other modifiers are held together with Ctrl.
				if( (e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) > 0 && e.getKeyCode() == KeyEvent.VK_S ) {
					save();
				}
			}
		} );
	}

	private void jbInit() throws Exception
	{
		this.setLayout( cardLayout );
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout( new GridBagLayout() );

		JPanel paramsPanel = new JPanel();
		paramsPanel.setBorder( new BGTitleBorder( " Параметры " ) );
		paramsPanel.setLayout( new GridBagLayout() );

		JPanel codePanel = new JPanel();
		codePanel.setBorder( new BGTitleBorder( " Код скрипта " ) );
		codePanel.setLayout( new GridBagLayout() );

		title_TF.setMinimumSize( new Dimension( 150, 24 ) );
		title_TF.setPreferredSize( new Dimension( 200, 24 ) );

		JPanel controlPanel = new JPanel();
		controlPanel.setLayout( new GridBagLayout() );

		logPanel.setMinimumSize( new Dimension( 100, 100 ) );
		logPanel.setPreferredSize( new Dimension( 100, 100 ) );
		// Stays hidden until a debug run returns a log, and the close icon on its border hides it
		// again; while it is hidden, GridBagLayout gives its row no space.
		logPanel.setVisible( false );

		JButton closeLogButton = new JButton( ClientUtils.getIcon( "close_tab.gif" ) );
		closeLogButton.setMinimumSize( new Dimension( 16, 16 ) );
		closeLogButton.setPreferredSize( new Dimension( 16, 16 ) );
		closeLogButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e )
			{
				logPanel.setVisible( false );
			}
		} );
		logPanel.setBorder( new BGComponentBorder( closeLogButton, logPanel, BorderFactory.createEtchedBorder(), 2, 7 ) );

		JButton closeButton = new JButton();
		closeButton.setToolTipText( "" );
		closeButton.setText( "Закрыть" );
		closeButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e )
			{
				cancelPressed();
			}
		} );

		saveButton.setText( "Сохранить" );
		saveButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e )
			{
				save();
			}
		} );
		// No edits exist yet, so saving starts disabled.
		buttonChange( false );

		JButton executeButton = new JButton( "Выполнить скрипт" );
		executeButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e )
			{
				executeScript();
			}
		} );

		JButton backupButton = new JButton();
		backupButton.setText( "Сохранить резервную копию" );
		backupButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e )
			{
				// A "new" or non-numeric id parses to -1, so backups are only possible for scripts
				// that already have a positive server id.
				Integer scriptId = Utils.parseInt( id, -1 );
				if( scriptId > 0 ) {
					String comment = JOptionPane.showInputDialog( "Укажите комментарий" );
					// A blank comment ends the action without sending anything to the server.
					if( Utils.isBlankString( comment ) ) {
						return;
					}
					try {
						ScriptBackup backup = new ScriptBackup();
						backup.setId( -1 );
						backup.setScriptId( scriptId );
						backup.setComment( comment );
						// The backup takes the title and code exactly as they are in the editor,
						// including edits that have not been saved.
						backup.setTitle( title_TF.getText() );
						backup.setScript( code_TA.getText() );
						backup.setType( ScriptBackup.GLOBAL );
						getContext().getPort( ScriptService.class ).backup( backup );
					} catch( BGException ex ) {
						ClientUtils.showErrorMessageDialog( ex );
					}
				}
			}
		} );

		JButton historyButton = new JButton();
		historyButton.setText( "История" );
		historyButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e )
			{
				Integer scriptId = Utils.parseInt( id, -1 );
				if( scriptId > 0 ) {
					// The id must be set before setData, because the history panel loads its list
					// for that id; after that the card switches to "history".
					bhPanel.currentId = scriptId;
					bhPanel.setData();
					cardLayout.show( GlobalScriptEditor.this, "history" );
				}
			}

		} );

		paramsPanel.add( new JLabel( "Название:" ), new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 0 ), 0, 0 ) );
		paramsPanel.add( title_TF, new GridBagConstraints( 1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
		paramsPanel.add( executeButton, new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 0 ), 0, 0 ) );
		paramsPanel.add( debugCheckbox, new GridBagConstraints( 3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 0 ), 0, 0 ) );

		codePanel.add( code_TA, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

		mainPanel.add( paramsPanel, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		mainPanel.add( codePanel, new GridBagConstraints( 0, 1, 1, 1, 1, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		// The code panel and the log panel both have a vertical weight of 1, so a visible log
		// shares the height evenly with the code.
		mainPanel.add( logPanel, new GridBagConstraints( 0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		mainPanel.add( controlPanel, new GridBagConstraints( 0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 5, 0, 5, 5 ), 0, 0 ) );

		controlPanel.add( backupButton, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 5, 0, 0 ), 0, 0 ) );
		controlPanel.add( historyButton, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 5, 0, 0 ), 0, 0 ) );
		controlPanel.add( saveButton, new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 5, 0, 0 ), 0, 0 ) );
		controlPanel.add( closeButton, new GridBagConstraints( 3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 5, 0, 5 ), 0, 0 ) );

		// A single listener serves both the title and the code documents, so a change of any kind
		// in either one enables saving.
		DocumentListener dlistener = new DocumentListener() {
			public void changedUpdate( DocumentEvent e )
			{
				buttonChange( true );
			}

			public void insertUpdate( DocumentEvent e )
			{
				buttonChange( true );
			}

			public void removeUpdate( DocumentEvent e )
			{
				buttonChange( true );
			}
		};
		code_TA.getTextPane().getDocument().addDocumentListener( dlistener );
		title_TF.getDocument().addDocumentListener( dlistener );

		this.add( mainPanel, "main" );
		this.add( bhPanel = new BackupHistoryBGPanel( ScriptBackup.GLOBAL, cardLayout, this ), "history" );

		cardLayout.show( this, "main" );
	}

	@Override
	public void setData()
	{
		// For "new", fills in a template script. Otherwise it loads from the server, and if that
		// load fails the fields keep their previous content.
		if( id.equals( "new" ) ) {
			title_TF.setText( "" );
			String defaultCode = "import seltevo.billing.server.util.*;\n\n" +
			                     "public void main( setup, con, conSlave )\n" +
			                     "{\n" +
			                     "\tprint( \"Hello, world!\" );\n" +
			                     "}";
			code_TA.setText( defaultCode );
		} else {
			Script script = getLastScript();
			if( script != null ) {
				title_TF.setText( script.getTitle() );
				code_TA.setText( script.getScript() );
				currentRevision = script.getRevision();
			}
		}
		// Must run after the setText calls above, because those calls fire the document listener,
		// which would otherwise leave the save button enabled with nothing edited.
		buttonChange( false );
	}

	private void executeScript()
	{
		// Hides the log from an earlier run before a new run starts.
		logPanel.setVisible( false );
		Request req = new Request();
		req.setModule( module );
		req.setAction( "ExecuteScript" );
		// Only the id and the debug flag are sent, not the editor text, so the run uses whatever
		// version the server holds for this id.
		req.setAttribute( "id", id );
		req.setAttribute( "debug", debugCheckbox.isSelected() );

		Document doc = getDocument( req );
		if( ClientUtils.checkStatus( doc ) ) {
			// In debug mode the log comes back in the "log" attribute of the /data element and is
			// shown in the log panel; otherwise the user only gets a notice to check the execution
			// logs.
			if( debugCheckbox.isSelected() ) {
				Node dataNode = XMLUtils.selectElement( doc, "/data" );
				if( dataNode != null && dataNode instanceof Element ) {
					String logText = ((Element)dataNode).getAttribute( "log" );
					logPanel.setText( logText );
					logPanel.setVisible( true );
				}
			} else {
				ClientUtils.showErrorMessageDialog( "Скрипт выполняется. Результат выполнения скрипта см. в логах выполнения." );
			}
		}
	}

	/**
	 * Builds a fresh request from the current title and code each time; save calls it twice so
	 * that the validate flag of the first pass does not carry over into the real update.
	 */
	private Request getUpdateRequest()
	{
		Request req = new Request();
		req.setModule( module );
		req.setAction( "UpdateGlobalScript" );
		req.setAttribute( "id", id );
		req.setAttribute( "title", title_TF.getText() );
		req.setAttribute( "code", code_TA.getText() );

		return req;
	}

	private void save()
	{
		// An empty title stops the save before any request is sent.
		if( Utils.isEmptyString( title_TF.getText() ) ) {
			ClientUtils.showErrorMessageDialog( "Введите название скрипта!" );
			return;
		}

		// validate script before save
		Request req = getUpdateRequest();
		// First pass: the server only checks the script and reports a problem through the
		// validationError, validationErrorEndLine and validationErrorEndColumn attributes of the
		// root element.
		req.setAttribute( "validate", "1" );

		Document doc = getDocument( req );

		if( ClientUtils.checkStatus( doc ) ) {
			Element rootNode = doc.getDocumentElement();

			String validationError = rootNode.getAttribute( "validationError" );

			if( Utils.notBlankString( validationError ) ) {

				// A missing or unparsable position becomes -1.
				int line = Utils.parseInt( rootNode.getAttribute( "validationErrorEndLine" ), -1 );
				int column = Utils.parseInt( rootNode.getAttribute( "validationErrorEndColumn" ), -1 );

				validationError += "\nСохранить скрипт?";

				// Any answer other than No, including closing the dialog, goes on with the save.
				// Both branches move the selection to the reported error position, and only No
				// stops here.
				if( JOptionPane.showConfirmDialog( JOptionPane.getRootFrame(), validationError, "Ошибка валидации скрипта", JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE ) != JOptionPane.NO_OPTION ) {

					code_TA.select( line, column, line, column );
				} else {
					code_TA.select( line, column, line, column );
					return;
				}
			}

			// The concurrency check runs after validation, just before the real update; declining
			// it leaves the save button enabled.
			if( !isActual() ) {
				return;
			}

			// Second pass without the validate attribute, which stores the script.
			req = getUpdateRequest();

			doc = getDocument( req );
			if( ClientUtils.checkStatus( doc ) ) {

				// The server returns the new revision, which becomes the baseline for the next
				// isActual check. The id is then replaced with that revision's id, so after the
				// first save a "new" script gets a numeric id.
				currentRevision = JAXBUtils.unmarshal( doc, "/data/revision", Revision.class );

				// после сохранения сделаем текущую ревизию новой
				id = String.valueOf( currentRevision.getId() );

				// Reached only when the update succeeds; after a failed update the save button
				// stays enabled.
				buttonChange( false );
			}
		}
	}

	private void cancelPressed()
	{
		// When the user answers Yes, the editor is hidden after save returns even if save stopped
		// early, for example because the title was empty or a dialog was declined.
		if( saveButton.isEnabled() ) {
			if( JOptionPane.showConfirmDialog( JOptionPane.getRootFrame(), "Сохранить изменения?", "Выход", JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION ) {
				save();
			}
		}
		scriptFunctions.hideEditor();
	}

	/**
	 * Always returns true for "new". Otherwise it fetches the latest revision: if the server has a
	 * timestamp and the local one is null or different, the user decides. For example, editing
	 * began at T1 and another user saved at T2; T1 differs from T2, so the dialog names that user
	 * and only Yes allows the save. A null server timestamp returns true.
	 */
	private boolean isActual()
	{
		if( !id.equals( "new" ) ) {

			Revision lastRevision = getLastRevision();
			Date newTime = lastRevision.getTimeRevision();
			Date oldTime = currentRevision.getTimeRevision();

			if( newTime != null ) {
				if( oldTime == null || oldTime.compareTo( newTime ) != 0 ) {

					return JOptionPane.showConfirmDialog(
							JOptionPane.getRootFrame(),
							"Скрипт был изменен " + lastRevision.getUserName() + " пока вы правили, все равно сохранить?",
							"Контроль версий",
							JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION;
				}
			}
		}
		return true;
	}

	/**
	 * Returns null when the id is null or the status check fails. Otherwise it builds a Script
	 * from the attributes of /data/script, parsing timeRevision with the pattern yyyy-MM-dd
	 * HH:mm:ss.
	 */
	private Script getLastScript()
	{
		if( this.id != null ) {
			Script script = new Script();

			Request req = new Request();
			req.setModule( module );
			req.setAction( "GetGlobalScript" );
			req.setAttribute( "id", this.id );
			Document doc = getDocument( req );
			if( ClientUtils.checkStatus( doc ) ) {
				Element scriptNode = XMLUtils.selectElement( doc, "/data/script" );

				script.setId( Utils.parseInt( this.id ) );
				script.setTitle( scriptNode.getAttribute( "title" ) );
				script.setScript( scriptNode.getAttribute( "code" ) );
				script.setUserId( Utils.parseInt( scriptNode.getAttribute( "userId" ) ) );
				script.setTimeRevision( TimeUtils.convertStringToDate( scriptNode.getAttribute( "timeRevision" ), "yyyy-MM-dd HH:mm:ss" ) );

				return script;
			}
		}
		return null;
	}

	/**
	 * Uses the same action as getLastScript, but revision=1 makes the server answer with a
	 * Revision bean under /data/revision; returns null when the id is null or the status check
	 * fails.
	 */
	private Revision getLastRevision()
	{
		if( id != null ) {
			Request req = new Request();
			req.setModule( module );
			req.setAction( "GetGlobalScript" );
			req.setAttribute( "id", id );
			req.setAttribute( "revision", "1" );
			Document doc = getDocument( req );
			if( ClientUtils.checkStatus( doc ) ) {
				return JAXBUtils.unmarshal( doc, "/data/revision", Revision.class );
			}
		}
		return null;
	}

	/**
	 * Calls setEnabled only when the state actually changes.
	 */
	private void buttonChange( boolean enable )
	{
		if( saveButton.isEnabled() != enable ) {
			saveButton.setEnabled( enable );
		}
	}

	@Override
	public void deleteItem()
	{

		// A delete goes to the history panel while its card is visible; otherwise the default
		// BGPanel handling applies.
		if( this.bhPanel.isShowing() ) {
			bhPanel.deleteItem();
		} else {
			super.deleteItem();
		}
	}
}
