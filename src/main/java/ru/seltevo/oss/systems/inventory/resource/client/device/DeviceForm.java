/*
 * Tabbed device editor in which every tab edits the same device through one shared
 * AtomicReference. The new action fills that reference with a fresh device, and the edit action
 * fills it with a device reloaded by id. Both then send new or edit to every tab and open the
 * form. Save sends ok to each tab in order and stops at the first refusal; it then builds the
 * title from the main tab's device type, stores the device and reselects it in the list. Delete
 * works on the list selection without opening the form.
 */
package ru.seltevo.oss.systems.inventory.resource.client.device;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.oss.kernel.entity.client.EntityAttributesForm;
import ru.seltevo.oss.systems.inventory.resource.common.bean.Device;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceType;

/**
 * Панель редактирования устройств. На всех вкладках работаем с одним экземпляром устройства.
 */
class DeviceForm<D extends Device<D, T>, T extends DeviceType>
	extends BGUPanel
{
	/**
	 * Ссылка на вышестоящую панель устройств.
	 */
	private final DevicePanel<D, T> devicePanel;

	/**
	 * Панель с закладками.
	 */
	private JTabbedPane pane;
	/**
	 * Список дочерних панелей.
	 */
	private List<BGUPanel> panels;
	/**
	 * Текущее редактируемое устройство, общее для всех вкладок.
	 */
	private AtomicReference<D> currentRef = new AtomicReference<>();

	public DeviceForm(DevicePanel<D, T> devicePanel, ClientContext context)
	{
		super(new BorderLayout(), context);
		this.devicePanel = devicePanel;
		setName("deviceForm");
	}

	@Override
	protected void jbInit()
	{
		BGSwingUtilites.wrapBorder(this, " Редактор устройства ");
		pane = new JTabbedPane();
		panels = new ArrayList<>();
		// The main form is added first so that it is tab index 0, which new and edit select.
		addTab("Основное", devicePanel.newMainForm(currentRef));
		// The raw cast lets the attributes form share the same reference object.
		addTab("Атрибуты", new EntityAttributesForm((AtomicReference) currentRef, getContext()));
		// Receives pane and panels, so any tabs it adds to panels also get the new, edit and ok
		// broadcasts.
		devicePanel.addFormTabs(pane, panels, currentRef);
		add(pane, BorderLayout.CENTER);
	}

	private void addTab(String title, BGUPanel panel)
	{
		panels.add(panel);
		pane.addTab(title, panel);
		// After a tab is added, a count of n gives tab index n - 1 and mnemonic digit n, so
		// Основное gets 1 and Атрибуты gets 2.
		pane.setMnemonicAt(pane.getComponentCount() - 1, KeyEvent.VK_0 + pane.getComponentCount());
	}

	@Override
	protected void initActions()
	{
		new BGActionNew(e -> 
		{
			// A form already on screen is not reset, so its unsaved edits stay.
			if (isShowing())
			{
				ClientUtils.showErrorMessageDialog("Редактор устройства уже открыт.");
				return;
			}
			// The reference is set before the broadcast, so each tab's new handler runs with the
			// fresh device already in place.
			currentRef.set(devicePanel.newDevice());

			for (BGUPanel panel : panels)
				panel.performAction("new");
			pane.setSelectedIndex(0);
			performActionOpen();
		});

		new BGActionEdit(e -> 
		{
			if (isShowing())
			{
				ClientUtils.showErrorMessageDialog("Редактор устройства уже открыт.");
				return;
			}

			// The model's root row is not editable; selecting it does nothing.
			if (devicePanel.getModel().getSelectedRow() != devicePanel.getModel().getRoot())
			{
				D selected = devicePanel.getModel().getSelectedRow();
				if (selected == null)
					return;

				// The row object is replaced with the device that deviceGet returns for the same
				// id.
				selected = devicePanel.deviceGet(selected.getId());
				currentRef.set(selected);

				for (BGUPanel panel : panels)
					panel.performAction("edit");
				pane.setSelectedIndex(0);
				performActionOpen();
			}
		});

		new BGActionDelete(e -> 
		{
			if (!isEnabled())
			{
				ClientUtils.showErrorMessageDialog("Операция недоступна.");
				return;
			}

			@SuppressWarnings("unchecked")
			D selected = devicePanel.getModel().getSelectedRow();
			// A null selection and the root row both give the not-selected message.
			if (selected == null || selected == devicePanel.getModel().getRoot())
			{
				ClientUtils.showMessageDialog("Устройство не выбрано");
				return;
			}
			// Any non-null children value, even an empty list, blocks the delete.
			if(selected.getChildren() != null)
			{
				ClientUtils.showMessageDialog("Сначала удалите дочерние устройства");
				return;
			}
			if (JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Вы действительно хотите удалить это устройство?", "Подтверждение удаления", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			{
				devicePanel.deviceDelete(selected.getId());
				// Selection moves to the deleted device's parent id before the list refresh.
				devicePanel.getModel().setSelectedRow(selected.getParentId());
				devicePanel.performAction("refresh");
			}
		});

		new DefaultAction("ok", "Сохранить")
		{
			@Override
			public void actionPerformedImpl(ActionEvent e) throws Exception
			{
				DeviceType type = null;
				// Tabs run ok in list order. The device type is taken from the DeviceFormMain tab,
				// so it stays null if there is no such tab.
				for (BGUPanel panel : panels)
				{
					if(panel instanceof DeviceFormMain)
						type = ((DeviceFormMain) panel).getSelectedDeviceType();
	
					// A tab returning false aborts the save before deviceUpdate; tabs earlier in
					// the list have already run their ok.
					if (!panel.performAction("ok"))
						return;
				}

				D device = currentRef.get();
		        // The title is regenerated from the device and the type on every save.
		        device.setTitle(Device.generateTitle(device, type));				
				int id = devicePanel.deviceUpdate(device);

				devicePanel.performAction("refresh");
				// Selects the row whose id deviceUpdate returned, then closes the form.
				devicePanel.getModel().setSelectedRow(id);
				performActionClose();
			}
		};
	}
}
