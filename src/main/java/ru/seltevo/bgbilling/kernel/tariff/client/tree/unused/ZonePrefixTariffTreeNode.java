/*
 * Declares a tariff tree node on top of DefaultTariffTreeNode whose editor panel and view
 * component are both null.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree.unused;

import java.awt.Component;

import javax.swing.JPanel;

import ru.seltevo.bgbilling.kernel.tariff.client.tree.DefaultTariffTreeNode;

public class ZonePrefixTariffTreeNode extends DefaultTariffTreeNode
{

    

    @Override
    protected JPanel getEditorPanel()
    {
        return null;
    }

    @Override
    public Component getView()
    {
        return null;
    }
    
}
