/*
 * Edits and displays a tariff tree node that states a monthly upper limit as an amount, a unit and
 * one of three modes. It exchanges a string map keyed col, type and mode with its widgets through
 * loadData and serializeData. init fills the unit choices from the mode attribute of the config's
 * type element. The label repeats the editor's fixed words around the values, and init must run
 * before setData so that a stored unit id can be selected.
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

public class ServiceUpLimitTariffTreeNode
    extends DefaultTariffTreeNode
{
    private static Icon icon = ClientUtils.getIcon("service_up");
    private JLabel _view;
    private BGComboBox<ComboBoxItem> _type;
    private JPanel _edit;
    private IntTextField _col;
    private BGComboBox<ComboBoxItem> mode;

    public ServiceUpLimitTariffTreeNode()
    {
        _view = new JLabel();
        _type = new BGComboBox<ComboBoxItem>();
        _edit = new JPanel();
        _col = new IntTextField();
        mode = new BGComboBox<ComboBoxItem>();

        _view.setIcon(icon);

        _col.setColumns(10);
        _edit.add(new JLabel(" до "));
        _edit.add(_col);
        _edit.add(new JLabel(" "));
        _edit.add(_type);
        _edit.add(new JLabel(" за месяц "));
        _edit.add(mode);

        // Only mode ids 0 to 2 are offered here.
        mode.addItem(new ComboBoxItem("0", "безусловно"));
        mode.addItem(new ComboBoxItem("1", "пропорционально периоду разрешённой услуги"));
        mode.addItem(new ComboBoxItem("2", "пропорционально периоду действия тарифа"));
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
        // Only a col value that is present replaces the field text; an absent type or mode still
        // reaches ClientUtils as null.
        String col = data.get("col");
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
        // Keeps the tree label in step with the stored values.
        updateView();
    }

    private void updateView()
    {
        // Mirrors the editor layout; for example, col 500 gives " до 500 ", then the unit item's
        // text, " за месяц " and the mode item's text.
        StringBuffer sb = new StringBuffer();
        sb.append(" до ");
        sb.append(_col.getText());
        sb.append(" ");

        ComboBoxItem item = _type.getSelectedItem();
        sb.append(item.toString());
        sb.append(" за месяц ");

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
        // Reads the type passed in rather than getType(); an absent mode attribute yields an empty
        // string, so all seven units are added.
        Element ref = config.getTypeElement(type);
        if (ref != null)
        {
            mode = ref.getAttribute("mode");
        }
        // Mode 2 drops the byte units 0 to 3, and mode 1 drops the time units 4 to 6.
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
