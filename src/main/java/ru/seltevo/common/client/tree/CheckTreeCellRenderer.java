/*
 * Draws each tree row as a panel holding a checkbox followed by a DefaultTreeCellRenderer label,
 * and the single instance is reused for every row. For a node it sets the checkbox from the model
 * and, when the node is unchecked but has a checked descendant, sets mark so paint overlays a
 * small square as a partial-state hint. The square's colour is chosen from the active look and
 * feel on first use and then cached.
 */
package ru.seltevo.common.client.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.model.GuiTitlable;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.TreeNode;

/**
 * Отрисовщик узла дерева с флажком отметки.
 */
class CheckTreeCellRenderer<N extends Id&TreeNode<N>> extends JPanel implements TreeCellRenderer
{
	private final BGCheckTreeModel<N> model;

	private final DefaultTreeCellRenderer renderer;
	private final JCheckBox checkBox;
	/**
	 * Written in getTreeCellRendererComponent and read by paint, so it always reflects the row
	 * configured last.
	 */
	private boolean mark;

	public CheckTreeCellRenderer(final BGCheckTreeModel<N> model)
	{
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));

		this.model = model;

		renderer = new DefaultTreeCellRenderer();
		renderer.setOpenIcon(ClientUtils.getIcon("node"));
		renderer.setClosedIcon(ClientUtils.getIcon("node"));
		renderer.setLeafIcon(ClientUtils.getIcon("leaf"));

		checkBox = new JCheckBox();
		Color bColor = UIManager.getColor("Tree.textBackground");
		setBackground(bColor);
		checkBox.setBackground(bColor);

		setOpaque(false);
        add(checkBox);
        add(renderer);
        // The right inset of 5 separates the checkbox from the node icon.
        checkBox.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 5));
	}

	private static final Color colorMarkWinRollover = new Color(0x21a121);
	private static final Color colorMarkWin = new Color(0x74c274);
	private static final Color colorMarkPgs = new Color(0x3c7fb1);

	/**
	 * Cached on first paint; a later change of look and feel does not update it.
	 */
	private Color markColor;

	private Color getMarkColor()
	{
		if (markColor == null)
		{
			markColor = getMarkColor0();
		}

		return markColor;
	}

	/**
	 * Checked in order: Motif uses the foreground colour; a disabled checkbox uses the shadow
	 * colour; non-Windows uses a fixed blue for Pgs or darkShadow otherwise; Windows uses the
	 * lighter green only when rollover is enabled and not active.
	 */
	private Color getMarkColor0()
	{
		ButtonModel buttonmodel = checkBox.getModel();
		String name = UIManager.getLookAndFeel().getClass().getName();

		if (!name.endsWith("MotifLookAndFeel"))
		{
			if (!buttonmodel.isEnabled())
				return UIManager.getColor("CheckBox.shadow");

			if (!name.endsWith("WindowsLookAndFeel"))
			{
				if (name.endsWith("PgsLookAndFeel"))
					return colorMarkPgs;

				return UIManager.getColor("CheckBox.darkShadow");
			}

			if (!buttonmodel.isRollover() && checkBox.isRolloverEnabled())
				return colorMarkWin;

			return colorMarkWinRollover;
		}

		return UIManager.getColor("CheckBox.foreground");
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		if (mark)
		{
			g.setColor(getMarkColor());
			// A 3 by 3 pixel square placed 5 pixels in from the checkbox's top-left corner.
			g.fillRect(checkBox.getX()+5, checkBox.getY()+5, 3, 3);
		}
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        renderer.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        // Values that are not TreeNode get only the default label and an unchecked box.
        if (value instanceof TreeNode)
        {
    		@SuppressWarnings("unchecked")
			N v = (N)value;
        	Icon icon = model.getIcon(v);
        	if (icon != null)
        	{
        		// Without a model icon, the node or leaf icon set in the constructor stays.
        		renderer.setIcon(icon);
        	}

			boolean checked = model.isChecked(v);
			// Reset on every row because the shared instance still holds the previous row's flag.
			mark = false;
			if (checked)
			{
				checkBox.setSelected(true);
			}
			else
			{
				checkBox.setSelected(false);
				mark = needMark(v);
			}
        }
        else
		{
			checkBox.setSelected(false);
		}
    	if (value instanceof GuiTitlable)
    	{
    		// Replaces the text the default renderer took from the value.
    		renderer.setText(((GuiTitlable)value).getGuiTitle());
    	}
        // Re-lays out the panel because label text and icon size differ from row to row.
        invalidate();
        validate();
        return this;
    }

    // Есть ли среди потомков узла отмеченные узлы
    private boolean needMark(final N node) {

		if (node.getChildren() != null)
		{
			for (N n : node.getChildren())
			{
				if (model.isChecked(n))
					return true;
				if (needMark(n))
					return true;
			}
		}

    	return false;
	}

}
