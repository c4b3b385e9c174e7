/*
 * Shows the product specs of the current module as a tree table beside a filter pane, and refills
 * the tree from the product service on refresh. jbInit builds the table over the lazily created
 * model and creates the filter. The refresh action later reads the filter's title, period and
 * extra filters, asks the service for the root spec for this module, and gives that root to the
 * model.
 */
package ru.seltevo.oss.systems.inventory.product.client;

import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.Icon;
import javax.swing.JScrollPane;

import ru.seltevo.bgbilling.client.common.BGFilterPane;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTreeTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.client.treetable.BGTreeTableModel;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpec;
import ru.seltevo.oss.systems.inventory.product.common.service.ProductService;

/**
 * Панель дерева продуктов: the product specs of the module that the filter accepts (title, period,
 * address attributes); "refresh" (also run by the filter's "find") reloads them.
 */
public class ProductSpecPanel extends BGUPanel {

	private BGUTreeTable table;
	private ProductSpecFilter filter;
	private ProductService productService;
	private ProductSpecTreeTableModel model;

	public ProductSpecPanel(ClientContext context) {
		super(new BorderLayout(), context);
	}

	@Override
	protected void initActions() {
		// The filter field is read only when the action runs, so jbInit must have set it first;
		// before that it is null.
		new BGActionRefresh(e -> {
			String title = filter.mainFilter.title.getText();
			Date dateFrom = filter.mainFilter.period.getDateFrom();
			Date dateTo = filter.mainFilter.period.getDateTo();

			// setData replaces the whole tree with the returned root. expandAfterUpdate runs after
			// it so that the new nodes are opened.
			getModel().setData(getProductService().productSpecRoot(getContext().getModuleId(), dateFrom, dateTo, title, filter.getFilters()));
			table.expandAfterUpdate();
		});
	}

	@Override
	protected void jbInit() throws Exception {
		table = new BGUTreeTable(getModel());

		BGFilterPane splitPane = new BGFilterPane(false);
		splitPane.setFilterComponent(filter = new ProductSpecFilter(this, getContext()));
		splitPane.setDataComponent(new JScrollPane(table));

		add(splitPane, BorderLayout.CENTER);
	}

	/**
	 * Created on first call, because jbInit needs the model to build the table before anything
	 * else has set it. Later calls return the same instance.
	 */
	ProductSpecTreeTableModel getModel() {
		if (model == null) {
			model = new ProductSpecTreeTableModel(ProductSpecTreeTableModel.class.getName());
		}
		return model;
	}

	ProductService getProductService() {
		if (productService == null) {
			// The port is looked up once for the module id of the context and then cached for the
			// life of the panel.
			productService = getContext().getPort(ProductService.class, getContext().getModuleId());
		}
		return productService;
	}

	// модель для дерева продуктов
	class ProductSpecTreeTableModel extends BGTreeTableModel<ProductSpec> {
		private final Icon iconNode = ClientUtils.getIcon("fugue/folder");
		private final Icon iconLeaf = ClientUtils.getIcon("fugue/cake");

		public ProductSpecTreeTableModel(String name) {
			super(name);
		}

		@Override
		protected void initColumns() {
			addColumn("Название", ProductSpec.class, false);
			addColumn("Комментарий", 100, 100, -1, "comment", false, HorizontalAlignmentTableCellRenderer.LEFT());
			addColumn("Идентификатор", 100, 150, 200, "identifier", false, HorizontalAlignmentTableCellRenderer.LEFT());
			addColumnId();
		}

		@Override
		public Object getValue(ProductSpec val, int column) throws BGException {
			if (column == 0) {
				// The root row shows the fixed label "Продукты" in place of a title. Every other
				// row shows its spec's title.
				return val == root ? "Продукты" : val.getTitle();
			}
			return super.getValue(val, column);
		}

		@Override
		public Icon getIcon(ProductSpec value) {
			// The root and any node with children get the folder icon; only childless nodes get
			// the leaf icon.
			return value == root || !isLeaf(value) ? iconNode : iconLeaf;
		}
	}
}
