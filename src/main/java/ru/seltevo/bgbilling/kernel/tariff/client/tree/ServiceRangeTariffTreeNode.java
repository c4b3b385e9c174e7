/*
 * Edits and displays a tariff tree node that holds an amount, a unit and a mode. The constructor
 * lays out the editor panel and fills the mode choices, and init later fills the unit choices from
 * the tariff config. Values are exchanged as a string map with the keys col, type and mode:
 * loadData copies the map into the widgets, and serializeData copies the widgets back and
 * refreshes the label. init has to run before setData, because loading selects a stored unit id
 * from the items that init adds.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.IntTextField;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.tariff.client.ModuleTariffConfig;

public class ServiceRangeTariffTreeNode
    extends DefaultTariffTreeNode
{
    /**
     * Shared by every instance and loaded once, when the class is initialised.
     */
    private static Icon icon = ClientUtils.getIcon("period");
    private JLabel _view;
    private BGComboBox<ComboBoxItem> _type;
    private JPanel _edit;
    private IntTextField _col;
    private BGComboBox<ComboBoxItem> mode;

    public ServiceRangeTariffTreeNode()
    {
        _view = new JLabel();
        _type = new BGComboBox<ComboBoxItem>();
        _edit = new JPanel();
        _col = new IntTextField();
        mode = new BGComboBox<ComboBoxItem>();

        _view.setIcon(icon);

        _col.setColumns(6);
        _edit.add(_col);
        _edit.add(new JLabel(" "));
        _edit.add(_type);

        _edit.add(new JLabel(" "));
        _edit.add(mode);

        // Only mode ids 0 to 3 are stored under the mode key; the text is just for display.
        mode.addItem(new ComboBoxItem("0", "безусловно"));
        mode.addItem(new ComboBoxItem("1", "пропорционально периоду разрешённой услуги"));
        mode.addItem(new ComboBoxItem("2", "пропорционально периоду действия тарифа"));
        mode.addItem(new ComboBoxItem("3", "пропорционально периоду действия тарифа (с учётом приостановленных статусов)"));
    }

    @Override
    protected JPanel getEditorPanel()
    {
        return _edit;
    }

    @Override
    public Component getView()
    {
        return _view;
    }

    @Override
    protected void loadData()
    {
        Map<String, String> data = getDataInHash();
        String col = data.get("col");
        // A missing col key leaves the field's current text, while type and mode are passed to
        // ClientUtils even when they are absent.
        if (col != null)
        {
            _col.setText(col);
        }
        ClientUtils.setComboBoxSelection(_type, data.get("type"));
        ClientUtils.setComboBoxSelection(mode, data.get("mode"));
    }

    @Override
    protected void serializeData()
    {
        Map<String, String> data = new HashMap<String, String>();
        data.put("col", _col.getText());
        data.put("type", ClientUtils.getIdFromComboBox(_type));
        data.put("mode", ClientUtils.getIdFromComboBox(mode));
        setDataInHash(data);
        // Refreshes the tree label so it matches the values just stored.
        updateView();
    }

    private void updateView()
    {
        // Joins the amount, the unit item and the mode item with spaces; for example, col 100
        // gives "100 ", then the unit item's text, a space and the mode item's text.
        StringBuffer sb = new StringBuffer();
        sb.append(_col.getText());
        sb.append(" ");

        ComboBoxItem item = _type.getSelectedItem();
        sb.append(item.toString());
        sb.append(" ");

        item = mode.getSelectedItem();
        sb.append(item.toString());

        _view.setText(sb.toString());
    }

    @Override
    public void setData(String data)
    {
        super.setData(data);
        loadData();
        updateView();
    }

    @Override
    public void init(int id, int mtree, String type, TariffTree tree, ModuleTariffConfig config, TariffTreeNode parent, Map<Integer, List<Element>> childsArray)
    {
        super.init(id, mtree, type, tree, config, parent, childsArray);
        String mode = "0";
        Element ref = config.getTypeElement(getType());
        if (ref != null)
        {
            // DOM getAttribute returns an empty string for a missing attribute, which matches
            // neither check below, so all seven units are added.
            mode = ref.getAttribute("mode");
        }
        // Mode 2 keeps only the time units, ids 4 to 6, and mode 1 keeps only the byte units, ids
        // 0 to 3.
        if (!mode.equals("2"))
        {
            _type.addItem(new ComboBoxItem("0", "байт"));
            _type.addItem(new ComboBoxItem("1", "KB"));
            _type.addItem(new ComboBoxItem("2", "MB"));
            _type.addItem(new ComboBoxItem("3", "GB"));
        }
        if (!mode.equals("1"))
        {
            _type.addItem(new ComboBoxItem("4", "секунд"));
            _type.addItem(new ComboBoxItem("5", "минут"));
            _type.addItem(new ComboBoxItem("6", "часов"));
        }
    }

}
