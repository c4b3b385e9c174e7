/*
 * A tariff tree node that can be given a module id and a module title.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

public interface ModuleRootTariffTreeNode extends TariffTreeNode
{
    public void setModuleId( int moduleId );

    public void setModuleTitle( String moduleTitle );
}
