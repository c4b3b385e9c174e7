/*
 * Root node of the tariff tree for this module. It shows a label with the "sack" icon whose text
 * comes from setModuleTitle, and its editor is an empty panel.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree.npay;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.FlushableRootTariffTreeNode;

public class MainTariffTreeNode
    extends FlushableRootTariffTreeNode
{
    private JLabel viewLabel;
    private JPanel editor;

    /**
     * The label and the panel are created once here, and every later call returns the same
     * instances.
     */
    public MainTariffTreeNode()
    {
        viewLabel = new JLabel();
        viewLabel.setIcon( ClientUtils.getIcon( "sack" ) );
        editor = new JPanel();
    }

    @Override
    protected JPanel getEditorPanel()
    {
        return editor;
    }

    @Override
    public Component getView()
    {
        return viewLabel;
    }

    @Override
    public void setModuleTitle( String value )
    {
        viewLabel.setText( value );
    }
}
