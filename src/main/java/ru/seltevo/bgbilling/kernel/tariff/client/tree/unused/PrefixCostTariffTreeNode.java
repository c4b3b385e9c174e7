/*
 * Edits a tariff tree node that pairs a prefix string with a cost, stored in the data hash under
 * "prefix" and "cost". Unlike nodes that build their editor lazily, all widgets here are created
 * in the constructor, so loadData and serializeData can be called at any time.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree.unused;

import seltevo.billing.module.common.FloatTextField;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.DefaultTariffTreeNode;

public class PrefixCostTariffTreeNode extends DefaultTariffTreeNode
{

    private static Icon icon;

    static
    {
        icon = ClientUtils.getIcon("coin");
    }

    private JPanel propsPanel;

    private JLabel view;
    private JTextField cost;
    private JTextField prefix;

    /**
     * Builds the editor row "prefix = cost"; the cost field is a FloatTextField, while the prefix
     * accepts any text.
     */
    public PrefixCostTariffTreeNode()
    {
        propsPanel = new JPanel();
        view = new JLabel();
        cost = new FloatTextField();
        prefix = new JTextField();
        view.setIcon(icon);
        prefix.setColumns(30);
        cost.setColumns(10);
        propsPanel.add(prefix);
        propsPanel.add(new JLabel(" = "));
        propsPanel.add(cost);
    }

    @Override
    protected JPanel getEditorPanel()
    {
        return propsPanel;
    }

    @Override
    public Component getView()
    {
        // A missing key adds nothing, so a node with no data shows "[] = "; prefix "8495" with
        // cost "1.5" shows "[8495] = 1.5".
        Map<String, String> map = getDataInHash();
        String pref = map.get("prefix");
        String cost = map.get("cost");
        StringBuffer sb = new StringBuffer();
        sb.append("[");
        if (pref != null)
        {
            sb.append(pref);
        }
        sb.append("] = ");
        if (cost != null)
        {
            sb.append(cost);
        }
        view.setText(sb.toString());
        return view;
    }

    @Override
    protected void loadData()
    {
        Map<String, String> map = getDataInHash();
        prefix.setText(map.get("prefix"));
        cost.setText(map.get("cost"));
    }

    @Override
    protected void serializeData()
    {
        Map<String, String> map = new HashMap<String, String>();
        // Both values are trimmed, so surrounding spaces never reach the hash.
        map.put("prefix", prefix.getText().trim());
        map.put("cost", cost.getText().trim());
        setDataInHash(map);
    }

}
