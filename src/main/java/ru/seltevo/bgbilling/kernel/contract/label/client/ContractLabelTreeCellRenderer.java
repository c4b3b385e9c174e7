/*
 * Draws each row of the label tree as a panel. The panel holds an optional checkbox, the standard
 * tree label with node and leaf icons, an optional bracketed comment and an optional [#id] tag.
 * The constructor flags fix once which optional parts exist. The same panel instance is returned
 * for every row, so getTreeCellRendererComponent resets the background, texts, checkbox state and
 * visibility on each call from the row's ContractLabelItem before returning it.
 */
package ru.seltevo.bgbilling.kernel.contract.label.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.label.common.bean.ContractLabelItem;
import ru.seltevo.bgbilling.kernel.contract.label.common.bean.ContractLabelType;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.GuiTitlable;

/**
 * Renderer для ContractLabelTree
 */
public class ContractLabelTreeCellRenderer extends JPanel implements TreeCellRenderer {

    private final JCheckBox checkBox = new JCheckBox();
    /**
     * A standard renderer kept as a child component; it supplies the icons, the selection
     * highlighting and the title text.
     */
    private final DefaultTreeCellRenderer label = new DefaultTreeCellRenderer();

    private final JLabel id = new JLabel();
    private final JLabel comment = new JLabel();

    // признаки видимости компонентов
    private final boolean withCheckBox;
    private final boolean withIdLabels;
    private final boolean isCommentVisible;

    // цвет текста метки
    private final Color inactiveColor;
    private final Color activeColor;

    public ContractLabelTreeCellRenderer(boolean withCheckBox, boolean withIdLabels, boolean withComment) {
        setLayout(new GridBagLayout());

        // Read once at construction. The inactive colour is used for rows whose editing is
        // forbidden, and the active colour for all other rows.
        inactiveColor = UIManager.getColor("TextField.inactiveForeground");
        activeColor = UIManager.getColor("Tree.foreground");
        
        // Компоненты CheckBox и Label
        this.withCheckBox = withCheckBox;
        if(this.withCheckBox) {
            add(checkBox, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST,
                    GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        }
        add(label, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 0), 0, 0));

        // Комментарий.
        isCommentVisible = withComment;
        if(isCommentVisible) {
            comment.setFont(new Font("Dialog", Font.PLAIN, 11));
            add(comment, new GridBagConstraints(2, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.EAST,
                    GridBagConstraints.NONE, new Insets(3, 40, 0, 0), 0, 0));
        }

        // Надпись с ID метки.
        this.withIdLabels = withIdLabels;
        if(this.withIdLabels) {
            id.setFont(new Font("Dialog", Font.PLAIN, 11));
            add(id, new GridBagConstraints(3, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER,
                    GridBagConstraints.NONE, new Insets(3, 3, 0, 0), 0, 0));
        }
        prepare(); // подготовка цвета для компонентов

        // The panel paints no background of its own; its children carry the colours set by
        // prepare.
        setOpaque(false);
        label.setOpenIcon(ClientUtils.getIcon("node.png"));
        label.setClosedIcon(ClientUtils.getIcon("node.png"));
        label.setLeafIcon(ClientUtils.getIcon("leaf.png"));
    }

    /**
     * Keeps the checkbox's enabled state in step with the panel. Each row call passes the tree's
     * state here, after which the forbidden-edit flag overrides it for the checkbox.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        checkBox.setEnabled(enabled);
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        // The background is reset on every call before the delegate applies the selection state
        // for this row.
        prepare();
        label.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        if (value instanceof DefaultMutableTreeNode) {
            DefaultMutableTreeNode contractLabelTreeNode = (DefaultMutableTreeNode) value;
            setEnabled(tree.isEnabled());
            // Root rows never show a checkbox. Other rows show it by default, but only GROUP_ITEM
            // and LABEL_ITEM items keep it once their type is known.
            boolean visible = contractLabelTreeNode.isRoot() ? false : true;
            Object nodeInfo = contractLabelTreeNode.getUserObject();
            if (nodeInfo instanceof ContractLabelItem) {
                ContractLabelItem labelItem = (ContractLabelItem) nodeInfo;
                // For example, id 42 gives "[#42]" and the comment "vip" gives "[ vip ]"; a blank
                // comment clears the text.
                id.setText("[#" + labelItem.getId() + "]");
                checkBox.setSelected(labelItem.isSelected());
                // при запрещенной правке недоступен Чекбокс
                checkBox.setEnabled(!labelItem.isForbiddenEdit());
                // The title comes through GuiTitlable, so this cast fails with ClassCastException
                // unless ContractLabelItem implements that interface.
                label.setText(((GuiTitlable) nodeInfo).getGuiTitle());
                comment.setText(Utils.notBlankString(labelItem.getComment()) ? "[ " + labelItem.getComment() + " ]" : "");
                ContractLabelType contractLabelType = labelItem.getContractLabelType();
                if (contractLabelType != null) {
                    visible = contractLabelType.equals(ContractLabelType.GROUP_ITEM)
                            || contractLabelType.equals(ContractLabelType.LABEL_ITEM);
                }
                // The focused row keeps the foreground colour that the delegate set.
                if (!hasFocus) {
                    label.setForeground(labelItem.isForbiddenEdit() ? inactiveColor : activeColor);
                }
            }
            checkBox.setVisible(visible);
        }
        // The reused panel is laid out again, because the new texts can differ in size from the
        // previous row's.
        invalidate();
        return this;
    }

    /**
     * Подготовка цвета для компонентов
     */
    private void prepare() {
        Color background = UIManager.getColor("Tree.textBackground");
        setBackground(background);
        label.setBackgroundNonSelectionColor(background);
        label.setBackground(background);
        checkBox.setBackground(background);
    }

    public final DefaultTreeCellRenderer getTreeCellRenderer() {
        return label;
    }

    /**
     * These report the constructor flags. The flags are final, so showing different parts needs a
     * new renderer.
     */
    public boolean checkBoxVisibility() {
        return withCheckBox;
    }

    public boolean idLabelsVisibility() {
        return withIdLabels;
    }

    public boolean isCommentVisible() {
        return isCommentVisible;
    }
}
