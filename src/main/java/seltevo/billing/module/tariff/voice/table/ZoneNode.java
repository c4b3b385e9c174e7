/*
 * Node of the region tree holding a code, a title and an optional assigned zone, shown as "code
 * title" in the tree column and as the zone name in the second column. findParentNode follows, at
 * each level, the first child whose code begins the given prefix and returns the deepest node it
 * reaches.
 */
package seltevo.billing.module.tariff.voice.table;

import javax.swing.Icon;

import ru.seltevo.bgbilling.client.common.table.tree.TreeNode;
import ru.seltevo.bgbilling.client.util.ClientUtils;

public final class ZoneNode extends TreeNode<ZoneNode>
{
	protected final static Icon leafIcon = ClientUtils.getIcon("eath");
	protected final static Icon folderIcon = ClientUtils.getIcon("folder");

	public String code;
	public String title;
	public int zoneId;
	public String zone;
	
	public ZoneNode()
	{
		super();
	}

	@Override
	public Object getValueAt(int column)
	{
		// Columns beyond 1 return null.
		switch (column)
		{
			case 0:
				return code + " " + title;
			case 1:
				return zone;
		}

		return null;
	}

	@Override
	public String toString()
	{
		return code + " " + title;
	}

	@Override
	public Icon getIcon()
	{
		if (folder)
			return folderIcon;

		return leafIcon;
	}

	// поиск подходящего префикса (ветки) рекурсивным спуском по дереву
	public ZoneNode findParentNode(String prefix)
	{
		// E.g. children "3" and "4" with prefix "345" go into "3", then into its child "34" if one
		// exists; with no match this node is returned.
		ZoneNode result = this;

		for (int i = 0, size = getChildCount(); i < size; i++)
		{
			ZoneNode node = getChild(i);

			if (prefix.startsWith(node.code))
			{
				result = node.findParentNode(prefix);
				break;
			}
		}

		return result;
	}
}
