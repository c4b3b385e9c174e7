/*
 * A multi-select node for tariff options, taken from the "tariff_option" directory and stored
 * under "options". It shows the OR/AND mode and allows an empty selection.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import javax.swing.Icon;

import ru.seltevo.bgbilling.client.util.ClientUtils;

public class OptionTariffTreeNode
    extends MultiSelectTariffTreeNode
{
    private static Icon icon;

    static
    {
        icon = ClientUtils.getIcon( "cake" );
    }

    @Override
    protected String getDirName()
    {
        return "tariff_option";
    }

    @Override
    protected boolean needMode()
    {
        return true;
    }

    @Override
    protected boolean canEmpty()
    {
        return true;
    }

    @Override
    protected String getViewLabel()
    {
        return "Тарифные опции: ";
    }

    @Override
    protected String getStoreKey()
    {
        return "options";
    }

    @Override
    protected Icon getIcon()
    {
        return icon;
    }
}
