/*
 * Edits one script function in a Swing panel that switches between two cards: the main editor and
 * a backup and history view. On its first call, setData fetches the event type list. It then
 * either fills defaults for id "new" or loads the title, code, event types and revision data with
 * a GetFunction request. Any edit to the title, code or event list enables the save button, which
 * doubles as the unsaved-changes flag. Saving sends UpdateFunction twice: first marked for
 * validation, then for real once the user accepts any validation error and any newer server
 * revision, keeping the returned revision and its id.
 */
package seltevo.billing.module.script;

import seltevo.billing.module.common.BGControlPanelListSelect;
import seltevo.billing.module.common.BGControlPanelPluginControls;
import seltevo.billing.module.common.BSHEditor;
import seltevo.billing.module.common.CheckListener;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.script.common.bean.Revision;
import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptBackup;
import ru.seltevo.bgbilling.kernel.script.common.service.ScriptService;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.xml.JAXBUtils;

/**
 * Throughout, id is either the text "new" or a numeric function id as text; the history, backup
 * and revision checks depend on telling these two apart.
 */
public class FunctionEditor extends BGPanel
{
    /** Card layout */
    private CardLayout cardLayout = new CardLayout();


    /** Backup&History panel */
    private BackupHistoryBGPanel bhPanel;

    /** Module frame */
    private ScriptFunctions scriptFunctions;
    /** Script ID */
    private String scriptId;


/* Components
-------------------------------------------------------------------------------------------------*/

    /** Title field */
    private JTextField title_TF = new JTextField();
    /** Code area */
    private BSHEditor code_TA = new BSHEditor();
    /** Event types list */
    private BGControlPanelListSelect eventTypes = new BGControlPanelListSelect();


    /** Current revision */
    private Revision currentRevision = new Revision();


/* Buttons
-------------------------------------------------------------------------------------------------*/

    /** Save button */
    private JButton saveButton = new JButton();


    /**
     * Created in jbInit under this class's name; invokeSetData is called on it after every load in
     * setData.
     */
    private BGControlPanelPluginControls bgPluginnedPanel;

//*************************************************************************************************

    public FunctionEditor( ScriptFunctions scriptFunctions )
    {
        // Stored before jbInit, but only init and cancelPressed read it: init for the
        // global-script flag, cancelPressed to hide the editor.
        this.scriptFunctions = scriptFunctions;
        try
        {
            // Any exception here is only printed, so construction goes on with whatever part of
            // the layout was built.
            jbInit();
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }

        // Ctrl+S in the code pane runs the same save path as the save button.
        code_TA.getTextPane().addKeyListener( new KeyAdapter()
        {
            @Override
            public void keyPressed( KeyEvent e )
            {
                // The test only requires the Ctrl bit among the extended modifiers, so
                // Ctrl+Shift+S also saves.
                if( ( e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK ) > 0 && e.getKeyCode() == KeyEvent.VK_S )
                    save();
            }
        } );
    }

//*************************************************************************************************

    private void jbInit() throws Exception
    {
        // The panel holds the "main" and "history" cards added at the end of jbInit; cardLayout is
        // also handed to the history panel.
        setLayout( cardLayout );

        JPanel mainPanel = new JPanel( new GridBagLayout() );


//                                             Parameters panel
//*************************************************************************************************

        JPanel paramPanel = new JPanel();
        paramPanel.setBorder( new BGTitleBorder( " Параметры " ) );
        paramPanel.setLayout( new GridBagLayout() );
        // Minimum and preferred width are both 300, so the parameters column keeps its width while
        // the code panel takes the spare space.
        paramPanel.setMinimumSize( new Dimension( 300, 400 ) );
        paramPanel.setPreferredSize( new Dimension( 300, 400 ) );


//                                               Code panel
//*************************************************************************************************

        JPanel codePanel = new JPanel();
        codePanel.setBorder( new BGTitleBorder( " Код функции " ) );
        codePanel.setLayout( new GridBagLayout() );


//                                               Control panel
//*************************************************************************************************

        JPanel controlPanel = new JPanel();
        controlPanel.setLayout( new GridBagLayout() );

        eventTypes.setBorder( new BGTitleBorder( " События " ) );
        title_TF.setMinimumSize( new Dimension( 150, 24 ) );
        title_TF.setPreferredSize( new Dimension( 200, 24 ) );

        JButton closeButton = new JButton();
        closeButton.setToolTipText( "" );
        closeButton.setText( "Закрыть" );
        closeButton.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                cancelPressed();
            }
        } );

        saveButton.setText( "Сохранить" );
        saveButton.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                save();
            }
        } );
        // The save button starts disabled and is enabled only by the change listeners registered
        // below.
        buttonChange( false );

        JButton historyButton = new JButton();
        historyButton.setText( "История" );
        historyButton.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // History opens only for a function that already has a numeric id greater than
                // zero; id "new" parses as -1.
                Integer scriptId = Utils.parseInt( id, -1 );
                if( scriptId.intValue() > 0 )
                {
                    // The history panel is given the numeric id before its setData runs, so it
                    // loads entries for this function.
                    bhPanel.currentId = scriptId;
                    bhPanel.setData();
                    cardLayout.show( FunctionEditor.this, "history" );
                }
            }
        } );

        JButton backupButton = new JButton();
        backupButton.setText( "Сохранить резервную копию" );
        backupButton.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // As with history, a backup needs a stored function; id "new" parses as -1.
                Integer scriptId = Utils.parseInt( id, -1 );
                if( scriptId.intValue() > 0 )
                {
                    // The backup takes the current title and code from the editor, including
                    // unsaved edits, not the last stored version.
                    String comment = JOptionPane.showInputDialog( "Укажите комментарий" );
                    // A blank comment aborts before any request is built.
                    if( Utils.isBlankString( comment ) ) return;

                    try
                    {
                        ScriptBackup backup = new ScriptBackup();
                        backup.setId( -1 );
                        backup.setScriptId( scriptId );
                        backup.setComment( comment );
                        backup.setTitle( title_TF.getText() );
                        backup.setScript( code_TA.getText() );
                        backup.setType( ScriptBackup.FUNCTION );
                        // A failed backup only shows an error dialog; the editor state and save
                        // button are left as they were.
                        getContext().getPort( ScriptService.class ).backup( backup );
                    }
                    catch( BGException ex )
                    {
                        ClientUtils.showErrorMessageDialog( ex );
                    }
                }
            }
        } );


//                                               Layout
//*************************************************************************************************

        paramPanel.add( new JLabel( "Название:" ), new GridBagConstraints( 0, 0, 1, 1, 0, 0,
                                        GridBagConstraints.WEST, GridBagConstraints.NONE,
                                        new Insets( 0, 5, 5, 0 ), 0, 0 ) );

        paramPanel.add( title_TF, new GridBagConstraints( 1, 0, 1, 1, 1, 0,
                                        GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                                        new Insets( 0, 5, 5, 5 ), 0, 0 ) );

        paramPanel.add( eventTypes, new GridBagConstraints( 0, 1, 2, 1, 1, 1,
                                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                        new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        codePanel.add( code_TA, new GridBagConstraints( 0, 0, 1, 1, 1, 1,
                                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                        new Insets( 0, 5, 5, 5 ), 0, 0 ) );

        controlPanel.add( backupButton, new GridBagConstraints( 0, 0, 1, 1, 0, 0,
                                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                        new Insets( 0, 5, 0, 0 ), 0, 0 ) );

        controlPanel.add( historyButton, new GridBagConstraints( 1, 0, 1, 1, 0, 0,
                                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                        new Insets( 0, 5, 0, 0 ), 0, 0 ) );

        controlPanel.add( saveButton, new GridBagConstraints( 2, 0, 1, 1, 0, 0,
                                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                        new Insets( 0, 5, 0, 0 ), 0, 0 ) );

        controlPanel.add( closeButton, new GridBagConstraints( 3, 0, 1, 1, 0, 0,
                                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                                        new Insets( 0, 5, 0, 5 ), 0, 0 ) );

        bgPluginnedPanel = new BGControlPanelPluginControls( FunctionEditor.class.getName(), this );
        bgPluginnedPanel.invokeInitBGPanel( null, -1 );

        // The parameters panel fills column 0 over rows 0 and 1; the code panel (weight 1 both
        // ways) and the plugin panel share column 1.
        mainPanel.add( paramPanel, new GridBagConstraints( 0, 0, 1, 2, 0, 0,
                                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                        new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        mainPanel.add( codePanel, new GridBagConstraints( 1, 0, 1, 1, 1, 1,
                                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                        new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        mainPanel.add( bgPluginnedPanel, new GridBagConstraints( 1, 1, 1, 1, 0, 0,
                                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                        new Insets( 0, 2, 0, 2 ), 0, 0 ) );

        // The buttons span both columns on row 2 and sit at the right edge.
        mainPanel.add( controlPanel, new GridBagConstraints( 0, 2, 2, 1, 0, 0,
                                        GridBagConstraints.EAST, GridBagConstraints.NONE,
                                        new Insets( 5, 0, 5, 5 ), 0, 0 ) );


//                                          Editor change listeners
//*************************************************************************************************

        DocumentListener dlistener = new DocumentListener()
        {
            // All three document callbacks mark the form as changed, so any insertion, removal or
            // attribute change enables saving.
            @Override
            public void changedUpdate( DocumentEvent e )
            {
                buttonChange( true );
            }

            @Override
            public void insertUpdate( DocumentEvent e )
            {
                buttonChange( true );
            }

            @Override
            public void removeUpdate( DocumentEvent e )
            {
                buttonChange( true );
            }
        };

        // Both documents share one listener, and setText on either also fires it; setData
        // therefore disables the button again after loading.
        code_TA.getTextPane().getDocument().addDocumentListener( dlistener );
        title_TF.getDocument().addDocumentListener( dlistener );
        // A key press or mouse click on the event list counts as a change even when no check state
        // toggles.
        new CheckListener( eventTypes.getList() )
        {
            @Override
            public void keyPressed( KeyEvent e )
            {
                buttonChange( true );
            }

            @Override
            public void mouseClicked( MouseEvent e )
            {
                buttonChange( true );
            }
        };

        add( mainPanel, "main" );


//                                           History panel
//*************************************************************************************************

        add( bhPanel = new BackupHistoryBGPanel( ScriptBackup.FUNCTION, cardLayout, this ), "history" );


        // The main editor is shown first; the history card is reached only through the history
        // button.
        cardLayout.show( this, "main" );
    }

//*************************************************************************************************

    @Override
    public void setData()
    {
        // The event type list is requested once per panel, on the first setData call, before any
        // function data is filled in.
        if( !init )
        {
            init();
            init = true;
        }

        // A new function gets an empty title, a sample onEvent body and no event types, with no
        // server request.
        if( id.equals( "new" ) )
        {
            title_TF.setText( "" );
            String defaultCode = "import seltevo.billing.server.util.*;\n\npublic void onEvent( event, setup, con, conSlave )\n{\n" +
                                 "\tprint( \"Hello, world!\" );\n}";
            code_TA.setText( defaultCode );

            eventTypes.setListValues( null );
        }
        else
        {
            Request req = new Request();
            req.setModule( module );
            req.setAction( "GetFunction" );
            req.setAttribute( "id", id );
            Document doc = getDocument( req );

            // On a failed status nothing is overwritten, so the fields keep what was shown before.
            if( ClientUtils.checkStatus( doc ) )
            {
                eventTypes.setListValues( XMLUtils.selectText( doc, "//function/@event_types" ) );
                title_TF.setText( XMLUtils.selectText( doc, "//function/@title" ) );
                code_TA.setText( ClientUtils.linesToString( XMLUtils.selectElement( doc, "//code" ) ) );
                // These values form the baseline that isActual compares against the server's
                // latest revision before overwriting.
                currentRevision.setId( Utils.parseInt( id ) );
                currentRevision.setUserId( Utils.parseInt( XMLUtils.selectText( doc, "//function/@userId" ) ) );
                currentRevision.setTimeRevision( TimeUtils.convertStringToDate( XMLUtils.selectText( doc, 
                        "//function/@timeRevision" ), "yyyy-MM-dd HH:mm:ss" ) );
            }
        }

        // Must come after all setText calls, since those fire the document listeners and would
        // leave the freshly loaded form marked as changed.
        buttonChange( false );
        bgPluginnedPanel.invokeSetData();
    }

//*************************************************************************************************

    /** Change save buttons */
    private void buttonChange( boolean enable )
    {
        // setEnabled is called only when the state really differs.
        if( saveButton.isEnabled() != enable ) saveButton.setEnabled( enable );
    }

//*************************************************************************************************

    /** Initialize list of event types */
    private void init()
    {
        Request request = new Request();
        request.setModule( module );
        request.setAction( "EventTypeList" );
        // The global-script flag of the owning module frame decides which event types the server
        // returns.
        request.setAttribute( "globalScript", scriptFunctions.isGlobalScript() );
        Document doc = getDocument( request );

        if( ClientUtils.checkStatus( doc ) )
        {
            ClientUtils.buildList( eventTypes.getList(), XMLUtils.selectNode( doc, "//list" ), "" );
        }
    }

//*************************************************************************************************

    /** Get request for update */
    private Request getUpdateRequest()
    {
        // Each call builds a fresh request from the current fields, so save can send a second
        // request without the validate attribute of the first.
        Request req = new Request();
        req.setModule( module );
        req.setAction( "UpdateFunction" );
        req.setAttribute( "id", id );
        // scriptId comes from setScriptId and is sent as is, so it should be set before any save.
        req.setAttribute( "script_id", scriptId );
        req.setAttribute( "title", title_TF.getText() );
        req.setAttribute( "code", code_TA.getText() );
        req.setAttribute( "event_types", eventTypes.getListValues() );
        return req;
    }

//*************************************************************************************************

    /** Update function */
    private void save()
    {
        // An empty title stops saving with an error dialog before any request is sent.
        if( Utils.isEmptyString( title_TF.getText() ) )
        {
            ClientUtils.showErrorMessageDialog( "Введите название функции!" );
            return;
        }

        Request req = getUpdateRequest();
        // The first pass only asks the server to check the code; the answer carries
        // validationError and its end position.
        req.setAttribute( "validate", "1" );
        Document doc = getDocument( req );
        if( ClientUtils.checkStatus( doc ) )
        {
            Element rootNode = doc.getDocumentElement();
            String validationError = rootNode.getAttribute( "validationError" );
            if( Utils.notBlankString( validationError ) )
            {
                // Missing or unparsable position attributes become -1.
                int line2 = Utils.parseInt( rootNode.getAttribute( "validationErrorEndLine" ), -1 );
                int column2 = Utils.parseInt( rootNode.getAttribute( "validationErrorEndColumn" ), -1 );
                // The confirmation question is appended to the server's error text, so one dialog
                // shows both.
                validationError += "\nСохранить скрипт?";
                if( JOptionPane.showConfirmDialog( JOptionPane.getRootFrame(), validationError,
                        "Ошибка валидации скрипта", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE )
                        == JOptionPane.NO_OPTION )
                {
                    // Declining places a zero-length selection at the error's end position and
                    // stops; accepting does the same below and goes on saving.
                    code_TA.select( line2, column2, line2, column2 );
                    return;
                }
                code_TA.select( line2, column2, line2, column2 );
            }

            // Runs only when the validation request itself succeeded; a user who refuses to
            // overwrite a newer revision leaves the form unsaved and the button enabled.
            if( isActual() )
            {
                // Rebuilt rather than reused, so this second request lacks validate and really
                // updates the function.
                req = getUpdateRequest();
                doc = getDocument( req );

                if( ClientUtils.checkStatus( doc ) )
                {
                    // The returned revision becomes the new baseline, and its id replaces id, so
                    // after the first save of a "new" function id holds the number the server
                    // assigned.
                    currentRevision = JAXBUtils.unmarshal( doc, "/data/revision", Revision.class );
                    id = String.valueOf( currentRevision.getId() );
                    buttonChange( false );
                }
            }
        }
    }

//*************************************************************************************************

    /** Save, if necessary, and hide editor */
    private void cancelPressed()
    {
        // The question is asked only when there are unsaved changes; answering no discards them.
        if( saveButton.isEnabled() && JOptionPane.showConfirmDialog( JOptionPane.getRootFrame(),
                "Сохранить изменения?", "Выход", JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION ) save();
        // The editor is hidden in every case, even when the save above stopped on validation, a
        // revision conflict or an error.
        scriptFunctions.hideEditor();
    }

//*************************************************************************************************

    public void setScriptId( String scriptId )
    {
        this.scriptId = scriptId;
    }

//*************************************************************************************************

    /** Return if version is actual */
    private boolean isActual()
    {
        // A new function has no stored revision, so it always counts as current.
        if( !id.equals( "new" ) )
        {
            Revision sr = getLastRevision();
            Date newTime = sr.getTimeRevision();
            Date oldTime = currentRevision.getTimeRevision();
            // The user is asked when the server has a revision time and ours is missing or
            // differs, for example a load at 10:00 and a server time of 10:05; equal times save
            // without a question.
            if( newTime != null && (oldTime == null || oldTime.compareTo( newTime ) != 0 ) )
                return JOptionPane.showConfirmDialog( JOptionPane.getRootFrame(),
                        "Скрипт был изменен " + sr.getUserName() + " пока вы правили, все равно сохранить?",
                        "Контроль версий", JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION;
        }
        return true;
    }

//*************************************************************************************************

    /** Return last revision */
    private Revision getLastRevision()
    {
        // Requests only the revision data of the stored function by adding revision=1 to
        // GetFunction.
        if( id != null )
        {
            Request req = new Request();
            req.setModule( module );
            req.setAction( "GetFunction" );
            req.setAttribute( "id", id );
            req.setAttribute( "revision", "1" );
            Document doc = getDocument( req );

            if( ClientUtils.checkStatus( doc ) )
            {
                return JAXBUtils.unmarshal( doc, "/data/revision", Revision.class );
            }
        }
        // Returned when id is null or the request status check fails.
        return null;
    }

//*************************************************************************************************

    @Override
    public void deleteItem()
    {
        // Deletion goes to the history panel while it is visible; otherwise the base panel's
        // deleteItem handles it.
        if( bhPanel.isShowing() )
            bhPanel.deleteItem();
        else
            super.deleteItem();
    }

//*************************************************************************************************
}
