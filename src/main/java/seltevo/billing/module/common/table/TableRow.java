/*
 * Wraps a DOM node and reads its attributes by name; toString shows the attribute chosen through
 * setToString.
 */
package seltevo.billing.module.common.table;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Класс-обертка для описания
 *
 */
public class TableRow
{
	Node node = null;
	NamedNodeMap attr = null;
	String def = "";

	public TableRow(Node node)
	{
		if(node != null)
		{
			this.node = node;
			attr = node.getAttributes();
		}
	}

	public void setToString(String def)
	{
		this.def = def;
	}

	public String toString()
	{
		return getValue(def);
	}

	public Node getNode()
	{
		return node;
	}

	public String getValue(String name)
	{
		Node att = null;
		if(attr != null)
		{
			att =attr.getNamedItem(name);
		}
		// A missing attribute, a null node or a node without attributes all yield the same
		// placeholder text.
		return att == null ? "значение не определено" : att.getNodeValue();
	}

}
