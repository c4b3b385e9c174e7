/*
 * Node of the code tree, holding a dialling prefix, its destination and a level range, shown as
 * "prefix destination" in the tree column. findParentNode and insertCodeNode keep a prefix
 * hierarchy: a node hangs under a node whose prefix begins its own, and siblings stay in prefix
 * order. removeFromParent lifts the node's children into its place.
 */
package seltevo.billing.module.tariff.voice.table;

import java.util.Iterator;

import javax.swing.Icon;

import ru.seltevo.bgbilling.client.common.table.tree.TreeNode;
import ru.seltevo.bgbilling.client.util.ClientUtils;

public class CodeNode extends TreeNode<CodeNode>
{
	protected final static Icon leafIcon = ClientUtils.getIcon("eath");
	protected final static Icon folderIcon = ClientUtils.getIcon("folder");

	public String prefix;
	public String dest;
	public int destId;
	public String levelStart;
	public String levelEnd;
	
	public CodeNode()
	{
		super();
	}

	@Override
	public Object getValueAt(int column)
	{
		// Columns beyond 2 return null.
		switch (column)
		{
			case 0:
				return prefix + " " + dest;
			case 1:
				return levelStart;
			case 2:
				return levelEnd;
		}

		return null;
	}

	@Override
	public String toString()
	{
		return prefix + " " + dest;
	}

	@Override
	public Icon getIcon()
	{
		if (folder)
			return folderIcon;

		return leafIcon;
	}

	/**
	 * Children are reinserted at the removed node's index, e.g. parent [7, 8] minus 7 with
	 * children [71, 72] becomes [71, 72, 8].
	 */
	public void removeFromParent()
	{
		CodeNode parent = getParent();
		if (parent != null)
		{
			int i = parent.removeChild(this);

			if(child != null)
				parent.insertChilds(i, child);
		}
	}

	// поиск подходящего префикса (ветки) рекурсивным спуском по дереву
	public CodeNode findParentNode(String prefix)
	{
		// Descends through the first matching child at each level, e.g. children "7" and "8" with
		// prefix "712" go into "7"; with no match this node is returned.
		CodeNode result = this;

		for (int i = 0, size = getChildCount(); i < size; i++)
		{
			CodeNode node = getChild(i);

			if (prefix.startsWith(node.prefix))
			{
				result = node.findParentNode(prefix);
				break;
			}
		}

		return result;
	}

	// вставка нового узла в дерево
	public void insertCodeNode(CodeNode node)
	{
		// With no children yet, the node is simply appended.
		if (child == null)
			addChild(node);
		else
		{
			// Siblings that the new prefix covers move under the new node, e.g. inserting "71"
			// among "712", "713", "8" moves the first two beneath it.
			Iterator<CodeNode> iter = child.iterator();
			while(iter.hasNext())
			{
				CodeNode n = iter.next();

				if (n.prefix.startsWith(node.prefix))
				{
					iter.remove();
					node.addChild(n);
				}
			}

			// Inserts before the first remaining sibling with a lexicographically greater prefix,
			// so "71" goes before "8"; otherwise it is appended at the end.
			int i = 0;
			for(CodeNode n : child)
			{
				if(n.prefix.compareTo(node.prefix) > 0)
				{
					child.add(i, node);
					node.setParent(this);
					return;
				}

				i++;
			}

			addChild(node);
		}
	}
}
