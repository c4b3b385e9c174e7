/*
 * Shows a catalog tariff tree node with the "eath" icon, using the view label inherited from
 * CatalogTariffTreeNode. Each getView call sets the label text to the node's current data string.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree.unused;

import java.awt.Component;

import javax.swing.Icon;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.CatalogTariffTreeNode;

public class ZoneTariffTreeNode extends CatalogTariffTreeNode {

    private static Icon icon;

    static
    {
        icon = ClientUtils.getIcon("eath");
    }
  
    public ZoneTariffTreeNode() {
        // Uses the view field from the superclass, which must already exist at this point because
        // only the icon is set here.
        view.setIcon(icon);
    }

    @Override
    public Component getView()
    {
        view.setText(getData());
        return view;
    }
}
