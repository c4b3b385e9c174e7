/*
 * Abstract panel that shows device groups as a tree table and lets the user add, edit and delete
 * them through a device service that subclasses supply. Refresh fetches the root group
 * asynchronously and loads it into the shared tree model on the Swing thread. New, edit and delete
 * all start from the model's selected row. Editing goes through an inner dialog that writes the
 * title and comment into the group, saves it, refreshes and reselects the saved id.
 */
package ru.seltevo.oss.systems.inventory.resource.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.EventHandler;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTreeTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.treetable.BGTreeTableModel;
import ru.seltevo.common.function.Async;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceGroup;
import ru.seltevo.oss.systems.inventory.resource.common.service.DeviceService;

public abstract class DeviceGroupPanel extends BGUPanel {
	private DeviceGroupTreeTableModel model = new DeviceGroupTreeTableModel();
	
	public DeviceGroupPanel(ClientContext context) {
		super(new GridBagLayout(), context);
	}

	@Override
	protected void jbInit() {
		BGUTreeTable treeTable = new BGUTreeTable(model);
		add(new JScrollPane(treeTable), new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));

		// Ties the table's enabled state to the panel's "edit" property: each change sets enabled
		// to the property's previous value, so a change from false to true sets enabled to false.
		addPropertyChangeListener("edit", EventHandler.create(PropertyChangeListener.class, treeTable, "enabled", "oldValue"));
		
		BGSwingUtilites.handleEdit(treeTable, this);
	}
	
	/**
	 * Subclasses return the service used for every load, save and delete in this panel.
	 */
	protected abstract DeviceService<?, ?> getWs(); 

	@Override
	protected void initActions() {
		// The fetch runs off the Swing thread; setData then runs back on it and replaces the whole
		// tree.
		new BGActionRefresh(e -> Async.of(() -> getWs().deviceGroupRoot())
				.thenSwing(a -> model.setData(a)));
		
		new BGActionNew(e -> {
			DeviceGroup parent = model.getSelectedRow();
			DeviceGroup newDeviceGroup = new DeviceGroup();
			// Id -1 marks a group not yet saved; the parent is the selected group's id, or 0 when
			// nothing is selected.
			newDeviceGroup.setId(-1);
			newDeviceGroup.setParentId(parent != null ? parent.getId() : 0);
			new DeviceGroupEditor("Добавление группы", newDeviceGroup).open();
		});
		
		new BGActionEdit(e -> {
			DeviceGroup deviceGroup = model.getSelectedRow();
			if (deviceGroup == null) {
				ClientUtils.showErrorMessageDialog("Выберите строку для редактирования");
				return;
			}
			new DeviceGroupEditor("Редактирование группы", deviceGroup).open();
		});
		
		new BGActionDelete(e -> {
			DeviceGroup deviceGroup = model.getSelectedRow();
			if (deviceGroup == null) {
				ClientUtils.showErrorMessageDialog("Выберите строку для удаления");
				return;
			}
			// Compared by reference with the model's root object, so only that exact node is
			// refused.
			if (deviceGroup == model.getRoot()) {
				ClientUtils.showErrorMessageDialog("Корневую группу удалять нельзя");
				return;
			}
			if (BGSwingUtilites.confirmDelete("группу", deviceGroup)) {
				// The delete call is made directly in the action, and a refresh is requested after
				// it returns.
				getWs().deviceGroupDelete(deviceGroup.getId());
				performAction("refresh");
			}
		});
	}

	/**
	 * The dialog edits the passed group object itself; for edits this is the row object held by
	 * the model.
	 */
	class DeviceGroupEditor extends BGEditorDialog<DeviceGroup> {
		private BGTextField title = new BGTextField(50);
		private JTextArea comment = new JTextArea(4, 50);
		
		public DeviceGroupEditor(String title, DeviceGroup data) {
			super(title, data);
		}

		@Override
		public void doDialogPanel() {
			addFieldV("Название:", title);
			addFieldV("Комментарий:", new JScrollPane(comment));

			title.setText(data.getTitle());
			comment.setText(data.getComment());
			comment.setMargin(new Insets(3, 3, 3, 3));
		}

		@Override
		public boolean doApply() throws Exception {
			// A blank or whitespace-only title returns false without touching the group or calling
			// the service.
			if (title.getText().isBlank()) {
				ClientUtils.showErrorMessageDialog("Введите название группы");
				return false;
			}
			data.setTitle(title.getText());
			data.setComment(comment.getText());

			// The id returned by the service is then used to select the saved row in the tree
			// after the refresh request.
			int id = getWs().deviceGroupUpdate(data);
			performAction("refresh");
			DeviceGroupPanel.this.model.setSelectedRow(id);
			return true;
		}
	}
		
	/**
	 * Columns are the title as the tree column, the comment, and the id.
	 */
	class DeviceGroupTreeTableModel extends BGTreeTableModel<DeviceGroup> {
		public DeviceGroupTreeTableModel() {
			super(DeviceGroupTreeTableModel.class.getName());
		}
		
		@Override
		protected void initColumns() {
			addColumn("Название", DeviceGroup.class, -1, 300, -1, "title", false);
			addColumn("Комментарий", -1, 400, -1, "comment", false);
			addColumnId();
		}
		
		@Override
		public Icon getIcon(DeviceGroup value) {
			return super.getIcon(value);
		}
	}
}
