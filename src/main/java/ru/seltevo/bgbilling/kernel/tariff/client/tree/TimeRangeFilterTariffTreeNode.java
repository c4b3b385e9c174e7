/*
 * Edits a tariff tree node that filters by one time range picked from the "time_range" directory,
 * stored as a one-key hash {"time_range": id}. The combo is built lazily by getEditorPanel, and
 * loadData and serializeData both work through it. extractData refreshes the cached id and title
 * from the hash; the label and XML export use them. On import the title, not the id, decides the
 * entry: it is looked up in the directory and added there when absent, so ids are remapped.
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

public class TimeRangeFilterTariffTreeNode
    extends DefaultTariffTreeNode {
    private static final Icon icon = ClientUtils.getIcon("clock");

    private Directory timeRangeDir;
    private JLabel view;
    private JPanel editorPanel;
    private String timeRangeTitle;
    private int timeRangeId;
    private BGComboBox<IdTitle> timeRangeCombo;


    @Override
    public void init(int id, int mtree, String type,
                     TariffTree tree, ModuleTariffConfig config, TariffTreeNode parent, Map<Integer, List<Element>> childsArray) {
        super.init(id, mtree, type, tree, config, parent, childsArray);

        timeRangeDir = getDirManager().getDirectory("time_range");
    }

    @Override
    protected JPanel getEditorPanel() {
        if (editorPanel == null) {
            editorPanel = new JPanel();
            timeRangeCombo = new BGComboBox<>();
            buildDirectoryCombo(timeRangeDir, timeRangeCombo);

            editorPanel.add(new JLabel("Диапазон: "));
            editorPanel.add(timeRangeCombo);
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
        sb.append("Диапазон времени: ");
        sb.append(timeRangeTitle);

        view.setText(sb.toString());
        return view;
    }

    @Override
    protected void loadData() {
        extractData();
        setDirectoryItemSelection(timeRangeCombo, timeRangeId);
    }

    @Override
    protected void serializeData() {
        Map<String, String> data = new HashMap<>();

        String timeRange = String.valueOf(getIdFromDirectoryCombo(timeRangeCombo));
        data.put("time_range", timeRange);

        this.setDataInHash(data);
    }

    private void extractData() {
        Map<String, String> data = getDataInHash();
        timeRangeId = Utils.parseInt(data.get("time_range"));
        timeRangeTitle = Utils.maskNull(timeRangeDir.getValue(timeRangeId));
    }


    @Override
    public void serializeToXML(Element el) {
        super.serializeToXML(el);
        extractData();
        // The title is written only when non-empty, while the id attribute is always written.
        if (Utils.notEmptyString(timeRangeTitle)) {
            el.setAttribute("title", timeRangeTitle);
        }
        el.setAttribute("id", String.valueOf(timeRangeId));
        serializeChildsToXML(el);
    }

    @Override
    public void loadFromXML(Element el) {
        HashMap<String, String> data = new HashMap<>(3);

        String title = el.getAttribute("title");
        // With no title the hash stays empty, so no "time_range" key is stored.
        if (title.length() > 0) {
            int id = timeRangeDir.getCode(title);
            // A negative code means the title is not in the directory, so it is added and the new
            // id is used.
            if (id < 0) {
                id = timeRangeDir.addValue(title);
            }

            data.put("time_range", String.valueOf(id));
        }

        // Data is set and saved before the children are loaded.
        this.setDataInHash(data);
        this.saveData();
        this.loadChildsFromXML(el);
    }
}
