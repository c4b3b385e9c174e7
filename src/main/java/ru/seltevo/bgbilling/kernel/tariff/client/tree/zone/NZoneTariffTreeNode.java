/*
 * Provides a tariff-tree node that picks one zone from the zones directory and stores its id under
 * the zone key of the node data. The tree label shows the zone title, recomputed by updateView
 * through extractData whenever data is set or serialized. The properties panel with the zone combo
 * is created lazily by loadData or getEditorPanel. XML export writes the zone title rather than
 * the id, and import maps the title back to a code in the local directory, adding the title when
 * it is absent.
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

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.directory.tariff.common.Directory;
import ru.seltevo.bgbilling.kernel.tariff.client.ModuleTariffConfig;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.DefaultTariffTreeNode;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.TariffTree;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.TariffTreeNode;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

public class NZoneTariffTreeNode
    extends DefaultTariffTreeNode
{
    private static Icon icon = ClientUtils.getIcon("eath");

    private JPanel propsPanel;
    private JLabel view;

    private BGComboBox<IdTitle> zoneCombo;
    private Directory zoneDir;

    private String zoneTitle;

    public NZoneTariffTreeNode()
    {
        view = new JLabel();
    }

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
        view.setIcon(icon);

        // zoneDir is assigned only here, so init must run before loadFromXML handles a zone
        // attribute.
        zoneDir = getDirManager().getDirectory("zones");
    }

    private void createPropsPanel()
    {
        propsPanel = new JPanel();
        propsPanel.add(new JLabel(getLabelTitle()));
        zoneCombo = new BGComboBox<IdTitle>();
        buildDirectoryCombo(zoneDir, zoneCombo);
        propsPanel.add(zoneCombo);
        propsPanel.add(getDirectoryAddPanel(zoneDir, zoneCombo, false));
    }

    public Component getView()
    {
        return view;
    }

    /**
     * Переопределено, чтобы обновлять подпись узла при смене данных.
     */
    public void setData(String data)
    {
        super.setData(data);
        updateView();
    }

    private void updateView()
    {
        StringBuffer str = new StringBuffer();
        extractData();
        if (Utils.notBlankString(zoneTitle))
        {
            str.append(getLabelTitle());
            str.append(zoneTitle);
        }
        view.setText(str.toString());
    }

    protected void loadData()
    {
        // The combo has to exist before a selection can be set on it.
        if (propsPanel == null)
        {
            createPropsPanel();
        }

        Map<String, String> data = getDataInHash();

        String zone = data.get("zone");
        // A missing key selects id 0, the same value extractData treats as no zone.
        if (zone == null)
        {
            zone = "0";
        }
        setDirectoryItemSelection(zoneCombo, Utils.parseInt(zone, 0));
    }

    protected void serializeData()
    {
        HashMap<String, String> data = new HashMap<String, String>();

        IdTitle di = zoneCombo.getSelectedItem();
        // With no selection the zone key is left out, which reads back as zone 0.
        if (di != null)
        {
            data.put("zone", String.valueOf(di.getId()));
        }

        setDataInHash(data);
        updateView();
    }

    /**
     * zoneTitle is cleared when the zone is "0" or the directory is missing.
     */
    public void extractData()
    {
        Map<String, String> data = getDataInHash();

        String zone = data.get("zone");
        if (zone == null)
        {
            zone = "0";
        }

        // A null directory or zone 0 leaves zoneTitle null, and updateView then shows an empty
        // label.
        if (zoneDir != null && !zone.equals("0"))
        {
            zoneTitle = zoneDir.getValue(Utils.parseInt(zone, 0));
        }
        else
        {
            zoneTitle = null;
        }
    }


    @Override
    protected JPanel getEditorPanel() {
        if (propsPanel == null)
            createPropsPanel();

        return propsPanel;
    }

    public void serializeToXML(Element el)
    {
        // сериализуем опции
        super.serializeToXML(el);

        // сериализуем настройку для данной ноды
        extractData();

        // The title, not the directory id, is exported.
        if (Utils.notEmptyString(zoneTitle))
            el.setAttribute("zone", zoneTitle);

        // сериализуем дочерние ноды
        serializeChildsToXML(el);
    }

    public void loadFromXML(Element el)
    {
        // загружаем данные для данной ноды
        HashMap<String, String> data = new HashMap<String, String>(3);
        String zoneTitle = el.getAttribute("zone");
        if (Utils.notBlankString(zoneTitle))
        {
            // A code of zero or below is taken as not found, and the title is added to the
            // directory to get a new code.
            int zoneCode = this.zoneDir.getCode(zoneTitle);

            if (zoneCode <= 0)
            {
                zoneCode = this.zoneDir.addValue(zoneTitle);
            }

            data.put("zone", String.valueOf(zoneCode));
        }

    // With an absent or blank attribute the map has no zone key, which reads back as zone 0.
    setDataInHash(data);

    // сохраняем данные
    saveData();
    updateView();

    // загружаем дочерние ноды
    loadChildsFromXML(el);
    }

    protected String getLabelTitle() {
        return "Зона: ";
    }
}
