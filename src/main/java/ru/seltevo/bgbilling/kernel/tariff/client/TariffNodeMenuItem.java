package ru.seltevo.bgbilling.kernel.tariff.client;

import javax.swing.JDialog;

import ru.seltevo.bgbilling.kernel.tariff.client.tree.DefaultTariffTreeNode;

/**
 * Дополнительный пункт контекстного меню узла тарифного дерева (описан элементом menu
 * в tariff.xml модуля): перед показом диалога получает узел, для которого вызван.
 */
public abstract class TariffNodeMenuItem
{
    /**
     * Set by init before getDialog is called; null until then.
     */
    protected DefaultTariffTreeNode _node;

    private String title;

    public String getTitle()
    {
        return title;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    public void init( DefaultTariffTreeNode node )
    {
        this._node = node;
    }

    public abstract JDialog getDialog();
}
