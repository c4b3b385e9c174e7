/*
 * Tariff-tree node for choosing several entries from the "services" directory; it gives the
 * superclass the directory name, the view prefix, the storage key "sids" and one icon shared by
 * all instances.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree.inet;

import javax.swing.Icon;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.MultiSelectTariffTreeNode;

public class ModuleMultiServiceTariffTreeNode
    extends MultiSelectTariffTreeNode
{
    private static Icon icon = ClientUtils.getIcon("services");

    @Override
    protected String getDirName()
    {
        return "services";
    }

    @Override
    protected String getViewLabel()
    {
        return "Услуги: ";
    }

    @Override
    protected String getStoreKey()
    {
        return "sids";
    }

    @Override
    protected Icon getIcon()
    {
        return icon;
    }
}
