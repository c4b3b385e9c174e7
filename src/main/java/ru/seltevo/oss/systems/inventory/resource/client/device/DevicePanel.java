package ru.seltevo.oss.systems.inventory.resource.client.device;

import java.awt.BorderLayout;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import ru.seltevo.bgbilling.client.common.BGEditor;
import ru.seltevo.bgbilling.client.common.BGFilterPane;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTreeTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.treetable.BGTreeTableModel;
import ru.seltevo.oss.systems.inventory.resource.common.bean.Device;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceTreeFilter;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceType;
import ru.seltevo.oss.systems.inventory.resource.common.service.DeviceService;

/**
 * Панель дерева устройств: the devices of a module that the filter accepts, with the device editor
 * (DeviceForm). A module that manages devices extends it with its device service, its device and
 * device type classes and the main tab of its editor.
 */
public abstract class DevicePanel<D extends Device<D, T>, T extends DeviceType>
	extends BGUPanel
{
	public static final int MODE_EDIT = 0;
	public static final int MODE_SELECT = 1;
	/** Edit mode whose filter also offers the devices by service type. */
	public static final int MODE_SERVICE_TYPE = 2;

	/**
	 * jbInit reads the mode, so it has to be set before jbInit runs.
	 */
	int mode = MODE_EDIT;

	private BGUTreeTable table;
	private DeviceFilter<D, T> filter;
	private DeviceTreeTableModel model;

	public DevicePanel(ClientContext context)
	{
		super(new BorderLayout(), context);
	}

	/** The module's device service. */
	protected abstract DeviceService<D, T> getWs();

	/** The class of the module's device types (a directory item). */
	protected abstract Class<T> getDeviceTypeClass();

	/** A new device of the module, not stored yet. */
	protected abstract D newDevice();

	/** The main tab of the device editor, usually a DeviceFormMain. */
	protected abstract BGUPanel newMainForm(AtomicReference<D> deviceRef);

	/** Adds the module's own tabs to the device editor; none by default. */
	protected void addFormTabs(JTabbedPane pane, List<BGUPanel> panels, AtomicReference<D> deviceRef)
	{
	}

	D deviceGet(int id) throws BGException
	{
		// Each call asks the module's getWs for its service again.
		return getWs().deviceGet(id);
	}

	int deviceUpdate(D device) throws BGException
	{
		return getWs().deviceUpdate(device);
	}

	void deviceDelete(int id) throws BGException
	{
		getWs().deviceDelete(id);
	}

	@Override
	protected void initActions()
	{
		new BGActionRefresh(e -> {
			DeviceFilter<D, T>.DeviceFilterMain main = filter.mainFilter;
			DeviceTreeFilter treeFilter = new DeviceTreeFilter();
			treeFilter.setDeviceId(main.deviceId.getText());
			treeFilter.setIdentifier(main.identifier.getText());
			treeFilter.setHost(main.host.getText());
			// No selection, or an id of 0 or less, gives a null set of type ids, so the type is
			// not restricted.
			int typeId = main.deviceType.getSelectedItem() != null ? main.deviceType.getSelectedItem().getId() : 0;
			treeFilter.setDeviceTypeIds(typeId > 0 ? Collections.singleton(typeId) : null);
			treeFilter.setDeviceGroupIds(main.deviceGroup.getChecked());
			int active = main.deviceActive.getSelectedItem() != null ? main.deviceActive.getSelectedItem().getId() : 0;
			// An "active" id of 0 or no selection leaves the three date fields unset. Any value
			// above 2 sets all three to null.
			if (active > 0)
			{
				// One Date serves all three fields, so they share the same instant.
				Date now = new Date();
				// "Активный" keeps the devices whose period holds today, "Неактивный" the others.
				treeFilter.setIntersectDateFrom(active == 1 ? now : null);
				treeFilter.setIntersectDateTo(active == 1 ? now : null);
				treeFilter.setDateTo(active == 2 ? now : null);
			}
			treeFilter.setEntityFilter(filter.getFilters());
			// The returned tree replaces the model's whole data.
			getModel().setData(getWs().deviceRoot(treeFilter));
			table.expandAfterUpdate();
		});
	}

	@Override
	protected void jbInit() throws Exception
	{
		table = new BGUTreeTable(getModel());
		BGFilterPane splitPane = new BGFilterPane(mode == MODE_SELECT);
		splitPane.setFilterComponent(filter = new DeviceFilter<>(this, getContext()));

		// Only select mode shows the bare table; MODE_SERVICE_TYPE gets the editor like MODE_EDIT.
		if (mode != MODE_SELECT)
		{
			BGEditor editor = new BGEditor("table");
			JPanel tablePanel = new JPanel(new BorderLayout());
			// имя нужно для совпадения с именем формы для BGEditor
			tablePanel.setName("table");
			tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);
			splitPane.setDataComponent(tablePanel);
			// The split pane is added under "table", the first form the editor was created with.
			editor.addForm(splitPane, "table");
			editor.addForm(new DeviceForm<>(this, getContext()));
			add(editor, BorderLayout.CENTER);
			// Editing from the table is wired only when the editor exists.
			BGSwingUtilites.handleEdit(table, this);
		}
		else
		{
			splitPane.setDataComponent(new JScrollPane(table));
			add(splitPane, BorderLayout.CENTER);
		}
	}

	DeviceTreeTableModel getModel()
	{
		if (model == null)
		{
			model = new DeviceTreeTableModel(DeviceTreeTableModel.class.getName());
		}
		return model;
	}

	// модель для дерева устройств
	class DeviceTreeTableModel extends BGTreeTableModel<D>
	{
		private final Icon iconNode = ClientUtils.getIcon("fugue/folder");
		private final Icon iconLeaf = ClientUtils.getIcon("fugue/computer");

		public DeviceTreeTableModel(String name)
		{
			super(name);
		}

		@Override
		protected void initColumns()
		{
			addColumn("Название", Device.class, false);
			addColumn("Хост", 100, 150, 200, "host", false, HorizontalAlignmentTableCellRenderer.LEFT());
			addColumn("Идентификатор", 100, 150, 200, "identifier", false, HorizontalAlignmentTableCellRenderer.LEFT());
			addColumn("Комментарий", 100, 100, -1, "comment", false, HorizontalAlignmentTableCellRenderer.LEFT());
			addColumnId();
		}

		@Override
		public Object getValue(D val, int column) throws BGException
		{
			if (column == 0)
			{
				// The root is matched by identity and shows a fixed title; every other row shows
				// its device title.
				return val == root ? "Устройства" : val.getTitle();
			}
			return super.getValue(val, column);
		}

		@Override
		public Icon getIcon(D value)
		{
			// The root always has the folder icon, even with no children; other devices get it
			// only when they have children.
			return value == root || !isLeaf(value) ? iconNode : iconLeaf;
		}
	}
}
