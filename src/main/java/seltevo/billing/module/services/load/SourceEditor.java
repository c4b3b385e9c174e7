/*
 * Edits one source of the "load" module, chosen by the inherited id. setData loads the source with
 * GetSource, unless id is "new", and fills the fields from its attributes and its config and
 * comment child elements. OK calls save, which sends every field with UpdateSource and hides the
 * editor only on success. Cancel hides the editor without sending anything.
 */
package seltevo.billing.module.services.load;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.model.IdTitle;

/**
 * Редактор источника данных модуля "load": id "new" - новый источник, иначе id источника.
 * Сохранение и отмена скрывают редактор.
 */
public class SourceEditor
    extends BGPanel
{
    /** Типы источника, коды как в Source.TYPE_NAMES на сервере; 2 - каталог, остальные - хост. */
    private static final String[] TYPES = { "NetFlow", "FTP", "Каталог", "sFlow", "SNMP", "NetFlow 9", "IPFIX" };

    private final JTextField title = new JTextField();
    private final JComboBox<IdTitle> type = new JComboBox<>();
    private final JTextField hostOrDir = new JTextField();
    private final JTextField user = new JTextField();
    private final JTextField pswd = new JTextField();
    private final JTextField date1 = new JTextField( 10 );
    private final JTextField date2 = new JTextField( 10 );
    private final JTextArea config = new JTextArea( 5, 40 );
    private final JTextArea comment = new JTextArea( 2, 40 );

    public SourceEditor()
    {
        super( new GridBagLayout() );
        // Item ids equal their TYPES index, 0 to 6, so the combo index and the type code are the
        // same number.
        for( int i = 0; i < TYPES.length; i++ )
        {
            type.addItem( new IdTitle( i, TYPES[i] ) );
        }
        row( "Название:", title );
        row( "Тип:", type );
        row( "Хост или каталог:", hostOrDir );
        row( "Логин:", user );
        row( "Пароль:", pswd );
        JPanel dates = new JPanel();
        dates.add( date1 );
        dates.add( new JLabel( " - " ) );
        dates.add( date2 );
        row( "Период (дд.мм.гггг):", dates );
        row( "Конфигурация:", new JScrollPane( config ) );
        row( "Комментарий:", new JScrollPane( comment ) );

        JButton ok = new JButton( "OK" );
        ok.addActionListener( e -> save() );
        JButton cancel = new JButton( "Отмена" );
        cancel.addActionListener( e -> setVisible( false ) );
        JPanel buttons = new JPanel();
        buttons.add( ok );
        buttons.add( cancel );
        // The button row spans both columns (gridwidth 2) and sits at the right edge.
        add( buttons, new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 2, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                                              new Insets( 5, 5, 5, 5 ), 0, 0 ) );
    }

    private void row( String label, JComponent component )
    {
        add( new JLabel( label ), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST,
                                                          GridBagConstraints.NONE, new Insets( 2, 5, 2, 5 ), 0, 0 ) );
        add( component, new GridBagConstraints( 1, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST,
                                                GridBagConstraints.HORIZONTAL, new Insets( 2, 0, 2, 5 ), 0, 0 ) );
    }

    @Override
    public void setData()
    {
        // Stays null for a new source, so attr returns "" for every field and both text areas are
        // cleared.
        Element source = null;
        if( !"new".equals( id ) )
        {
            Request request = new Request();
            request.setModule( "load" );
            request.setModuleId( getModuleId() );
            request.setAction( "GetSource" );
            request.setAttribute( "id", id );
            Document doc = getDocument( request );
            // On a failed status the fields keep whatever they showed before; nothing is reset.
            if( !ClientUtils.checkStatus( doc ) )
            {
                return;
            }
            source = XMLUtils.selectElement( doc, "//source" );
        }
        title.setText( attr( source, "title" ) );
        // A new source starts with index 1 ("FTP"). An existing type is clamped to 0..6: "2"
        // selects "Каталог", and "9" selects index 6.
        type.setSelectedIndex( source == null ? 1 : Math.max( 0, Math.min( TYPES.length - 1, Utils.parseInt( attr( source, "type" ) ) ) ) );
        hostOrDir.setText( attr( source, "host_or_dir" ) );
        user.setText( attr( source, "user" ) );
        pswd.setText( attr( source, "pswd" ) );
        date1.setText( attr( source, "date1" ) );
        date2.setText( attr( source, "date2" ) );
        // Config and comment come from child elements converted with linesToString, not from
        // attributes like the other fields.
        config.setText( source == null ? "" : ClientUtils.linesToString( XMLUtils.selectElement( source, "config" ) ) );
        comment.setText( source == null ? "" : ClientUtils.linesToString( XMLUtils.selectElement( source, "comment" ) ) );
    }

    private void save()
    {
        int sourceType = ((IdTitle)type.getSelectedItem()).getId();
        Request request = new Request();
        request.setModule( "load" );
        request.setModuleId( getModuleId() );
        request.setAction( "UpdateSource" );
        // A new source is sent with id "0"; any other id is passed unchanged.
        request.setAttribute( "id", "new".equals( id ) ? "0" : id );
        request.setAttribute( "mid", String.valueOf( getModuleId() ) );
        request.setAttribute( "title", title.getText() );
        request.setAttribute( "type", String.valueOf( sourceType ) );
        // The attribute name depends on the type: type 2 (directory) sends the field as "path",
        // and every other type sends it as "host".
        request.setAttribute( sourceType == 2 ? "path" : "host", hostOrDir.getText() );
        // The names sent differ from those read in setData (user becomes login, pswd becomes
        // passwd, host_or_dir becomes host or path), so a renamed field must change in both
        // places.
        request.setAttribute( "login", user.getText() );
        request.setAttribute( "passwd", pswd.getText() );
        request.setAttribute( "date1", date1.getText() );
        request.setAttribute( "date2", date2.getText() );
        request.setAttribute( "config", config.getText() );
        request.setAttribute( "comment", comment.getText() );
        // On failure the editor stays open with the user's input, so the values can be corrected
        // and saved again.
        if( ClientUtils.checkStatus( getDocument( request ) ) )
        {
            setVisible( false );
        }
    }

    /**
     * Returns "" for a missing element, so setData can fill a new source through the same calls.
     */
    private static String attr( Element element, String name )
    {
        return element == null ? "" : element.getAttribute( name );
    }
}
