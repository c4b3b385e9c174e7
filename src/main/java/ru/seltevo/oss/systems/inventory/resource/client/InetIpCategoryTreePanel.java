/*
 * Panel showing the IP category tree in a single-selection tree table and reporting selection and
 * double-click edits to a listener supplied by the caller. Selection changes store the selected
 * category and send ACTION_CATEGORY_SELECTED; a left double-click sends ACTION_CATEGORY_EDIT.
 * Refresh loads the root category from the resource service, which is taken from the client
 * context once and then reused. After loading, it reselects the row that was selected before.
 */
package ru.seltevo.oss.systems.inventory.resource.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTreeTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.treetable.BGTreeTableModel;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpCategory;
import ru.seltevo.oss.systems.inventory.resource.common.service.ResourceService;

public class InetIpCategoryTreePanel extends BGUPanel {
	public static final String ACTION_CATEGORY_SELECTED = "ip.category.selected";
	public static final String ACTION_CATEGORY_EDIT = "ip.category.edit";

	/**
	 * Chooses between a plain scroll pane and one wrapped in a titled "Категории" border.
	 */
	private boolean border;
	private ActionListener actionListener;
	private IpCategory selectedCategory;

	private ResourceService resourceService = null;
	private IpCategoryTreeTableModel treeModel = new IpCategoryTreeTableModel();
	/**
	 * jbInit replaces this with a new table over the same model; getTreeTable returns whichever
	 * table the field holds at the time.
	 */
	private BGUTreeTable treeTable = new BGUTreeTable(treeModel);

	public InetIpCategoryTreePanel(ActionListener actionListener, boolean border, ClientContext context) {
		super(context);
		this.actionListener = actionListener;
		this.border = border;
	}

	@Override
	protected void jbInit() {
		setLayout(new GridBagLayout());
		treeTable = new BGUTreeTable(treeModel);
		treeTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Waits until the selection settles, so a single change gives one notification
				// instead of one per intermediate step.
				if (!e.getValueIsAdjusting()) {
					selectedCategory = treeModel.getSelectedRow();
					if (actionListener != null) {
						// The event source is this anonymous listener, not the panel, so receivers
						// should read the choice through getSelectedCategory.
						actionListener.actionPerformed(new ActionEvent(this, 0, ACTION_CATEGORY_SELECTED));
					}
				}
			}
		});
		treeTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a left-button double-click fires the edit event, and only when a listener
				// was given; the source is again the anonymous adapter.
				if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1 && actionListener != null) {
					actionListener.actionPerformed(new ActionEvent(this, 0, ACTION_CATEGORY_EDIT));
				}
			}
		});
		// Single selection keeps getSelectedRow and selectedCategory pointing at one category.
		treeTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Without a border the scroll pane gets 2-pixel insets; with one, the titled wrapper is
		// added with no insets.
		if (!border) {
			add(new JScrollPane(treeTable), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
					GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
		} else {
			add(BGSwingUtilites.wrapBorder(new JScrollPane(treeTable), "Категории"), new GridBagConstraints(0, 0, 1, 1,
					1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		}
	}

	@Override
	protected void initActions() {
		new BGActionRefresh(e -> {
			// The selection is captured before setData so it can be restored on the new tree.
			IpCategory selected = treeModel.getSelectedRow();
			IpCategory ipCategoryRoot = getResourceService().ipCategoryRoot();
			// A null root leaves the current tree and its selection untouched.
			if(ipCategoryRoot!=null) {
				treeModel.setData(ipCategoryRoot);
				treeModel.setSelectedRow(selected);
			}
		});
	}
	
	public IpCategory getSelectedCategory() {
		return selectedCategory;
	}

	public void setSelectedCategoryId(Integer categoryId) {
		treeModel.setSelectedRow(categoryId);
	}

	public BGUTreeTable getTreeTable() {
		return treeTable;
	}

	public BGTreeTableModel<IpCategory> getTreeModel() {
		return treeModel;
	}

	/**
	 * Looked up on first use and cached, so it needs the client context given to the constructor.
	 */
	private ResourceService getResourceService() {
		if (resourceService == null)
			resourceService = getContext().getPort(ResourceService.class);
		return resourceService;
	}

	class IpCategoryTreeTableModel extends BGTreeTableModel<IpCategory> {
		public IpCategoryTreeTableModel() {
			super(IpCategoryTreeTableModel.class.getName());
		}

		@Override
		protected void initColumns() {
			addColumn("Название", IpCategory.class, -1, 300, -1, "title", false);
			addColumnId(false);
		}
	}
}
