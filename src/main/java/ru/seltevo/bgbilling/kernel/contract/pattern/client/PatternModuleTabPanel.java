/*
 * Builds the contract pattern tab where a user picks which billing modules the pattern uses and
 * edits each picked module's settings. jbInit calls loadModules, which asks AdminService for all
 * modules. For each module it loads, by reflection, an item factory and a service-properties class
 * from the module's client package, and registers a JTabbedPane card named after the module title
 * once either of them supplies a panel. The left list shows only the module ids held in
 * modulesList, and selecting one switches the CardLayout to that module's card. setPatternData
 * fills modulesList and every panel from a pattern element, and setRequestData writes the picked
 * modules back as a data/modules XML document attached to the request.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.client;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.services.ServicePanel;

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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.common.bean.Writable;
import ru.seltevo.bgbilling.kernel.admin.common.service.AdminService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.model.IdTitle;

public class PatternModuleTabPanel extends PatternBaseTabPanel
{
	/**
	 * Implementations are found by class name in a module's client package and created through
	 * their no-argument constructor, so a module supplies one factory, which may return several
	 * tab items.
	 */
	public static interface PatternModuleTabPanelItemFactory
	{
		public Collection<PatternModuleTabPanelItem> getPatternModuleTabPanelItems(int moduleId, String title);
	}
	
	public static interface PatternModuleTabPanelItemParams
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
	 * Base for one tab of a module's settings card; the owner later calls setData, reset and
	 * serialise on every item it holds.
	 */
	public static abstract class PatternModuleTabPanelItem extends JPanel
	{
		private int moduleId;

		/**
		 * One map shared by every item created during a single loadModules call, letting items
		 * share elements under string keys.
		 */
		protected Map<String, Element> cache;
		protected PatternModuleTabPanel patternModuleTabPanel;
		
		public PatternModuleTabPanelItem(LayoutManager layout, int moduleId)
		{
			super(layout);
			this.moduleId = moduleId;
		}

		/**
		 * Final so the wiring order is fixed: the fields are stored before the subclass init runs,
		 * which lets init call getDocument, since getDocument dereferences patternModuleTabPanel.
		 */
		protected final PatternModuleTabPanelItem init(Map<String, Element> cache, PatternModuleTabPanel patternModuleTabPanel)
		{
			this.cache = cache;
			this.patternModuleTabPanel = patternModuleTabPanel;
			init();
			
			return this;
		}
		
		protected abstract void init();

		protected Document getDocument(Request req)
		{
			return patternModuleTabPanel.getDocument(req);
		}
		
		protected void initBGPanel(BGPanel panel, String module, int mid)
		{
			panel.init(module, mid);
		}
		
		protected boolean checkStatus(Document doc)
		{
			return ClientUtils.checkStatus(doc);
		}
		
		public int getModuleId()
		{
			return moduleId;
		}
		
		protected abstract boolean isItemEnabled();

		protected abstract void setData(Element data);

		protected abstract void reset();

		/**
		 * Сериализует данные панели в параметры шаблона.
		 * @param data - элемент в который нужно сериализовать данные.
		 */
		protected abstract void serialise(Element data);

		/**
		 * Возвращает название вкладки.
		 * @return Название вкладки.
		 */
		public abstract String getTitle();
	}
	
	/**
	 * Card name of the placeholder shown when no module is selected or the selected module has no
	 * card.
	 */
	private static String NOT_PANEL = "not";

	/**
	 * Список PatternModuleTabPanelItem
	 */
	private Collection<PatternModuleTabPanelItem> moduleTabPanelItems = new ArrayList<>();
	
	/**
	 * Список PatternModuleServicePanel
	 */
	private Collection<PatternModuleServicePanel> serviceModuleTabPanelItems = new ArrayList<>();
	private JPanel tabbed = new JPanel();
	private CardLayout tabbedLayout = new CardLayout();
	
	
	private BGUList<IdTitle> moduleList = new BGUList<>();
	private JPanel editor = new JPanel(new GridBagLayout());
	private BGComboBox<ComboBoxItem> avaliableModuleCombo = new BGComboBox<>();
	/**
	 * Every module reported by AdminService, in service order; it sets the order of both the list
	 * and the combo box.
	 */
	private List<IdTitle> allModulesMap = new ArrayList<>();
	/**
	 * Ids of the modules picked for the pattern; it may hold ids absent from allModulesMap, such
	 * as 0 from an unparsable mid, which rebuildList and setRequestData skip.
	 */
	private Set<Integer> modulesList = new HashSet<>();
	private BGDialogToolBar propertyToolBar = new BGDialogToolBar();
	
	public PatternModuleTabPanel(Document moduleDoc)
	{
		
	}
	
	@Override
	protected void jbInit()
		throws Exception
	{
		JPanel notPanel = new JPanel();
		notPanel.setLayout(new GridBagLayout());
		notPanel.add(new JLabel("Свойства недоступны"), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		
		// The placeholder is the first card added, so CardLayout shows it until a module card is
		// chosen.
		tabbed.setLayout(tabbedLayout);
		tabbed.add(notPanel, NOT_PANEL);
		
		// The list model stays empty here; it is filled only when setPatternData, resetData,
		// stopEdit or deleteItem calls rebuildList.
		loadModules();
		
		setLayout(new GridBagLayout());
		add(new BGSplitPaneNoBorder(JSplitPane.HORIZONTAL_SPLIT, this.getModulePanel(), tabbed, 250L), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}
	
	public JPanel getModulePanel()
	{
		JPanel modulePanel = new JPanel();
		modulePanel.setLayout(new GridBagLayout());
		
		modulePanel.add(propertyToolBar, new GridBagConstraints(0, 0, 1, 1, 0, 0
				, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		modulePanel.add(new JScrollPane(moduleList), new GridBagConstraints(0, 1, 1, 1, 1, 1
				, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		modulePanel.add(editor, new GridBagConstraints(0, 2, 1, 1, 1, 0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		
		propertyToolBar.setOrientation(JToolBar.HORIZONTAL);
		propertyToolBar.setMargin(new Insets(5, 5, 0, 5));
		propertyToolBar.setBorderPainted(false);
		propertyToolBar.setFloatable(false);
		
		// Only events with getValueIsAdjusting false refresh the card, so the card follows the
		// final selection whether it comes from the mouse, the keyboard or code.
		moduleList.addListSelectionListener(e ->
		{
			if(!e.getValueIsAdjusting())
			{
				showConfigPanel();
			}
		});
		
		// Dispatches on the action command; any other command is ignored.
		propertyToolBar.setDefaultButtons(e ->
		{
			if("newItem".equals(e.getActionCommand()))
			{
				newItem();
			}
			else if("deleteItem".equals(e.getActionCommand()))
			{
				deleteItem();
			}
		});
		
		propertyToolBar.setToolBar(new String[] { "newItem", "deleteItem" });
		
		
		editor.setBorder(new BGTitleBorder(" Редактор "));
		editor.add(new JLabel("Модуль: "), new GridBagConstraints(0, 0, 1, 1, 0, 0
				, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		editor.add(this.avaliableModuleCombo, new GridBagConstraints(1, 0, 1, 1, 1, 0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
		BGButtonPanelOkCancel okCancel = new BGButtonPanelOkCancel();
		
		editor.add(okCancel, new GridBagConstraints(0, 1, 2, 1, 1, 0
				, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 5), 0, 0));
		
		
		
		// Any command other than ok, including cancel, only hides the editor and leaves
		// modulesList unchanged.
		okCancel.addActionListener(e ->
		{
			String command = e.getActionCommand();
			if(command.equals("ok"))
			{
				stopEdit();
			}
			else
			{
				editor.setVisible(false);
			}
		});
		
		editor.setVisible(false);
		
		return modulePanel;
	}
	
	/**
	 * When the combo yields a blank id nothing is added and the editor just closes. Only the first
	 * item with the picked module id is reset, so other items of the same module keep their data.
	 */
	private void stopEdit()
	{
		final String id = ClientUtils.getIdFromComboBox(avaliableModuleCombo);
		if(Utils.notBlankString(id))
		{
			final int moduleId = Utils.parseInt(id);
			this.modulesList.add(moduleId);
			
			for(final PatternModuleTabPanelItem i : moduleTabPanelItems)
			{
				if(i.getModuleId() == moduleId)
				{
					i.reset();
					break;
				}
			}
			
			rebuildList();
		}
		
		editor.setVisible(false);
	}
	
	/**
	 * Refills the list by walking allModulesMap rather than modulesList, so picked modules appear
	 * in service order and unknown ids are dropped; clearing the model also drops the selection,
	 * so the final showConfigPanel falls back to the placeholder card.
	 */
	private void rebuildList()
	{
		@SuppressWarnings("unchecked")
		final DefaultListModel<IdTitle> model = moduleList.getModel();
		model.removeAllElements();
		
		for(final IdTitle module : this.allModulesMap)
		{
			if(modulesList.contains(module.getId()))
			{
				model.addElement(module);
			}
		}
		
		showConfigPanel();
	}
	
	/**
	 * Offers only modules not yet picked; for example, with modules 1, 2 and 3 and modulesList
	 * {2}, the combo lists 1 and then 3.
	 */
	public void newItem()
	{
		this.avaliableModuleCombo.removeAllItems();
		
		for(final IdTitle module : this.allModulesMap)
		{
			if(!modulesList.contains(module.getId()))
			{
				this.avaliableModuleCombo.addItem(new ComboBoxItem(module.getId(), module.getTitle()));
			}
		}
		
		editor.setVisible(true);
	}
	
	/**
	 * Does nothing without a selection or when the user declines the confirmation; the removed
	 * module's items are not reset here, and setRequestData skips them because the id is no longer
	 * picked.
	 */
	public void deleteItem()
	{
		final IdTitle item = this.moduleList.getSelectedValue();
		if(item != null)
		{
			final int id = item.getId();
			if(ClientUtils.confirm("Удалить модуль?", "Удаление модуля"))
			{
				modulesList.remove(id);
				rebuildList();
			}
		}
	}
	
	/**
	 * Every module is added to allModulesMap even when it contributes no card; such a module can
	 * still be picked and is written as a bare module element.
	 */
	public void loadModules()
	{
		Map<String, Element> cache = new HashMap<>();
		
		allModulesMap.clear();
		
		AdminService adminService = getContext().getWebService(AdminService.class);
		
		try
		{
			adminService.getModules().forEach(bgModule -> {
				int moduleId = bgModule.getId();
				String title = bgModule.getTitle();
				// The module's client package is the prefix for both reflective lookups below.
				String pkg = bgModule.getInstalledModule().getPackageClient();
				
				IdTitle module = new IdTitle(moduleId,title);
				allModulesMap.add(module);
				
				// The tab pane becomes a card only once, on the first panel that either lookup
				// supplies; a module with no panels gets no card and shows the placeholder when
				// selected.
				JTabbedPane panel = new JTabbedPane();
				panel.setVisible(false);
				boolean added = false;
				
				try
				{
					// A class of another type is skipped silently and a missing class is expected;
					// other exceptions are printed and skip this factory's remaining items, after
					// which the service panel lookup still runs.
					Class<?> clazz = Class.forName(pkg + ".PatternModuleTabPanelItemFactory");
					if(clazz != null && PatternModuleTabPanelItemFactory.class.isAssignableFrom(clazz))
					{
						PatternModuleTabPanelItemFactory f = (PatternModuleTabPanelItemFactory)clazz.getDeclaredConstructor().newInstance();
						for(PatternModuleTabPanelItem o : f.getPatternModuleTabPanelItems(moduleId, title))
						{
							moduleTabPanelItems.add(o.init(cache, this));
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
					// модуль не предоставляет панелей для шаблона
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

				try
				{
					Class<?> clazz = Class.forName(pkg + ".ServicePropertiesPanel");
					// The service tab is added only when ServicePanel.isAllowedServiceAvaliable
					// accepts the module's ServicePropertiesPanel class.
					if(ServicePanel.isAllowedServiceAvaliable(clazz))
					{
						PatternModuleServicePanel servicePanel = new PatternModuleServicePanel(moduleId);
						serviceModuleTabPanelItems.add(servicePanel);
						panel.add(servicePanel, "Разрешенные услуги");
						if(!added)
						{
							tabbed.add(panel, title);
							added = true;
						}
					}
				}
				catch(ClassNotFoundException e)
				{
					// у модуля нет панели свойств услуг
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
			});
		}
		catch(Exception ex)
		{
			// Exceptions that escape the per-module handling, such as a failing getModules call,
			// end the loop and are shown in a dialog; modules already handled keep their entries
			// and cards.
			ClientUtils.showErrorMessageDialog(ex);
		}
	}
	
	@Override
	public void setPatternData(Element pattern)
	{
		// Items and service panels each receive the whole pattern element, and they are filled
		// even for modules that are not picked.
		for(PatternModuleTabPanelItem i : moduleTabPanelItems)
		{
			i.setData(pattern);
		}
		
		for(PatternModuleServicePanel i : serviceModuleTabPanelItems)
		{
			i.setData(pattern);
		}

		modulesList.clear();

		for(Element moduleElement : XMLUtils.selectElements(pattern, "data/modules/*"))
		{
			// Reads the mid attribute of each child of data/modules; a missing or unparsable value
			// becomes 0.
			modulesList.add(Utils.parseInt(moduleElement.getAttribute("mid"), 0));
		}

		this.rebuildList();
	}

	@Override
	public void resetData()
	{
		modulesList.clear();
		rebuildList();
		
		for(PatternModuleTabPanelItem i : moduleTabPanelItems)
		{
			i.reset();
		}
		
		for(PatternModuleServicePanel i : serviceModuleTabPanelItems)
		{
			i.reset();
		}
	}
	
	@Override
	public boolean setRequestData(Request request)
	{
		// Builds data as the document root with one modules child; items and service panels append
		// their own elements under modules.
		Document doc = XMLUtils.newDocument();
		Element data = doc.createElement("data");
		Element modules = doc.createElement("modules");
		
		doc.appendChild(data);
		data.appendChild(modules);

		// This local set shadows the field and keeps only picked ids that match a loaded module;
		// for example, a field of {0, 5} with loaded modules 5 and 7 gives {5}. Being a HashSet,
		// it decides the order in which module elements are written.
		Set<Integer> modulesList = new HashSet<>();
		
		for(final IdTitle module : allModulesMap)
		{
			if(this.modulesList.contains(module.getId()))
			{
				modulesList.add(module.getId());
			}
		}
		
		for(int moduleId : modulesList)
		{
			boolean noItem = true;

			// Every item of the module serialises into the shared modules element; a module with
			// no item still gets a module element carrying its mid, so the pick is saved.
			for(PatternModuleTabPanelItem i : moduleTabPanelItems)
			{
				if(i.getModuleId() == moduleId)
				{
					i.serialise(modules);
					noItem = false;
				}
			}

			if(noItem)
			{
				Element moduleParams = XMLUtils.createElement(modules, "module");
				moduleParams.setAttribute("mid", String.valueOf(moduleId));
			}
		}
		
		// The document is serialised as indented UTF-8 only when the request calls write, so the
		// service panel elements appended below are included as long as writing happens after this
		// method returns; transform errors are printed and not passed to the caller.
		request.setAttribute("modules", new Writable(Writer.class)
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
					serializer.transform(new DOMSource(doc), new StreamResult((Writer)w));
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		
		// Service panels serialise only for picked modules and after the items, so their elements
		// follow the item elements under modules.
		for(PatternModuleServicePanel i : serviceModuleTabPanelItems)
		{
			if(modulesList.contains(i.getMid()))
			{
				i.serialise(modules);
			}
		}
		
		return true;
	}
	
	/**
	 * Shows the placeholder first; CardLayout ignores a name with no card, so a selected module
	 * without panels leaves the placeholder visible.
	 */
	private void showConfigPanel()
	{
		tabbedLayout.show(tabbed, NOT_PANEL);
		
		IdTitle item = moduleList.getSelectedValue();
		
		if(item != null)
		{
			tabbedLayout.show(tabbed, item.getTitle());
		}
	}
}
