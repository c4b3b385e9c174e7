/*
 * Tree-table model of regions and their zones, built from XML made of nested "n" elements. load
 * creates a fresh root and runs a SAX handler that adds one ZoneNode per element under the current
 * node, descending on each start tag and climbing on each end tag. After parsing, the root,
 * first-level and second-level nodes are marked as folders. init must supply the JTree before
 * load, because load clears and refreshes it.
 */
package seltevo.billing.module.tariff.voice.table;

import java.io.InputStream;
import java.io.StringReader;

import javax.swing.JTree;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import ru.seltevo.bgbilling.client.common.table.tree.AbstractTreeTableModel;
import ru.seltevo.bgbilling.client.common.table.tree.TreeTableModel;
import ru.seltevo.common.Utils;

public class ZoneModel extends AbstractTreeTableModel implements TreeTableModel
{
	protected static String[] cNames =
	{"Регион", "Зона"};
	protected static Class<?>[] cTypes =
	{TreeTableModel.class, String.class};

	public ZoneModel()
	{
		super(new ZoneNode());
		((ZoneNode) getRoot()).loaded = true;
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

	/**
	 * Data must be an InputStream or a String; any other type fails the cast, and that exception
	 * is caught and printed.
	 */
	public void load(Object data)
	{
		clear();

		tree.removeAll();
		tree.updateUI();

		root = new ZoneNode();
		ZoneNode root = (ZoneNode) this.root;
		root.code = "";

		try
		{
			SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
			// внешние сущности не загружаются
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = saxParserFactory.newSAXParser();
			XMLReader parser = saxParser.getXMLReader();

			// The single handler instance is reused, so each load resets its current node to the
			// new root.
			zoneNodeParser.setNode(root);
			parser.setContentHandler(zoneNodeParser);

			if (data instanceof InputStream)
				parser.parse(new InputSource((InputStream) data));
			else
				parser.parse(new InputSource(new StringReader((String) data)));

			// папки первого и второго уровней
			for (ZoneNode node : root.child)
			{
				for (ZoneNode n : node.child)
					n.folder = true;

				node.loaded = true;
				node.folder = true;
			}

			root.loaded = true;
			root.folder = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private JTree tree = null;

	public void init(JTree tree)
	{
		this.tree = tree;
	}

	private ZoneNodeParser zoneNodeParser = new ZoneNodeParser();

	// парсер узлов дерева
	private final class ZoneNodeParser extends DefaultHandler implements ContentHandler
	{
		/**
		 * Current parent: it moves down on each start tag and back up on the matching end tag.
		 */
		private ZoneNode node;

		public ZoneNodeParser()
		{
		}

		public void setNode(ZoneNode node)
		{
			this.node = node;
		}

		public void startElement(final String namespace, final String localname, final String qName, final Attributes attributes) throws SAXException
		{
			if (qName.equals("n"))
			{
				ZoneNode curr = new ZoneNode();

				curr.code = attributes.getValue("c");
				curr.title = attributes.getValue("t");

				String zoneIdValue = attributes.getValue("i");
				// Zone name and ID are read only when "i" is non-empty; otherwise zone stays null
				// and zoneId stays 0.
				if (zoneIdValue != null && zoneIdValue.length() > 0)
				{
					curr.zone = attributes.getValue("z");
					curr.zoneId = Utils.parseInt(zoneIdValue);
				}

				node.addChild(curr);
				node = curr;
			}
		}

		public void endElement(final String namespace, final String localname, final String qName) throws SAXException
		{
			// Elements not named "n" are ignored in both handlers, so they neither add nodes nor
			// shift the current node.
			if (qName.equals("n"))
				node = node.getParent();
		}
	}

	@Override
	public boolean isCellEditable(Object node, int column)
	{
		// The root and its first child are read-only, as in the code model.
		if(node == root || node == root.getChild(0))
			return false;
		else
			return super.isCellEditable(node, column);
	}
}
