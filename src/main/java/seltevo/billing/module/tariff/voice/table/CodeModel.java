/*
 * Tree-table model that lists geographic codes as a prefix tree, with columns for prefix plus
 * destination and for the start and end levels. load discards the current root and rebuilds it
 * from a GeographicCode hierarchy by recursive descent, copying each child into a CodeNode. init
 * must supply the JTree before load, because load clears and refreshes that tree.
 */
package seltevo.billing.module.tariff.voice.table;

import javax.swing.JTree;

import ru.seltevo.bgbilling.client.common.table.tree.AbstractTreeTableModel;
import ru.seltevo.bgbilling.client.common.table.tree.TreeTableModel;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.GeographicCode;

public class CodeModel extends AbstractTreeTableModel implements TreeTableModel
{
	/**
	 * Column 0 has type TreeTableModel, which makes it the tree column; the other two hold level
	 * strings.
	 */
	protected static String[] cNames =
	{"Префикс", "Начальный уровень", "Конечный уровень"};
	protected static Class<?>[] cTypes =
	{TreeTableModel.class, String.class, String.class};

	public CodeModel()
	{
		super(new CodeNode());
		((CodeNode) getRoot()).loaded = true;
	}

	public int getColumnCount()
	{
		return cNames.length;
	}

	public String getColumnName(int column)
	{
		return cNames[column];
	}

	public Class<?> getColumnClass(int column)
	{
		return cTypes[column];
	}

	public void load(GeographicCode geographicCode)
	{
		clear();

		// Dereferences the tree set by init, so init must come first.
		tree.removeAll();
		tree.updateUI();

		root = new CodeNode();
		CodeNode root = (CodeNode) this.root;
		// Empty prefix and destination make the root render as " " rather than "null null".
		root.prefix = "";
		root.dest = "";

		loadChildren(root, geographicCode);
	}

	private void loadChildren(CodeNode node, GeographicCode geographicCode)
	{
		if (geographicCode.getChildren() != null)
		{
			// Any node whose children list is non-null is marked a folder, even if the list is
			// empty.
			node.folder = true;

			for (GeographicCode code : geographicCode.getChildren())
			{
				CodeNode curr = new CodeNode();
				curr.prefix = code.getCode();
				curr.dest = code.getDestination();
				curr.destId = code.getDestinationId();
				// Levels are stored as strings to match the String column types.
				curr.levelStart = String.valueOf(code.getStartLevel());
				curr.levelEnd = String.valueOf(code.getEndLevel());

				node.addChild(curr);

				loadChildren(curr, code);
			}
		}

		// Marks every visited node as loaded, leaves included.
		node.loaded = true;
	}

	private JTree tree = null;

	public void init(JTree tree)
	{
		this.tree = tree;
	}

	@Override
	public boolean isCellEditable(Object node, int column)
	{
		// The root and its first child are read-only; other nodes defer to the base model.
		if(node == root || node == root.getChild(0))
			return false;
		else
			return super.isCellEditable(node, column);
	}
}
