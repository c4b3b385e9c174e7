/*
 * Renders tariff tree cells with each TariffTreeNode's own view component, a JLabel user object,
 * or a loading label. It then recolors the foreground by node state and sizes labels to fit text
 * that uses <br> line breaks.
 */
package seltevo.billing.module.tariff;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import ru.seltevo.bgbilling.kernel.tariff.client.tree.FlushableRootTariffTreeNode;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.TariffTreeNode;

public class TariffTreeRenderer implements TreeCellRenderer
{
    private final static Color unEditableColor = new Color(168,168,168);
	private final static Color findColor = new Color(0, 0, 255);
	private final static Color selectionColor = Color.red;
	private final static Color errorColor = new Color(255, 100, 0);
	private final static Color needFlushColor = errorColor;

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		Component comp = new JLabel("Загрузка...");
		boolean wasFind = false;
		boolean isWrong = false;
		boolean needFlush = false;
		if (value instanceof DefaultMutableTreeNode)
		{
			Object node = ((DefaultMutableTreeNode) value).getUserObject();
				
			if (node instanceof TariffTreeNode)
			{
				wasFind = ((TariffTreeNode)node).wasFind();
				comp = ((TariffTreeNode) node).getView();

						isWrong = !((TariffTreeNode)node).checkNode();

				// Non-editable nodes get gray as the base color; the state checks below can still
				// override it.
				comp.setForeground(((TariffTreeNode)node).getEditable() ? Color.black : unEditableColor);

				if (node instanceof FlushableRootTariffTreeNode)
				{
					needFlush = ((FlushableRootTariffTreeNode)node).isNeedFlush();
				}
			}
			else if (node instanceof JLabel)
			{
				comp = (JLabel) node;
				comp.setForeground(Color.black);
			}
		}
		
		// Colors are applied in this order, so the later ones win: error, then selection, then
		// search hit, then pending flush. For example, a selected node that was found is shown
		// blue, not red.
		if (isWrong)
			comp.setForeground(errorColor);
		
		if (selected)
			comp.setForeground(selectionColor);
		
		if (wasFind)
			comp.setForeground(findColor);
		
		if (needFlush)
			comp.setForeground(needFlushColor);


		// The text is split on <br>. The widest line plus 50 pixels sets the width, and the height
		// is 20 plus one font height per extra line, so three lines give 20 + 2 × fontHeight.
		if (comp instanceof JLabel)
		{
			String text = ((JLabel)comp).getText();
			int w = 0, max_w = 0;

			FontMetrics fm = ((JLabel)comp).getFontMetrics(((JLabel)comp).getFont());
			String[] lines;

			Pattern pattern = Pattern.compile("<br>");
			lines = pattern.split(text);
			int lineCount = lines.length;

			for (int i = 0; i < lineCount; i++)
			{
				w = fm.stringWidth(lines[i]);
                if (w > max_w)
                	max_w = w;
			}
			((JLabel)comp).setPreferredSize(new Dimension(max_w+50, 20 + fm.getHeight() * (lineCount-1)));

		}

		comp.repaint();
		return comp;
	}

}
