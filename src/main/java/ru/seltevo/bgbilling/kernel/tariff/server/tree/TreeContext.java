/*
 * Gives tree nodes read access to their TariffModuleTree by forwarding path lookups and the tree
 * id to it.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import java.util.List;

public class TreeContext
{
    private final TariffModuleTree tariffModuleTree;

    public TreeContext(TariffModuleTree tariffModuleTree)
    {
        this.tariffModuleTree = tariffModuleTree;
    }

    public List<TariffTreeNodeHolder> getPath(TariffTreeNodeHolder child)
    {
        return tariffModuleTree.getPath(child);
    }

    public int getTariffModuleTreeId()
    {
        return tariffModuleTree.getTreeId();
    }
}
