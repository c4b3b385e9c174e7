/*
 * Draws each row of a tree whose nodes hold TariffLabelItem objects as a checkbox followed by a
 * label, using this one panel for every row. For each row it resets the background from the look
 * and feel and lets the inner DefaultTreeCellRenderer set the icon and text. It then takes the
 * checkbox state and the title from the item and hides the checkbox on the root.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import ru.seltevo.bgbilling.client.util.ClientUtils;

public class TariffLabelTreeCellRenderer
        extends JPanel
        implements TreeCellRenderer
{

    private JCheckBox check;
    private DefaultTreeCellRenderer label;

    public TariffLabelTreeCellRenderer()
    {
        super();
        setLayout( new GridBagLayout() );
        // The checkbox sits in column 0 and the label in column 1, both anchored to the left with
        // no fill or weight.
        add( check = new JCheckBox(), new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0 ) );
        add( label = new DefaultTreeCellRenderer(), new GridBagConstraints( 1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0 ) );
        prepare();
        setOpaque( false );
        label.setOpenIcon( ClientUtils.getIcon( "node.png" ) );
        label.setClosedIcon( ClientUtils.getIcon( "node.png" ) );
        label.setLeafIcon( ClientUtils.getIcon( "leaf.png" ) );
    }

    @Override
    public void setEnabled( boolean enabled )
    {
        super.setEnabled( enabled );
        // Keeps the checkbox in step with the panel, although the render method enables the
        // checkbox again right after calling this.
        check.setEnabled( enabled );
    }

    @Override
    public Component getTreeCellRendererComponent( JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        // Re-reads the background colour for every row, so a change of look and feel shows up on
        // the next paint.
        prepare();
        label.getTreeCellRendererComponent( tree, value, selected, expanded, leaf, row, hasFocus );
        if( value instanceof DefaultMutableTreeNode) {
            setEnabled( tree.isEnabled() );
            check.setEnabled( true );
            DefaultMutableTreeNode tariffLabelTreeNode = (DefaultMutableTreeNode) value;

            if( tariffLabelTreeNode != null )
            {
                Object userObject = tariffLabelTreeNode.getUserObject();
                if( userObject instanceof TariffLabelItem )
                {
                    check.setSelected( ((TariffLabelItem) userObject).isSelected() );
                    // Replaces the text the inner renderer just set with the item's GUI title.
                    label.setText( ((TariffLabelItem) userObject).getGuiTitle() );
                }

                // The root row shows only its label.
                check.setVisible( !tariffLabelTreeNode.isRoot() );
            }
        }

        // The label text, and with it the preferred width, changes from row to row.
        invalidate();

        return this;
    }

    /**
     * Отрисовщик названия метки, расположенный справа от флажка.
     */
    public final DefaultTreeCellRenderer getTreeCellRenderer()
    {
        return label;
    }

    /**
     * Uses the same colour for selected and unselected label backgrounds, so selecting a row does
     * not tint it.
     */
    private void prepare()
    {
        Color bColor = UIManager.getColor( "Tree.textBackground" );
        setBackground( bColor );

        check.setBackground( bColor );

        label.setBackgroundNonSelectionColor( bColor );
        label.setBackgroundSelectionColor( bColor );
        label.setBackground( bColor );
    }
}
