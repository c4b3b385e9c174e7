/*
 * Tariff tree node that keeps one cost map id in its data hash, shows it as an icon label with the
 * map's title, and lets the user pick the map from a combo box. init has to run first, because it
 * fetches the "costMap" directory that both the view and the editor read. The view re-reads the
 * hash on each call, serializeData writes the combo choice back into the hash, and XML loading and
 * saving cover the hash and the child nodes.
 */
package ru.seltevo.bgbilling.kernel.base.phone.client;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.directory.tariff.common.Directory;
import ru.seltevo.bgbilling.kernel.tariff.client.ModuleTariffConfig;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.DefaultTariffTreeNode;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.TariffTree;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.TariffTreeNode;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.model.IdTitle;

public class CostMapTariffTreeNode extends DefaultTariffTreeNode
{
    private static Icon icon = ClientUtils.getIcon( "world" );

    private Directory dir;

    private int costMapId;
    private String costMapTitle;

    private JLabel view;

    private JPanel editor;
    
    private BGUComboBox<IdTitle> costMapCombo;

    public void init(int id, int mtree, String type,
            TariffTree tree, ModuleTariffConfig config,
            TariffTreeNode parent, Map<Integer, List<Element>> childsArray)
    {
        super.init(id, mtree, type, tree, config, parent, childsArray);
        // This directory turns cost map ids into titles and supplies the items for the editor's
        // combo box.
        dir = getDirManager().getDirectory( "costMap" );
    }

    private void extractData()
    {
        Map<String, String> hash = getDataInHash();

        costMapId = Utils.parseInt(hash.get("costMapId"));
        costMapTitle = dir.getValue(costMapId);
    }

    protected JPanel getEditorPanel()
    {
        // The editor is built once and reused; only its selection is refreshed on later calls.
        if( editor == null )
        {
            costMapCombo = new BGUComboBox<IdTitle>();
            editor = new JPanel();
            editor.add( costMapCombo );

            costMapCombo.setData( dir.getItems() );
        }

        Map<String, String> hash = getDataInHash();

        // The selection is taken from the stored hash each time, so the editor always opens on the
        // saved value.
        costMapCombo.setSelectedItem( Utils.parseInt( hash.get( "costMapId" ) ) );

        return editor;
    }

    public Component getView()
    {
        if( view == null )
        {
            view = new JLabel( icon, JLabel.LEFT );
        }

        // Data is extracted again on every call, so the label follows changes saved after it was
        // first built.
        extractData();

        view.setText( "Использовать карту цен: " + costMapTitle );
        return view;
    }

    protected void serializeData()
    {
        Map<String, String> hash = new HashMap<String, String>();
        // This needs costMapCombo, so getEditorPanel must have run first; the new hash holds only
        // this key.
        hash.put( "costMapId", String.valueOf( costMapCombo.getSelectedItem().getId() ) );
        setDataInHash( hash );
    }

    public void serializeToXML(Element el)
    {
        serializeHashToXML(el);
        serializeChildsToXML(el);
    }

    public void loadFromXML(Element el)
    {
        loadHashFromXML( el );
        loadChildsFromXML( el );
    }
}
