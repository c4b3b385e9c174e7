/*
 * Builds the contract pattern tab that shows settings panels supplied by plugins. jbInit calls
 * loadModules, which requests the plugin list from the server and, for each plugin, loads an item
 * factory by reflection from the plugin's client subpackage. A JTabbedPane card named after the
 * plugin title is registered once the factory supplies an item. There is no picking or removing:
 * rebuildList lists every loaded plugin, and selecting one switches the CardLayout to its card.
 * setPatternData and resetData reach every item, and setRequestData collects what every item
 * serialises into a plugins element attached to the request.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.client;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.common.bean.Writable;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.model.IdTitle;

public class PatternPluginTabPanel extends PatternBaseTabPanel
{
	/**
	 * Found by class name in the plugin's client subpackage and created through its public
	 * no-argument constructor.
	 */
	public static interface PatternPluginTabPanelItemFactory
	{
		public Collection<PatternPluginTabPanelItem> getPatternPluginTabPanelItems(int pid, String title);
	}
	
	public static interface PatternPluginTabPanelItemParams
	{
		/**
		 * Сериализация данных из панели в параметры шаблона.
		 * @param el - параметры шаблона, в который следует помести данные с панели.
		 */
		public void serializeParams(Element el);
		
		/**
		 * Отображение параметров шаблона на панели.
		 * @param el - параметры шаблона, которые следует отобразить на панели.
		 */
		public void setParams(Element el);
		
		public void initParams(int paramPid);
	}

	/**
	 * Base for one tab of a plugin's settings card; init stores the shared cache and the owner
	 * before the subclass init runs, so that init may call getDocument.
	 */
	public static abstract class PatternPluginTabPanelItem extends JPanel
	{
		/**
		 * This class never assigns it; getPid returns whatever a subclass stores here, or 0.
		 */
		protected int pid;

		protected Map<String, Element> cache;
		protected PatternPluginTabPanel patternPluginTabPanel;
		
		public PatternPluginTabPanelItem(LayoutManager layout)
		{
			super(layout);
		}

		protected final PatternPluginTabPanelItem init(Map<String, Element> cache, PatternPluginTabPanel patternPluginTabPanel)
		{
			this.cache = cache;
			this.patternPluginTabPanel = patternPluginTabPanel;
			init();
			
			return this;
		}
		
		protected abstract void init();

		protected Document getDocument(Request req)
		{
			return patternPluginTabPanel.getDocument(req);
		}
		
		protected void initBGPanel(BGPanel panel, String module, int mid)
		{
			panel.init(module, mid);
		}
		
		protected boolean checkStatus(Document doc)
		{
			return ClientUtils.checkStatus(doc);
		}
		
		public int getPid()
		{
			return pid;
		}
		
		protected abstract boolean isItemEnabled();

		protected abstract void setData(Element data);

		protected abstract void reset();

		/**
		 * Сериализует данные панели в параметры шаблона.
		 * @param data - элемент в который нужно сериализовать данные.
		 */
		protected abstract void serialise(Element data) throws BGException;

		/**
		 * Возвращает название вкладки.
		 * @return Название вкладки.
		 */
		public abstract String getTitle();
	}
	
	private static String NOT_PANEL = "not";

	/**
	 * Список PatternPluginTabPanelItem
	 */
	private Collection<PatternPluginTabPanelItem> pluginTabPanelItems = new ArrayList<>();
	private JPanel tabbed = new JPanel();
	private CardLayout tabbedLayout = new CardLayout();
	
	private BGUList<IdTitle> pluginList = new BGUList<>();
	/**
	 * Every plugin from the server reply, in reply order.
	 */
	private List<IdTitle> allModulesMap = new ArrayList<>();
	
	public PatternPluginTabPanel(Document moduleDoc)
	{
		
	}
	
	@Override
	protected void jbInit()
		throws Exception
	{
		tabbed.setLayout(tabbedLayout);
		JPanel notPanel = new JPanel(new GridBagLayout());
		notPanel.add(new JLabel("Свойства недоступны"), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		tabbed.add(notPanel, NOT_PANEL);
		
		loadModules();
		
		// Plain JSplitPane with a 5-pixel divider placed 250 pixels from the left edge.
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, this.getPluginPanel(), tabbed);
		split.setDividerSize(5);
		split.setDividerLocation(250);
		
		setLayout(new GridBagLayout());
		add(split, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}
	
	public JPanel getPluginPanel()
	{
		JPanel pluginPanel = new JPanel();
		pluginPanel.setLayout(new GridBagLayout());
		
		pluginPanel.add(new JScrollPane(pluginList), new GridBagConstraints(0, 1, 1, 1, 1, 1
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		
		// Reacts to every selection event, including adjusting ones; each one only shows a card
		// again.
		pluginList.addListSelectionListener(e ->
		{
			showConfigPanel();
		});
		
		return pluginPanel;
	}
	
	/**
	 * Lists every loaded plugin in reply order; clearing the model first drops any selection.
	 */
	private void rebuildList()
	{
		@SuppressWarnings("unchecked")
		final DefaultListModel<IdTitle> model = pluginList.getModel();
		model.removeAllElements();
		
		for(final IdTitle module : this.allModulesMap)
		{
			model.addElement(module);
		}
	}
	
	public void loadModules()
	{
		Map<String, Element> cache = new HashMap<>();
		
		allModulesMap.clear();
		
		// Asks the service module's Plugins action for the list; each child of the plugins element
		// describes one plugin through its uid, title and id attributes.
		Request req = new Request();
		req.setModule("service");
		req.setAction("Plugins");
		Document doc = getDocument(req);
		Element data = XMLUtils.selectElement(doc, "//plugins");
		NodeList nodeList = data.getChildNodes();
		
		Node node;
		Element el;
		for(int i = 0; i < nodeList.getLength(); i++)
		{
			node = nodeList.item(i);
			el = (Element)node;
			
			// uid becomes the plugin id, or -1 when it is missing or unparsable, and id is used as
			// the plugin's Java package.
			int pid = Utils.parseInt(el.getAttribute("uid"), -1);
			String title = el.getAttribute("title");
			String pkg = el.getAttribute("id");
			
			IdTitle plugin = new IdTitle(pid,title);
			allModulesMap.add(plugin);
			
			// The card is registered only when the first item arrives, so a plugin without a
			// factory, or with an empty item list, shows the placeholder when selected.
			JTabbedPane panel = new JTabbedPane();
			panel.setVisible(false);
			boolean added = false;
			
			try
			{
				// A missing factory is expected; other exceptions are printed and skip the rest of
				// this plugin's items, and the loop then moves on to the next plugin.
				Class<?> clazz = Class.forName(pkg + ".client.PatternPluginTabPanelItemFactory");
				if(clazz != null && PatternPluginTabPanelItemFactory.class.isAssignableFrom(clazz))
				{
					PatternPluginTabPanelItemFactory f = (PatternPluginTabPanelItemFactory)clazz.getConstructor().newInstance();
					for(PatternPluginTabPanelItem o : f.getPatternPluginTabPanelItems(pid, title))
					{
						pluginTabPanelItems.add(o.init(cache, this));
						panel.add(o, o.getTitle());
						if(!added)
						{
							tabbed.add(panel, title);
							added = true;
						}
					}
				}
			}
			catch(ClassNotFoundException e)
			{
				// плагин не предоставляет панелей для шаблона
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void setData(Document doc)
	{
		
	}
	
	@Override
	public void setPatternData(Element pattern)
	{
		// Every item receives the whole pattern element, and the list is then rebuilt with all
		// plugins.
		for(PatternPluginTabPanelItem i : pluginTabPanelItems)
		{
			i.setData(pattern);
		}
		
		this.rebuildList();
	}

	@Override
	public void resetData()
	{
		// Only the items are reset; the plugin list is left as it is.
		for(PatternPluginTabPanelItem i : pluginTabPanelItems)
		{
			i.reset();
		}
	}

	@Override
	public boolean setRequestData(final Request request) throws BGException
	{
		// plugins is created by doc but never appended to it, so it is written as a standalone
		// element.
		Document doc = XMLUtils.newDocument();
		final Element plugins = doc.createElement("plugins");		
		
		// A BGException from any item leaves setRequestData at once, so later items are not
		// serialised and no plugins attribute is set on the request.
		for(PatternPluginTabPanelItem i : pluginTabPanelItems)
		{
			i.serialise(plugins);
		}

		// Serialised as indented UTF-8 only when the request calls write; transform errors are
		// printed and not passed on.
		request.setAttribute("plugins", new Writable(Writer.class)
		{
			@Override
			public void write(Object w) throws IOException
			{
				try
				{
					TransformerFactory tf = TransformerFactory.newInstance();
					Transformer serializer = tf.newTransformer();
					serializer.setOutputProperty(OutputKeys.ENCODING,"UTF-8");
					serializer.setOutputProperty(OutputKeys.INDENT,"yes");
					serializer.transform(new DOMSource(plugins), new StreamResult((Writer)w));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		
		return true;
	}
	
	/**
	 * Shows the placeholder first; CardLayout ignores a name with no card, so a plugin without
	 * panels keeps the placeholder visible.
	 */
	private void showConfigPanel()
	{
		tabbedLayout.show(tabbed, NOT_PANEL);
		
		IdTitle item = pluginList.getSelectedValue();
		
		if(item != null)
		{
			tabbedLayout.show(tabbed, item.getTitle());
		}
	}
}
