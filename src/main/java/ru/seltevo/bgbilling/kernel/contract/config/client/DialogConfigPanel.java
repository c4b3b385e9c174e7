/*
 * Swing tab for viewing and editing a module's dialog configurations as JSON text. The
 * initialisation action loads dialog keys from DialogConfigService into the list. Double-clicking
 * a key loads its text into the editor and disables the list, so the selected key stays fixed
 * while editing. OK saves the editor text only if it parses as a JSON object, RESET loads the
 * default text for the key, and CLOSE clears the editor and re-enables the list. All service calls
 * go through one lazily created port held in a field.
 */
package ru.seltevo.bgbilling.kernel.contract.config.client;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

import org.json.JSONObject;

import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGUTabPanel;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.contract.config.common.service.DialogConfigService;
import ru.seltevo.common.client.BGButtonPanel;

public class DialogConfigPanel
    extends BGUTabPanel
{
    private JTextArea dialogEditor = null;
    private JList<KeyValue> dialogList = null;
    private BGButtonPanel buttonPanel = null;

    /**
     * Filled on first use by getDialogConfigService and reused afterwards.
     */
    private DialogConfigService dialogConfigService;

    @Override
    protected void jbInit() throws Exception
    {
        setLayout( new GridBagLayout() );

        add( new BGSplitPaneNoBorder( JSplitPane.HORIZONTAL_SPLIT, getListPanel(), getEditorPanel(), 300 ),
                new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets( 5, 5, 5, 5 ), 0, 0 ) );
    }

    protected JPanel getListPanel()
    {
        dialogList = new JList<KeyValue>();
        dialogList.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                // With multiple selection allowed, getSelectedValue yields the lowest selected
                // index. A single click or an empty selection does nothing.
                final KeyValue keyValue = dialogList.getSelectedValue();
                if( keyValue != null && e.getClickCount() == 2 )
                {
                    tryCall( () -> {
                        // The final argument false requests the stored dialog text; RESET sends
                        // true for the same key.
                        dialogEditor.setText( getDialogConfigService().dialogConfigGet(
                                        getContext().getModuleId(), keyValue.getKey(), false ) );
                        // Disabling the list after loading pins the selection, so OK and RESET act
                        // on the key whose text is in the editor.
                        dialogList.setEnabled( false );
                    });
                }
            }
        });
        dialogList.setBorder( BorderFactory.createEmptyBorder( 3, 3, 3, 3 ) );
        dialogList.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );

        JPanel panel = new JPanel( new GridBagLayout() );

        panel.add( new JLabel( "Диалоги:" ),
                new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets( 0, 0, 2, 2 ), 0, 0 ) );

        panel.add( new JScrollPane( dialogList ),
                new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets( 0, 0, 0, 2 ), 0, 0 ) );

        return panel;
    }

    protected JPanel getEditorPanel()
    {
        dialogEditor = new JTextArea();
        dialogEditor.setMargin( new Insets( 3, 3, 3, 3 ) );
        dialogEditor.setFont( new Font( "Monospaced", Font.PLAIN, 13 ) );

        buttonPanel = new BGButtonPanel( BGButtonPanel.OK, BGButtonPanel.RESET, BGButtonPanel.CLOSE );
        buttonPanel.addActionListener( e -> {
            final String actionCommand = e.getActionCommand(); // команда нажатой кнопки
            KeyValue keyValue = dialogList.getSelectedValue(); // выбранный ключ

            if( actionCommand.equals( BGButtonPanel.OK.getActionCommand() ) ) // сохраняем диалог
            {
                // если диалог содержит не валидный json, появится ошибка, метод не срабатывает
                tryCall( () -> {
                    // The parse result is discarded; the constructor serves only as a check, and a
                    // top-level JSON array fails it as well.
                    new JSONObject( dialogEditor.getText() );
                    getDialogConfigService().dialogConfigUpdate(
                            getContext().getModuleId(), keyValue.getKey(), dialogEditor.getText() );
                    // The list stays disabled after saving, since the editor still holds the
                    // dialog; only CLOSE releases it.
                    dialogList.setEnabled( false );
                });
            }
            else if( actionCommand.equals( BGButtonPanel.RESET.getActionCommand() ) ) // сбрасываем до дефолтного диалог
                tryCall( () -> {
                    dialogEditor.setText( getDialogConfigService().dialogConfigGet(
                            getContext().getModuleId(), keyValue.getKey(), true ) );
                    dialogList.setEnabled( false );
                });
            else if( actionCommand.equals( BGButtonPanel.CLOSE.getActionCommand() ) ) // закрываем редактор
            {
                // Clearing the editor and re-enabling the list together end the edit, allowing a
                // different key to be opened.
                dialogEditor.setText( "" );
                dialogList.setEnabled( true );
            }
        });

        JPanel panel = new JPanel( new GridBagLayout() );

        // RELATIVE row placement stacks label, editor and buttons in the order they are added.
        panel.add( new JLabel( "Редактор:" ),
                new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets( 0, 0, 2, 0 ), 0, 0 ) );

        panel.add( new JScrollPane( dialogEditor ),
                new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                        new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        // NONE fill with EAST anchoring keeps the buttons at natural size on the right edge.
        panel.add( buttonPanel,
                new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.NONE,
                        new Insets( 10, 0, 5, 0 ), 0, 0 ) );

        return panel;
    }

    protected DialogConfigService getDialogConfigService()
    {
        // The port is requested once with index 0 and cached, so each later call reuses the same
        // instance.
        if( dialogConfigService == null )
            dialogConfigService = getContext().getPort( DialogConfigService.class, 0 );

        return dialogConfigService;
    }

    @Override
    protected void initActions()
    {
        new BGActionInit( e -> performAction( "initKeyList" ) );

        // Refresh is a no-op here; the list is reloaded only through initKeyList.
        new BGActionRefresh( e -> { });

        new DefaultAction( "initKeyList", "R" )
        {
            @Override
            public void actionPerformedImpl( ActionEvent e ) throws Exception
            {
                // The model is rebuilt from scratch, keeping the order of the keys returned for
                // the current module.
                final List<KeyValue> keys = getDialogConfigService().dialogConfigList( getContext().getModuleId() );

                DefaultListModel<KeyValue> listModel = new DefaultListModel<KeyValue>();
                for( final KeyValue keyValue : keys )
                    listModel.addElement( keyValue );

                dialogList.setModel( listModel );
            }
        };
    }
}
