/*
 * Tariff-tree node that ties one service from the "services" directory to a daily charging mode,
 * either "авансом за месяц" (code "0") or "до текущего дня" (code "1"). The node keeps its
 * settings as string pairs in the node data hash. extractData reads "type" and "sid" from that
 * hash for both the tree label and the editor. serializeData writes them back along with
 * "mode"="day". The directory is set in init, and the combos are built lazily by getEditorPanel,
 * which loadData depends on.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree.npay;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.ComboBoxItem;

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

public class DayCalculateModeTariffTreeNode
    extends DefaultTariffTreeNode
{
    private static Icon icon = ClientUtils.getIcon("services");

    private JLabel view;
    private String calcType;
    private int sid;
    private BGComboBox<IdTitle> serviceCombo;
    private BGComboBox<ComboBoxItem> calcTypeCombo;
    private Directory dir;

    @Override
    public void init( int id, int mtree, String type, TariffTree tree, ModuleTariffConfig config, TariffTreeNode parent, Map<Integer, List<Element>> childsArray )
    {
        super.init( id, mtree, type, tree, config, parent, childsArray );
        // The directory is looked up once per node; initEdit and getView both read it, so they
        // only work after init has run.
        dir = getDirManager().getDirectory( "services" );
    }

    private void initEdit()
    {
        // Both combos are created together and reused, so a single null check guards the pair;
        // reopening the editor keeps the same widgets.
        if( calcTypeCombo == null )
        {
            calcTypeCombo = new BGComboBox<>();
            // The ids "0" and "1" are the values written as "type" and the suffixes getView tests
            // for.
            calcTypeCombo.addItem( new ComboBoxItem( "0", "авансом за месяц" ) );
            calcTypeCombo.addItem( new ComboBoxItem( "1", "до текущего дня" ) );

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
        edit.add( new JLabel( " подневной режим снятия " ) );
        edit.add( calcTypeCombo );

        return edit;
    }

    @Override
    public Component getView()
    {
        if( view == null )
        {
            view = new JLabel( icon, SwingConstants.LEFT );
        }

        // The data is re-read on every call so the label always shows the currently stored values.
        extractData();

        StringBuffer title = new StringBuffer( 100 );
        title.append( dir.getValue( sid ) );

        title.append( " подневной режим снятия" );

        // A stored type ending in "0" or "1" selects the mode text. Any other value, including an
        // empty string for a missing "type", leaves the label with no mode wording.
        if( calcType.endsWith( "0" ) )
        {
            title.append( " авансом за месяц" );
        }
        else if( calcType.endsWith( "1" ) )
        {
            title.append( " до текущего дня" );
        }

        view.setText( title.toString() );

        return view;
    }

    private void extractData()
    {
        Map<String, String> data = getDataInHash();

        calcType = Utils.maskNull( data.get( "type" ) );
        // A missing or unparsable "sid" falls back to 0.
        sid = Utils.parseInt( data.get( "sid" ), 0 );
    }

    @Override
    protected void loadData()
    {
        // The combos are only created in initEdit, so this depends on getEditorPanel having run
        // before it.
        extractData();

        ClientUtils.setComboBoxSelection( calcTypeCombo, calcType );

        setDirectoryItemSelection( serviceCombo, sid );
    }

    @Override
    protected void serializeData()
    {
        Map<String, String> data = new HashMap<>();

        data.put( "type", ClientUtils.getIdFromComboBox( calcTypeCombo ) );
        data.put( "sid", String.valueOf( getIdFromDirectoryCombo( serviceCombo ) ) );
        // "day" separates this record from the one the monthly-mode node writes with "month".
        data.put( "mode", "day" );

        setDataInHash( data );
    }
}
