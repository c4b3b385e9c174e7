/*
 * Tariff-tree node that ties one service from the "services" directory to monthly charging.
 * extractData reads "sid" from the node data hash, and both the label and the editor selection use
 * it. serializeData stores the chosen service id with "mode"="month". The fields are protected and
 * the two suffix methods can be overridden, so subclasses can reuse this editor and label with
 * different wording.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree.npay;

import seltevo.billing.module.common.BGComboBox;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.directory.tariff.common.Directory;
import ru.seltevo.bgbilling.kernel.tariff.client.ModuleTariffConfig;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.DefaultTariffTreeNode;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.TariffTree;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.TariffTreeNode;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

public class MonthCalculateModeTariffTreeNode
    extends DefaultTariffTreeNode
{
    /**
     * One icon shared by every node of this type and its subclasses.
     */
    protected static Icon icon = ClientUtils.getIcon( "services" );

    protected Component view;
    protected int sid;
    protected BGComboBox<IdTitle> serviceCombo;
    protected Directory dir;

    @Override
    public void init( int id, int mtree, String type, TariffTree tree, ModuleTariffConfig config, TariffTreeNode parent, Map<Integer, List<Element>> childsArray )
    {
        super.init( id, mtree, type, tree, config, parent, childsArray );
        // The directory is fetched once in init; initEdit and getView use it and need init to have
        // run first.
        dir = getDirManager().getDirectory( "services" );
    }

    protected void initEdit()
    {
        // The combo is built lazily on the first editor open and kept for later opens.
        if( serviceCombo == null )
        {
            serviceCombo = new BGComboBox<>( dir.getItems() );
        }
    }

    @Override
    protected JPanel getEditorPanel()
    {
        initEdit();

        JPanel edit = new JPanel();
        edit.add( new JLabel( "Услуга " ) );
        edit.add( serviceCombo );
        edit.add( new JLabel( getEditorSuffix() ) );

        return edit;
    }

    @Override
    public Component getView()
    {
        // The data is re-read on each call so the label matches what is currently stored.
        extractData();

        String value = dir.getValue( sid );

        StringBuffer title = new StringBuffer( 100 );
        // If the directory has no title for the stored sid, a visible placeholder appears instead
        // of the text "null".
        title.append( value == null ? "<УСЛУГА НЕ ЗАДАНА>" : value );
        title.append( getLabelSuffix() );

        if( view == null )
        {
            view = new JLabel( icon, SwingConstants.LEFT );
        }

        ((JLabel)view).setText( title.toString() );

        return view;
    }

    /**
     * Hook for the text after the service combo in the editor; subclasses override it to change
     * the wording.
     */
    protected String getEditorSuffix()
    {
        return " помесячное снятие  ";
    }

    protected String getLabelSuffix()
    {
        return " помесячный режим снятия";
    }

    protected void extractData()
    {
        Map<String, String> data = getDataInHash();

        // A missing or unparsable "sid" falls back to 0.
        sid = Utils.parseInt( data.get( "sid" ), 0 );
    }

    @Override
    protected void loadData()
    {
        extractData();

        // serviceCombo exists only after initEdit, so getEditorPanel must be called before this.
        setDirectoryItemSelection( serviceCombo, sid );
    }

    @Override
    protected void serializeData()
    {
        Map<String, String> data = new HashMap<>();

        data.put( "sid", String.valueOf( getIdFromDirectoryCombo( serviceCombo ) ) );
        // "month" separates this record from the daily-mode node's "day".
        data.put( "mode", "month" );

        setDataInHash( data );
    }
}
