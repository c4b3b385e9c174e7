/*
 * Shows a module's service specs as a tree table, filtered by title and period. In edit mode,
 * jbInit puts the filter and table inside a BGEditor and adds ServiceSpecForm as its editor form;
 * otherwise the filter and table stand alone. The refresh action reads the filter fields, fetches
 * the tree from ServiceService and loads it into the model. The model and the service are created
 * lazily and shared with the form through package-level getters.
 */
package ru.seltevo.oss.systems.inventory.service.client;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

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
import ru.seltevo.oss.systems.inventory.service.common.bean.ServiceSpec;
import ru.seltevo.oss.systems.inventory.service.common.service.ServiceService;

/**
 * Панель дерева сервисов.
 */
public class ServiceSpecPanel extends BGUPanel {
	public static final int MODE_EDIT = 0;
	public static final int MODE_SELECT = 1;

	/**
	 * Read only in jbInit, which picks the layout from it.
	 */
	private int mode = MODE_EDIT;

	protected BGEditor editor;
	private BGUTreeTable table;
	/**
	 * Assigned in jbInit; refresh reads its fields, so refresh must not run before jbInit.
	 */
	private ServiceSpecFilter filter;
	private ServiceService serviceService;
	private ServiceSpecTreeTableModel model;

	public ServiceSpecPanel(ClientContext context) {
		super(new BorderLayout(), context);
	}

	@Override
	protected void initActions() {
		new BGActionRefresh(e -> {
			String title = filter.mainFilter.title.getText();
			Date dateFrom = filter.mainFilter.period.getDateFrom();
			Date dateTo = filter.mainFilter.period.getDateTo();

			// The module id comes from the context; dates and title come from the filter and are
			// passed on as they are.
			getServiceSpecTreeTableModel().setData(getServiceService().serviceSpecTree(getContext().getModuleId(), dateFrom, dateTo, title));
			table.expandAfterUpdate();
		});
	}

	@Override
	protected void jbInit() throws Exception {
		// Going through the lazy getter makes the table, the refresh action and the form share one
		// model instance.
		table = new BGUTreeTable(getServiceSpecTreeTableModel());

		JPanel rightPanel = new JPanel(new BorderLayout());

		// The argument is false in edit mode and true otherwise.
		BGFilterPane splitPane = new BGFilterPane(mode != MODE_EDIT);

		if (mode == MODE_EDIT) {
			editor = new BGEditor("table");

			JPanel tablePanel = new JPanel(new BorderLayout());
			// имя нужно для совпадения с именем формы для BGEditor
			tablePanel.setName("table");
			tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);
			rightPanel.add(editor, BorderLayout.CENTER);

			splitPane.setFilterComponent(filter = createFilter());
			splitPane.setDataComponent(tablePanel);

			editor.addForm(splitPane, "table");

			// добавляем формы редактора
			addForms();

			add(editor, BorderLayout.CENTER);

			// обработка редактирования из таблицы
			BGSwingUtilites.handleEdit(table, this);
		} else {
			rightPanel.add(new JScrollPane(table), BorderLayout.CENTER);

			splitPane.setFilterComponent(filter = createFilter());
			splitPane.setDataComponent(rightPanel);

			add(splitPane, BorderLayout.CENTER);
		}
	}

	/**
	 * Hook for subclasses to register other editor forms; it is called only in edit mode, after
	 * the table form is added.
	 */
	protected void addForms() {
		editor.addForm(new ServiceSpecForm(this, getContext()));
	}

	protected ServiceSpecFilter createFilter() {
		return new ServiceSpecFilter(this, getContext());
	}

	ServiceSpecTreeTableModel getServiceSpecTreeTableModel() {
		// Created on the first call; later calls return the same instance.
		if (model == null) {
			model = new ServiceSpecTreeTableModel(ServiceSpecTreeTableModel.class.getName());
		}
		return model;
	}

	ServiceService getServiceService() {
		if (serviceService == null) {
			// Obtained from the context on first use and cached afterwards.
			serviceService = getContext().getPort(ServiceService.class, 0);
		}
		return serviceService;
	}

	/**
	 * Вернуть спецификацию объекта модуля.
	 * 
	 * @return код спецификации, по умолчанию 0
	 * @throws BGException
	 */
	protected int getEntitySpecId() throws BGException {
		// ServiceSpecForm's New and Edit actions copy this value onto the spec.
		return 0;
	}

	// модель для дерева услуг
	class ServiceSpecTreeTableModel extends BGTreeTableModel<ServiceSpec> {
		private final Icon iconRoot = ClientUtils.getIcon("fugue/folder");
		private final Icon iconNode = ClientUtils.getIcon("fugue/folder");
		private final Icon iconLeaf = ClientUtils.getIcon("fugue/cake");

		public ServiceSpecTreeTableModel(String name) {
			super(name);
		}

		@Override
		protected void initColumns() {
			addColumn("Название", ServiceSpec.class, false);
			// These columns are bound to spec properties by name, and the id column comes last.
			addColumn("Комментарий", 100, 100, -1, "comment", false, HorizontalAlignmentTableCellRenderer.LEFT());
			addColumn("Идентификатор", 100, 150, 200, "identifier", false, HorizontalAlignmentTableCellRenderer.LEFT());
			addColumnId();
		}

		@Override
		public Object getValue(ServiceSpec val, int column) throws BGException {
			Object value = null;
			switch (column) {
			case 0:
				// The root is matched by identity and shows a fixed label instead of a title.
				if (val == root) {
					value = "Сервисы";
				} else {
					value = val.getTitle();
				}
				break;
			default:
				value = super.getValue(val, column);
				break;
			}
			return value;
		}

		@Override
		public Icon getIcon(ServiceSpec value) {
			if (value == root) {
				return iconRoot;
			}
			// The root is checked first, so it keeps its own icon even when it has no children.
			if (isLeaf(value)) {
				return iconLeaf;
			}
			return iconNode;
		}
	}
}
