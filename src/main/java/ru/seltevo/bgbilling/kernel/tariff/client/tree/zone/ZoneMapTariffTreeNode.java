/*
 * Provides a tariff-tree node that picks a zone map from the zone_maps directory and keeps its id
 * under map_id in the node data. getView re-reads the data through extractData on every call, so
 * the label shows the title for the current id. The editor combo is created lazily in
 * getEditorPanel, and loadData and serializeData move the id between that combo and the data. XML
 * carries both the title and the id, but import resolves only the title against the local
 * directory.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree.zone;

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

public class ZoneMapTariffTreeNode
    extends DefaultTariffTreeNode
{
    private static Icon icon = ClientUtils.getIcon("world");

    private JLabel view;

    private JPanel editor;
    private BGComboBox<IdTitle> mapCombo;

    private Directory mapDir;
    private int mapId;
    private String mapTitle;

    @Override
    public void init(
            int id,
            int mtree,
            String type,
            TariffTree tree,
            ModuleTariffConfig config,
            TariffTreeNode parent,
            Map<Integer, List<Element>> nodes)
    {
        super.init(id, mtree, type, tree, config, parent, nodes);

        mapDir = getDirManager().getDirectory("zone_maps");
    }

    @Override
    protected JPanel getEditorPanel()
    {
        if (editor == null)
        {
            editor = new JPanel();
            mapCombo = new BGComboBox<IdTitle>();
            buildDirectoryCombo(mapDir, mapCombo);
            editor.add(new JLabel("Использовать карту зон: "));
            editor.add(mapCombo);
        }
        return editor;
    }

    @Override
    public Component getView()
    {
        if (view == null)
        {
            // The label is created once; its text is rebuilt below on every call.
            view = new JLabel(icon, SwingConstants.LEFT);
        }

        extractData();

        StringBuilder sb = new StringBuilder(20);
        sb.append("Использовать карту зон: ");
        sb.append(mapTitle);
        view.setText(sb.toString());

        return view;
    }

    private void extractData()
    {
        Map<String, String> data = getDataInHash();
        // Refreshes both mapId and mapTitle from the stored data; mapDir must already have been
        // set by init.
        mapId = Utils.parseInt(data.get("map_id"));
        mapTitle = Utils.maskNull(mapDir.getValue(mapId));
    }

    @Override
    protected void loadData()
    {
        extractData();
        // mapCombo stays null until getEditorPanel has run, so the panel must exist before this is
        // called.
        setDirectoryItemSelection(mapCombo, mapId);
    }

    @Override
    protected void serializeData()
    {
        Map<String, String> data = new HashMap<String, String>();
        int mapId = getIdFromDirectoryCombo(mapCombo);
        data.put("map_id", String.valueOf(mapId));
        setDataInHash(data);
    }

    @Override
    public void serializeToXML(Element el)
    {
        super.serializeToXML(el);

        extractData();
        if (Utils.notEmptyString(mapTitle))
        {
            el.setAttribute("title", mapTitle);
        }
        // The id is written even when no title was found for it.
        el.setAttribute("id", String.valueOf(mapId));

        serializeChildsToXML(el);
    }

    @Override
    public void loadFromXML(Element el)
    {
        HashMap<String, String> data = new HashMap<String, String>(3);
        String title = el.getAttribute("title");
        if (title.length() > 0)
        {
            int id = mapDir.getCode(title);
            // A negative code means the title is unknown here, so it is added to get a new id; a
            // blank title leaves map_id unset.
            if (id < 0)
            {
                id = mapDir.addValue(title);
            }
            data.put("map_id", String.valueOf(id));
        }
        setDataInHash(data);

        saveData();

        loadChildsFromXML(el);
    }
}
