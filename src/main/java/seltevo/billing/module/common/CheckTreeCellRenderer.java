/*
 * Draws each tree row as a checkbox beside a DefaultTreeCellRenderer label, side by side in one
 * GridBagLayout row. One instance is reused for every row, so getTreeCellRendererComponent resets
 * the per-row state on each call. The checkbox shows a ModTreeNode's enabled and checked flags. A
 * small filled square is painted over it when the node is marked but not checked. setSearchText
 * gives the label a filter text whose match is wrapped in bold HTML.
 */
package seltevo.billing.module.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;

public class CheckTreeCellRenderer extends JPanel implements TreeCellRenderer
{
    private JCheckBox check;
    private Renderer label;

    /**
     * Partial-check flag for the row being drawn, worked out in getTreeCellRendererComponent and
     * read in paint.
     */
    private boolean mark;

    // параметры выделения найденного текста
    private String searchText;
    private boolean conteintSearch;
    /**
     * When set, the whole label is bold instead of only the matched part.
     */
    private boolean allBold;

    public CheckTreeCellRenderer()
    {
        setLayout(new GridBagLayout());

        add(check = new JCheckBox(), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        add(label = new Renderer(), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        prepare();
        setOpaque(false);
        
        // Default icons; CheckTree replaces them only when it is given non-null icon names.
        label.setOpenIcon(ClientUtils.getIcon("node.png"));
        label.setClosedIcon(ClientUtils.getIcon("node.png"));
        label.setLeafIcon(ClientUtils.getIcon("leaf.png"));
        
    }
    
    public final DefaultTreeCellRenderer getTreeCellRenderer()
    {
        return label;
    }

    /**
     * Selected and unselected rows get the same background, so the JTree selection shows no colour
     * and the checkbox carries the state.
     */
    private void prepare()
    {
        Color bColor = UIManager.getColor("Tree.textBackground");

        setBackground(bColor);
        check.setBackground(bColor);
        label.setBackgroundNonSelectionColor(bColor);
        label.setBackgroundSelectionColor(bColor);
        label.setBackground(bColor);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        // Reapplied for every row, so the shared component always uses the current
        // Tree.textBackground.
        prepare();

        label.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);

        // Reset for each row because the component is shared; values that are not ModTreeNode
        // never show a mark.
        mark = false;

        if (value instanceof ModTreeNode)
        {
            ModTreeNode node = (ModTreeNode) value;

            setEnabled(tree.isEnabled());

            // A node's own icon name overrides the default icons and is also used when the label
            // is disabled.
            if (node.getIcon()!=null)
            {
                ImageIcon icon=ClientUtils.getIcon(node.getIcon());
                label.setIcon(icon);
                label.setDisabledIcon(icon);
            }

            check.setEnabled(node.isEn());
            check.setSelected(node.isSel());

            // The square means partial state only: a checked node shows just the tick, even if it
            // is marked.
            mark = node.isMark() && !check.isSelected();
        }

        // Makes the layout recompute sizes for this row's text and icon.
        invalidate();
        return this;
    }

    @Override
    public void paint(Graphics g)
    {
        super.paint(g);

        if (mark)
        {
            g.setColor(getMarkColor());
            // A 3 by 3 square placed 5 pixels in from the checkbox's top-left corner.
            g.fillRect(check.getX() + 5, check.getY() + 5, 3, 3);
        }
    }

    // метод для указания подсвечиваемого текста (фильтр)
    // params: conteintSearch - поиск любого содержания в строке
    //         allBold - выделить весь текст
    public void setSearchText(String searchText, boolean conteintSearch, boolean allBold)
    {
        // Null text turns highlighting off. The mode flags change only when non-null text is
        // given.
        this.searchText = null;

        if (searchText != null)
        {
            this.searchText = searchText.trim();
            this.conteintSearch = conteintSearch;
            this.allBold = allBold;
        }
    }

    private static final Color colorMarkWinRollover = new Color(33, 161, 33);
    private static final Color colorMarkWin = new Color(116, 194, 116);
    private static final Color colorMarkPgs = new Color(60, 127, 177);

    /**
     * Matches the square's colour to the current look and feel's checkbox. Motif always uses the
     * checkbox foreground. Otherwise a disabled checkbox uses its shadow colour. Windows uses the
     * darker green while rolled over or when rollover is off, and the lighter green otherwise. Pgs
     * uses the blue, and every other look and feel the dark shadow colour.
     */
    private Color getMarkColor()
    {
        ButtonModel buttonmodel=check.getModel();

        String name = UIManager.getLookAndFeel().getClass().getName();

        if (name.endsWith("MotifLookAndFeel"))
            return UIManager.getColor("CheckBox.foreground");

        if (!buttonmodel.isEnabled())
            return UIManager.getColor("CheckBox.shadow");

        if (name.endsWith("WindowsLookAndFeel"))
        {
            if (buttonmodel.isRollover() || !check.isRolloverEnabled())
                return colorMarkWinRollover;
            else
                return colorMarkWin;

        }
        if (name.endsWith("PgsLookAndFeel"))
            return colorMarkPgs;

        return UIManager.getColor("CheckBox.darkShadow");
    }

    private class Renderer extends DefaultTreeCellRenderer
    {
        /**
         * Highlighting needs a search text of at least two characters and a non-blank label.
         * Matching ignores case, and the bold part starts at the last match. Example: label
         * "Moscow city" and text "cow" in contains mode give li = 3 and "<html>Mos<b>cow</b>
         * city<html>".
         */
        @Override
        public String getText()
        {
            // выделяем найденный текст жирным с помощью html-разметки
            if(Utils.notBlankString(searchText) &&
               searchText.length()>1 &&
               Utils.notBlankString(super.getText()))
            {
                String str = super.getText().toLowerCase();
                String original = super.getText();
                int li = str.lastIndexOf(searchText.toLowerCase());

                if( (! conteintSearch && str.startsWith(searchText.toLowerCase())) ||
                    (conteintSearch && li != -1) )
                {
                    if (allBold)
                        return  "<html><b>" + original + "</b><html>";
                    else
                    return  "<html>" +
                            original.substring(0, li) +
                            "<b>" +
                            original.substring(li, li + searchText.length()) +
                            "</b>" +
                            original.substring(li + searchText.length()) +
                            "<html>";
                }
            }
               
            return super.getText();
        }
    }
}
