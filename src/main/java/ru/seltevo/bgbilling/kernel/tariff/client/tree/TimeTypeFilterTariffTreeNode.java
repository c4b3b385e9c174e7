/*
 * Edits a tariff tree node that filters by one time type picked from the "time_type" directory,
 * stored as a one-key hash {"time_type": id}. The lazily built combo is topped with a " --- " item
 * of id 0, meaning no type. extractData derives the label title from the stored id. XML export
 * writes the title and id, and import resolves the title against the directory, adding it when
 * absent, so the id attribute is not read back.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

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
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

public class TimeTypeFilterTariffTreeNode
    extends DefaultTariffTreeNode {
    private static final Icon icon = ClientUtils.getIcon("time");

    private Directory timeTypeDir;
    private JLabel view;
    private JPanel editorPanel;
    private String timeTypeTitle;
    private int timeTypeId;
    private BGComboBox<IdTitle> timeTypeCombo;

    @Override
    public void init(int id, int mtree, String type,
                     TariffTree tree, ModuleTariffConfig config, TariffTreeNode parent, Map<Integer, List<Element>> childsArray) {
        super.init(id, mtree, type, tree, config, parent, childsArray);
        timeTypeDir = getDirManager().getDirectory("time_type");
    }

    @Override
    protected JPanel getEditorPanel() {
        if (editorPanel == null) {
            editorPanel = new JPanel();
            timeTypeCombo = new BGComboBox<>();
            buildDirectoryCombo(timeTypeDir, timeTypeCombo);
            // Id 0 gets an empty title in extractData, so it shows as a bare "Тип времени: "
            // label.
            timeTypeCombo.insertItemAt(new IdTitle(0, " --- "), 0);

            editorPanel.add(new JLabel("Тип времени: "));
            editorPanel.add(timeTypeCombo);
        }
        return editorPanel;
    }

    @Override
    public Component getView() {
        // Re-read on each call so the label follows the current stored hash.
        extractData();

        if (view == null) {
            view = new JLabel(icon, SwingConstants.LEFT);
        }

        StringBuilder sb = new StringBuilder();
        sb.append("Тип времени: ");
        sb.append(timeTypeTitle);

        view.setText(sb.toString());
        return view;
    }

    @Override
    protected void loadData() {
        extractData();
        setDirectoryItemSelection(timeTypeCombo, timeTypeId);
    }

    @Override
    protected void serializeData() {
        Map<String, String> data = new HashMap<>();

        String timeRange = String.valueOf(getIdFromDirectoryCombo(timeTypeCombo));
        data.put("time_type", timeRange);

        this.setDataInHash(data);
    }

    private void extractData() {
        Map<String, String> data = getDataInHash();
        timeTypeId = Utils.parseInt(data.get("time_type"));
        // With no directory the title is "???"; with id 0 it is "", so 0 round-trips to XML
        // without a title.
        if (timeTypeDir != null) {
            if (timeTypeId == 0) {
                timeTypeTitle = "";
            } else {
                timeTypeTitle = Utils.maskNull(timeTypeDir.getValue(timeTypeId));
            }
        } else {
            timeTypeTitle = "???";
        }
    }


    @Override
    public void serializeToXML(Element el) {
        super.serializeToXML(el);
        extractData();
        // An empty title, such as for id 0, is not written, so re-import stores no "time_type"
        // key.
        if (Utils.notEmptyString(timeTypeTitle)) {
            el.setAttribute("title", timeTypeTitle);
        }
        el.setAttribute("id", String.valueOf(timeTypeId));
        serializeChildsToXML(el);
    }

    @Override
    public void loadFromXML(Element el) {
        HashMap<String, String> data = new HashMap<>(3);

        String title = el.getAttribute("title");
        if (title.length() > 0) {
            // A negative code means the title is missing from the directory, so it is added and
            // its new id stored.
            int id = timeTypeDir.getCode(title);
            if (id < 0) {
                id = timeTypeDir.addValue(title);
            }

            data.put("time_type", String.valueOf(id));
        }

        // Saved before the children load, replacing any earlier data even when the hash is empty.
        this.setDataInHash(data);
        this.saveData();
        this.loadChildsFromXML(el);
    }
}
