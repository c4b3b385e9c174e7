/*
 * Edits one CustomTemplate in place of the parent's table panel. fillPanelEditor loads the fields
 * and hides the table, and save writes the fields back, sends the template through the parent's
 * dynCodeService and runs the parent's refresh action. Cancel only swaps the table back. The
 * template stays in current between these calls, so fillPanelEditor must run before save.
 */
package ru.seltevo.bgbilling.kernel.dynamic.client;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.dynamic.common.templates.CustomTemplate;

/**
 * Editor of one template of {@link DynamicCodeTemplatePanel}, shown in place of its table: title, comment,
 * extension ("java" for a class, blank for a plain resource) and the text. Saving or cancelling brings the table back.
 */
public class DynamicCodeTemplateEditPanel
    extends JPanel
{
    /**
     * Supplies the table panel to hide and show, the service for saving, and the refresh action.
     */
    private final DynamicCodeTemplatePanel parent;

    private final JTextField title = new JTextField();
    private final JTextField comment = new JTextField();
    private final JTextField extension = new JTextField( 10 );
    private final JTextArea templateData = new JTextArea( 20, 60 );

    /**
     * The template being edited. save changes this same object before sending it to the server.
     */
    private CustomTemplate current;

    public DynamicCodeTemplateEditPanel( DynamicCodeTemplatePanel parent )
    {
        super( new GridBagLayout() );
        this.parent = parent;

        JButton save = new JButton( "Сохранить" );
        save.addActionListener( e -> save() );
        JButton cancel = new JButton( "Отмена" );
        cancel.addActionListener( e -> close() );
        JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
        buttons.add( save );
        buttons.add( cancel );

        addField( "Название:", title, 0 );
        addField( "Комментарий:", comment, 1 );
        addField( "Расширение:", extension, 2 );
        add( new JLabel( "Шаблон:" ), new GridBagConstraints( 0, 3, 2, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
        // The only component with weighty 1, so the text area takes all extra height. Rows 0-2
        // hold the fields and row 5 the buttons.
        add( new JScrollPane( templateData ), new GridBagConstraints( 0, 4, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 3, 5, 0, 5 ), 0, 0 ) );
        add( buttons, new GridBagConstraints( 0, 5, 2, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
    }

    private void addField( String label, JTextField field, int row )
    {
        add( new JLabel( label ), new GridBagConstraints( 0, row, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 0 ), 0, 0 ) );
        add( field, new GridBagConstraints( 1, row, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
    }

    /**
     * Opens the editor on the template, or on a new one for null.
     */
    public void fillPanelEditor( CustomTemplate template )
    {
        // For null, a new CustomTemplate is created, so saving it sends a template that did not
        // exist before.
        current = template != null ? template : new CustomTemplate();
        title.setText( current.getTitle() );
        comment.setText( current.getComment() );
        extension.setText( current.getExtension() );
        templateData.setText( current.getTemplateData() );
        // Moves the caret to the start so a long template opens scrolled to its top.
        templateData.setCaretPosition( 0 );

        parent.getTablePanel().setVisible( false );
        setVisible( true );
    }

    private void save()
    {
        try
        {
            current.setTitle( title.getText() );
            current.setComment( comment.getText() );
            // Only the extension is trimmed. The title, comment and text are stored as typed.
            current.setExtension( extension.getText().trim() );
            current.setTemplateData( templateData.getText() );
            parent.dynCodeService.updateTemplate( current );
            // The table is shown again before the refresh action reloads it.
            close();
            parent.performAction( "refresh" );
        }
        catch( Exception e )
        {
            // On failure the editor stays open with the typed values, which current already holds.
            ClientUtils.showErrorMessageDialog( e );
        }
    }

    private void close()
    {
        setVisible( false );
        parent.getTablePanel().setVisible( true );
    }
}
