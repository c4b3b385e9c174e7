/*
 * Serves as a base Swing panel for service editors: it builds a tabbed set of editor panels from
 * resource-bundle entries, passes the contract, module and object ids down to child ServicePanel
 * tabs, and routes the reset, ok, cancel and help commands across those tabs. The bundle name and
 * module come from the runtime package at construction, and getContext lazily builds a context
 * from them plus the parent's customer data. The reset, ok and cancel commands read
 * editorsTabbedPane or cardLayout1, which only setTabbedPanel creates, so it must run before those
 * commands arrive.
 */
package seltevo.billing.module.services;

import seltevo.billing.module.common.ComboBoxItem;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.lang.reflect.Method;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.modules.voiceip.client.ServicePropertiesPanel;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.GroupParent;

public class ServicePanel extends BGPanel implements GroupParent
{
	protected JTabbedPane editorsTabbedPane;
	protected CardLayout cardLayout1;
	/**
	 * Id of the object this panel is bound to; it is passed to child tabs and, when above zero,
	 * locks the object combo to it.
	 */
	protected int objectId;

	private ClientContext context = null;
	protected  Map<String, Object> params;

	public ServicePanel()
	{
		 setLayout(new GridBagLayout());
		 init();
	}

	public ServicePanel(ClientContext clientContext)
	{
		setLayout(new GridBagLayout());
		this.context = clientContext;
		init();
	}

	private void init()
	{
		// The bundle is named after the runtime class's package, so a subclass in another package
		// reads its own bundle, e.g. package a.b gives a.b.setup.
		rb_name = getClass().getPackage().getName() + ".setup";
		module = ClientUtils.getValueFromResourceBundle(rb_name, "module.id", module);
	}

	public void init(int contractId, int moduleId)
	{
		setContractId(contractId);
		setModuleId(moduleId);
	}

	public void init(int contractId, int moduleId, int objectId)
	{
		this.objectId = objectId;
		init(contractId, moduleId);
	}
	
	@Override
	public ClientContext getContext() 
	{
		// Built once on first use, and only when no context came through the constructor; the
		// customer fields are taken from the parent context at that moment.
		if( context == null){
			ClientContext parentContext = super.getContext();
			
			context = new ClientContext(module, getModuleId(), getContractId(), rb_name);
			context.setCustomer(parentContext.getCustomer());
			context.setCustomerId(parentContext.getCustomerId());
			context.setCustomerAccount(parentContext.getCustomerAccount());
		}
		return context;
	}

	protected void initServiceSubPanel(JTabbedPane jTabbedPane, int id)
	{
		initServiceSubPanel(jTabbedPane, String.valueOf(id));
	}

	/**
	 * Pushes this panel's contract, module and object ids plus the given id into every
	 * ServicePanel tab and has each reload its data; other tab components are left alone.
	 */
	protected void initServiceSubPanel(JTabbedPane tabbedPane, String id)
	{
		Component panel = null;

		for (int i = 0; i < tabbedPane.getComponentCount(); i++)
		{
			panel = tabbedPane.getComponentAt(i);
			if (panel instanceof ServicePanel)
			{
				ServicePanel sp = (ServicePanel) panel;
				sp.init(getContractId(), getModuleId(), objectId);
				sp.setId(id);
				sp.trySetData();
			}
		}
	}

	protected void setTabbedPanel()
	{
		setTabbedPanel("module.contract.tab");
	}

	/**
	 * When a key such as module.contract.tab lists indexes, e.g. "1 3", only tabs 1 and 3 are
	 * built; without it tabs are probed as 1, 2, 3 and so on until the first index whose addTab
	 * returns false, so a gap in numbering ends the sequence.
	 */
	protected void setTabbedPanel(String pref)
	{
		editorsTabbedPane = new JTabbedPane();
		cardLayout1 = new CardLayout();

		String moduleTab = ClientUtils.getValueFromResourceBundle(rb_name, pref);
		if (moduleTab != null)
		{
			for (String tabIndex : moduleTab.split(" "))
			{
				addTab(pref, tabIndex);
			}
		}
		else
		{
			// A trailing dot is dropped only in the probing path, because addTab adds its own dot
			// between prefix and index.
			if (pref.endsWith("."))
			{
				pref = pref.substring(0, pref.length() - 1);
			}

			int i = 1;
			while (addTab(pref, String.valueOf(i++)))
				;
		}
	}

	/**
	 * Reads pref.index.title and pref.index.class, creates the class through its public
	 * no-argument constructor and adds it as a tab; returns false when either key is missing or
	 * any step throws, printing the stack trace.
	 */
	private boolean addTab(String pref, String tabIndex)
	{
		boolean flag = false;

		String prefix = pref + "." + tabIndex + ".";
		try
		{
			String title = ClientUtils.getValueFromResourceBundle(rb_name, prefix.concat("title"));
			String className = ClientUtils.getValueFromResourceBundle(rb_name, prefix.concat("class"));

			if (title != null && className != null)
			{
				Class<?> clazz = Class.forName(className);
				// The class must be a JPanel subclass; any other type raises a ClassCastException
				// that the catch below absorbs.
				JPanel panel = (JPanel) clazz.getConstructor().newInstance();
				editorsTabbedPane.add(panel, title);

				// BGUPanel tabs get the object id of the static client context, not this panel's
				// objectId.
				if (panel instanceof BGUPanel)
				{
					((BGUPanel) panel).getContext().setObjectId(ClientContext.get().getObjectId());
				}

				flag = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return flag;
	}

	public void initModuleToollBar(BGDialogToolBar toolBar)
	{
		toolBar.removeAll();
	}

	/**
	 * Fills the combo from the contract's object list, puts a placeholder with id 0 first, then
	 * selects; a blank selected becomes 0 so the placeholder is chosen.
	 */
	protected void buildObjectCombo(JComboBox<ComboBoxItem> object_CB, boolean showAll, String selected)
	{
		if (Utils.isBlankString(selected))
			selected = "0";

		Request req = new Request();
		req.setModule("contract.object");
		req.setAction("ContractObjectList");
		req.setAttribute("showAll", showAll);
		req.setAttribute("currentObjectId", selected);
		req.setContractId(getContractId());

		Document doc = getDocument(req);

		if (ClientUtils.checkStatus(doc))
			ClientUtils.buildComboBox(object_CB, XMLUtils.selectElement(doc, "/data/list"), "");

		// Inserted even when the status check fails, so the combo always holds at least this
		// entry.
		object_CB.insertItemAt(new ComboBoxItem("0", "-----"), 0);

		// A bound object fixes the choice: the combo shows objectId and is disabled; otherwise the
		// caller's selection stays editable.
		if (objectId > 0)
		{
			ClientUtils.setComboBoxSelection(object_CB, String.valueOf(objectId));
			object_CB.setEnabled(false);
		}
		else
		{
			ClientUtils.setComboBoxSelection(object_CB, selected);
			object_CB.setEnabled(true);
		}
	}

	protected void showMessageDialog()
	{
		ClientUtils.showErrorMessageDialog("Операция недоступна. Не закрыт редактор.");
	}

	public final boolean isAllowedServiceAvaliable()
	{
		return isAllowedServiceAvaliable(getClass());
	}

	/**
	 * Returns true only when the module document of clazz has an AllowedServiceAvaliable element
	 * whose value parses to true; a null class, missing document or element, or unparseable value
	 * gives false.
	 */
	public static boolean isAllowedServiceAvaliable(Class<?> clazz)
	{
		boolean isAval = false;
		if (clazz != null)
		{
			Document mDoc = ClientUtils.getModuleDoc(clazz);
			if (mDoc != null)
			{
				Element serviceAvaliable = XMLUtils.getElement(mDoc, "AllowedServiceAvaliable");
				if (serviceAvaliable != null)
				{
					String isAvaliable = serviceAvaliable.getAttribute("value");
					if (isAvaliable != null)
					{
						Boolean b = Utils.parseBoolean(isAvaliable);
						if (b != null)
						{
							isAval = b;
						}
					}
				}
			}
		}

		return isAval;
	}

	/**
	 * Default save hook returning false, so a ServicePanel tab that does not override it stops the
	 * ok sequence.
	 */
	public boolean updateData()
	{
		return false;
	}

	public void actionPerformed(ActionEvent e)
	{
		String actionCommand = e.getActionCommand();

		if ("reset".equals(actionCommand))
		{
			// Tabs that are not ServicePanel are skipped here.
			for (int i = 0; i < editorsTabbedPane.getTabCount(); i++)
			{
				Component tab = editorsTabbedPane.getComponentAt(i);
				if (tab instanceof ServicePanel)
				{
					((ServicePanel) tab).trySetData();
				}
			}
		}
		else if ("ok".equals(actionCommand))
		{
			// Saves tabs in order and stops at the first one that reports false or throws, leaving
			// the editor open and later tabs unsaved.
			for (int i = 0; i < editorsTabbedPane.getTabCount(); i++)
			{
				Component comp = editorsTabbedPane.getComponentAt(i);

				if (comp != null)
				{
					if (!(comp instanceof ServicePanel))
					{ // updateData если есть
						try
						{
							// Non-ServicePanel tabs must expose a public no-argument updateData
							// returning a boolean; a missing method lands in the catch, which
							// shows the error and aborts.
							Method method = comp.getClass().getMethod("updateData");
							Object obj = method.invoke(comp);

							if (!(Boolean) obj)
								return;
						}
						catch (Exception ex)
						{
							ClientUtils.showErrorMessageDialog(ex);
							return;
						}

						continue;
					}

					ServicePanel servicePanel = (ServicePanel) comp;
					if (!servicePanel.updateData())
						return;
				}
			}
			// Reached only after every tab saved; showing the table card needs this panel's layout
			// to be cardLayout1 holding a card named table, as CardLayout rejects any other
			// parent.
			trySetData();
			cardLayout1.show(this, "table");
		}
		else if ("cancel".equals(actionCommand))
		{
			cardLayout1.show(this, "table");
		}
		else if ("help".equals(actionCommand))
		{
			// Help is keyed by ServicePropertiesPanel's class name whatever the subclass.
			openHelp(ServicePropertiesPanel.class.getName());
		}
		else
			super.actionPerformed(e);
	}

	/**
	 * Unlike the overload taking an id, this only passes the ids down; no id is set and no data is
	 * reloaded.
	 */
	protected void initServiceSubPanel(JTabbedPane jTabbedPane)
	{
		Component panel = null;

		for (int i = 0; i < jTabbedPane.getComponentCount(); i++)
		{
			panel = jTabbedPane.getComponentAt(i);
			if (panel instanceof ServicePanel)
			{
				((ServicePanel) panel).init(getContractId(), getModuleId(), objectId);
			}
		}
	}
	
	/**
	 * Sets the same id on every ServicePanel tab without passing contract ids or reloading.
	 */
	protected void setId(JTabbedPane jTabbedPane, String id)
	{
		Component panel = null;

		for (int i = 0; i < jTabbedPane.getComponentCount(); i++)
		{
			panel = jTabbedPane.getComponentAt(i);
			if (panel instanceof ServicePanel)
			{
				((ServicePanel) panel).setId(id);
			}
		}
	}
	
	public void setParams(Map<String, Object> params) {
		this.params = params; 
	}
	
	/**
	 * Each ServicePanel tab receives the same map reference, so they all share one parameter map.
	 */
	protected void setParams(JTabbedPane jTabbedPane, Map<String, Object> params) {
		Component panel = null;

		for (int i = 0; i < jTabbedPane.getComponentCount(); i++)
		{
			panel = jTabbedPane.getComponentAt(i);
			if (panel instanceof ServicePanel)
			{
				((ServicePanel) panel).setParams(params);
			}
		}
	}
}
