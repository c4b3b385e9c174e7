/*
 * Device search filter shown as two tabs: a general tab built by the inner DeviceFilterMain and an
 * address tab. The find action, also bound to Ctrl+Enter, runs the owning DevicePanel's refresh
 * action. The clear action, bound to Ctrl+Backspace, resets both tabs. getFilters returns only the
 * address tab's filter, while the general tab's controls are reached through the mainFilter field.
 * Device types and the device group tree load asynchronously and are set on the Swing thread.
 */
package ru.seltevo.oss.systems.inventory.resource.client.device;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.client.tree.BGUCheckTree;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.entity.client.filter.FilterEntityAttrAddressPanel;
import ru.seltevo.oss.kernel.entity.client.filter.FilterPanel;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;
import ru.seltevo.oss.systems.inventory.resource.common.bean.Device;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceGroup;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceType;

/**
 * Панель фильтрации устройств.
 */
public class DeviceFilter<D extends Device<D, T>, T extends DeviceType>
	extends FilterPanel
{
	/**
	 * Ссылка на вышестоящую панель устройств.
	 */
	private final DevicePanel<D, T> devicePanel;
	
	/**
	 * Created in jbInit, so getFilters and the clear action need jbInit to have run first.
	 */
	private FilterEntityAttrAddressPanel addressFilter;

	public DeviceFilter(DevicePanel<D, T> devicePanel, ClientContext clientContext)
	{
		super(clientContext);
		this.devicePanel = devicePanel;
	}

	public List<FilterEntityAttr> getFilters()
	{
		// Holds zero or one element: the address filter when the address tab yields one, otherwise
		// nothing.
		List<FilterEntityAttr> result = new ArrayList<>();
		FilterEntityAttr filter = addressFilter.getFilter();
		if (filter != null)
			result.add(filter);

		return result;
	}
	/**
	 * Подключение обработчиков действий.
	 */
	@Override
	protected void initActions()
	{
        // Registered with an empty body, so a refresh request to this panel leaves the criteria
        // untouched.
        new BGActionRefresh(e -> 
        {
        	// обновление не выполняется, поиск запускается действием "find"
		});
        new BGDefaultAction("clear", "X", e -> 
        {
        	mainFilter.clearFilter();
        	addressFilter.clearFilter();
		});
        // The same event is passed on to the device panel's refresh action, which is looked up by
        // name on each call.
        new BGDefaultAction("find", "Найти", e -> devicePanel.getActionMap().get("refresh").actionPerformed(e));
	}

    /** Устанавливает значения группы в фильтр */
    public void setDeviceGroupIds(Set<Integer> ids)
    {
    	// Checks the given group ids in the tree and expands it. Any exception is printed and
    	// otherwise ignored.
    	try
    	{
    		mainFilter.deviceGroup.setChecked(ids);
    		mainFilter.deviceGroup.expand();
    	}catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	
    }
    
	class DeviceFilterMain extends BGUPanel
	{
		BGTextField host = new BGTextField();
		BGTextField comment = new BGTextField();
		BGTextField deviceId = new BGTextField();
		BGTextField identifier = new BGTextField();
		BGUComboBox<IdTitle> deviceType = new BGUComboBox<>();
		BGUComboBox<IdTitle> deviceActive = new BGUComboBox<>();
		/**
		 * The checked set of this tree is the group criterion; setDeviceGroupIds and clearFilter
		 * replace that set.
		 */
		BGUCheckTree<DeviceGroup> deviceGroup = new BGUCheckTree<>(DeviceGroup.class);
		
		public DeviceFilterMain()
		{
			super(new BorderLayout());
		}
		@Override
		protected void jbInit() throws BGException
		{
			JPanel panel = new JPanel(new GridBagLayout());
			BGSwingUtilites.wrapEmptyBorder(panel);
			// Each addFilter call appends a label row and then a component row in column 0, so the
			// fields stack vertically in this order.
			addFilter(panel, "ID:", deviceId);
			addFilter(panel, "Идентификатор:", identifier);
			addFilter(panel, "Хост/порт:", host);
			addFilter(panel, "Тип устройства:", deviceType);
			addFilter(panel, "Период действия устройства:", deviceActive);
			
			panel.add(new JLabel("Группы устройства:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
			// weighty 1.0 gives the group tree all the spare height.
			panel.add(new JScrollPane(deviceGroup), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(3, 0, 0, 0), 0, 0));
			
			add(panel, BorderLayout.CENTER);
			
			// Ids 0, 1 and 2. Index 0, the any-state entry, is what clearFilter selects.
			deviceActive.setData(Arrays.asList(
					new IdTitle(0, "Любой"),
					new IdTitle(1, "Активный"),
					new IdTitle(2, "Неактивный")));

			Async.of(() -> 
			{
				// The directory list is copied into a new ArrayList before entries are inserted at
				// its head.
				List<IdTitle> deviceTypeList = new ArrayList<>(getContext().getDirectory(devicePanel.getDeviceTypeClass()).list());
				// pos advances with each insert, so the added entries keep their written order
				// ahead of the directory types. With mode 2 the list starts -2, -100, -100, -1,
				// -100; otherwise it starts -100, -1, -100. The -100 entries are the dash entries
				// and -1 is the folder entry.
				int pos = 0; 
				if(devicePanel.mode == 2)
				{
					deviceTypeList.add(pos++, new IdTitle(-2, "По типу сервиса"));
					deviceTypeList.add(pos++, new IdTitle(-100, "-----"));
				}
				deviceTypeList.add(pos++, new IdTitle(-100, "---"));
				deviceTypeList.add(pos++, new IdTitle(-1, "Папка"));
				deviceTypeList.add(pos++, new IdTitle(-100, "-----"));
				return deviceTypeList;
			}).thenSwing(deviceTypeList -> deviceType.setData(deviceTypeList));
			
			// The root is fetched off the Swing thread, then set and expanded in thenSwing.
			Async.of(() -> devicePanel.getWs().deviceGroupRoot()).thenSwing(a ->
			{
				deviceGroup.setData(a);
				deviceGroup.expand();
			});
		}
		
		private void addFilter(JPanel panel, String labelText, JComponent component)
		{
			// Only text fields are centered; combo boxes keep their own alignment.
			if(component instanceof BGTextField)
				((BGTextField) component).setHorizontalAlignment(SwingConstants.CENTER);
			
			panel.add(new JLabel(labelText), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
			panel.add(component, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
		}

		public void clearFilter()
		{
        	deviceId.setText("");
        	identifier.setText("");
        	host.setText("");
        	comment.setText("");
        	// Index 0 is the first entry inserted above. In mode 2 this selects the service-type
        	// entry; otherwise it selects the first dash entry.
        	deviceType.setSelectedIndex(0);
        	deviceActive.setSelectedIndex(0);
        	// An empty set unchecks every group.
        	deviceGroup.setChecked(Collections.emptySet());
        	deviceGroup.expand();
		}
		
		@Override
		protected void initActions()
		{
	        // The tab change listener sends refresh to the selected BGUPanel, and this handler
	        // lets the general tab accept that request and do nothing.
	        new BGActionRefresh(e -> {});
		}
	}
	/**
	 * Used by clear and setDeviceGroupIds, and added as the general tab in jbInit.
	 */
	DeviceFilter<D, T>.DeviceFilterMain mainFilter = new DeviceFilterMain();
	
	@Override
	protected void jbInit() throws Exception
	{
		super.jbInit();
		
		// Built from the entity spec attribute map that the base panel provides.
		addressFilter = new FilterEntityAttrAddressPanel(getEntitySpecAttrMap());
		
		tabbedPane.addTab("Общее", mainFilter);
		tabbedPane.addTab("Адрес", addressFilter);
		
		// On every tab switch, the newly selected tab gets a refresh action if it is a BGUPanel.
		tabbedPane.addChangeListener(e -> 
		{
			Component component = tabbedPane.getSelectedComponent();
			if (component instanceof BGUPanel)
			{
				((BGUPanel) component).performAction("refresh");
			}
		});
		
		{
			// With WHEN_ANCESTOR_OF_FOCUSED_COMPONENT the keys work while focus is anywhere inside
			// this panel. The bound names must match the find and clear actions from initActions.
			InputMap inputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK), "find");
			inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, InputEvent.CTRL_DOWN_MASK), "clear");
		}
	}
}
