/*
 * Shows the codes of one zone map (the inherited id) in a tree table loaded from
 * GeographicCodeTree. New and edit fetch the zone list with the "Zone" action, offer it in a
 * confirm dialog, and send ZoneMapItemUpdate for the selected codes. Delete sends the same update
 * with zone 0. After each successful update the tree is reloaded. selectedCodes reads the tree
 * selection anew at each call.
 */
package seltevo.billing.module.tariff.voice;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Container;
import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import seltevo.billing.module.tariff.voice.table.ZoneModel;
import seltevo.billing.module.tariff.voice.table.ZoneNode;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.table.tree.JTreeTable;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.model.IdTitle;

/**
 * Зоны кодов одной карты зон (id - карта): дерево географических кодов с зоной каждого кода.
 * Новая запись и правка назначают выбранным кодам зону, удаление снимает её. "Назад"
 * возвращает к списку карт (карточка "table" родителя).
 */
public class ServiceConfigZone
    extends BGPanel
{
    private final ZoneModel model = new ZoneModel();
    private final JTreeTable treeTable = new JTreeTable( model );
    private final JLabel titleLabel = new JLabel();

    public ServiceConfigZone()
    {
        super( new BorderLayout() );
        model.init( treeTable.getTree() );
        JButton back = new JButton( "Назад к картам" );
        // Expects the parent to use a CardLayout with a card named "table"; any other layout fails
        // the cast.
        back.addActionListener( e -> {
            Container parent = getParent();
            ((CardLayout)parent.getLayout()).show( parent, "table" );
        } );
        JPanel top = new JPanel( new BorderLayout() );
        top.add( titleLabel, BorderLayout.CENTER );
        top.add( back, BorderLayout.EAST );
        add( top, BorderLayout.NORTH );
        add( new JScrollPane( treeTable ), BorderLayout.CENTER );
    }

    public void setTitle( String title )
    {
        titleLabel.setText( " Карта: " + title );
    }

    @Override
    public void setData()
    {
        Request request = new Request();
        request.setModule( "tariff.voice" );
        request.setModuleId( getModuleId() );
        request.setAction( "GeographicCodeTree" );
        request.setAttribute( "map_id", id );
        // try-with-resources closes the stream even if loading fails; any error, including one
        // from model.load, is shown in a dialog.
        try( InputStream is = getInputStream( request ) )
        {
            model.load( is );
        }
        catch( Exception e )
        {
            ClientUtils.showErrorMessageDialog( e );
        }
    }

    @Override
    public void newItem()
    {
        // Adding and editing do the same thing: assign a zone to the selected codes.
        editItem();
    }

    /**
     * Назначает зону, выбранную в диалоге, выделенным кодам.
     */
    @Override
    public void editItem()
    {
        Request request = new Request();
        request.setModule( "tariff.voice" );
        request.setModuleId( getModuleId() );
        request.setAction( "Zone" );
        Document doc = getDocument( request );
        // The zone list is requested before the selection is checked, so a request goes out even
        // when no code is selected.
        if( !ClientUtils.checkStatus( doc ) || selectedCodes().isEmpty() )
        {
            return;
        }
        JComboBox<IdTitle> zones = new JComboBox<>();
        for( Element zone : XMLUtils.selectElements( doc, "//zones/zone" ) )
        {
            // A missing or non-numeric zone id makes parseInt throw, so no dialog is shown.
            zones.addItem( new IdTitle( Integer.parseInt( zone.getAttribute( "id" ) ), zone.getAttribute( "title" ) ) );
        }
        // The dialog title lists the codes, for example "Зона кодов 7495,7812". Cancel, or a combo
        // with no zones, changes nothing.
        if( JOptionPane.showConfirmDialog( this, zones, "Зона кодов " + selectedCodes(), JOptionPane.OK_CANCEL_OPTION ) == JOptionPane.OK_OPTION
            && zones.getSelectedItem() != null )
        {
            setZone( ((IdTitle)zones.getSelectedItem()).getId() );
        }
    }

    @Override
    public void deleteItem()
    {
        if( !selectedCodes().isEmpty() )
        {
            // Zone id 0 is what removes the zone from the selected codes.
            setZone( 0 );
        }
    }

    private void setZone( int zoneId )
    {
        Request request = new Request();
        request.setModule( "tariff.voice" );
        request.setModuleId( getModuleId() );
        request.setAction( "ZoneMapItemUpdate" );
        request.setAttribute( "map_id", id );
        // The codes are read from the selection again at send time, as the same comma-separated
        // string shown in the dialog.
        request.setAttribute( "codes", selectedCodes() );
        request.setAttribute( "zone_id", String.valueOf( zoneId ) );
        if( ClientUtils.checkStatus( getDocument( request ) ) )
        {
            setData();
        }
    }

    private String selectedCodes()
    {
        StringBuilder codes = new StringBuilder();
        TreePath[] paths = treeTable.getTree().getSelectionPaths();
        if( paths != null )
        {
            for( TreePath path : paths )
            {
                ZoneNode node = (ZoneNode)path.getLastPathComponent();
                // Nodes with a null or empty code are skipped; if every selected node lacks a
                // code, the result is "" and edit and delete do nothing.
                if( node.code != null && node.code.length() > 0 )
                {
                    codes.append( codes.length() > 0 ? "," : "" ).append( node.code );
                }
            }
        }
        return codes.toString();
    }
}
