/*
 * A Swing panel that shows the subscriptions of one phone range, one page at a time. The
 * "phoneResource.subscription" menu action stores the range it is handed in current, retitles the
 * panel's border with the range bounds, runs "refresh" and opens the panel. "refresh" calls
 * PhoneResourceService.phoneSubscriptionList in the background with the range id, the chosen
 * period and the current page. When that call finishes, it puts the rows into the table model and
 * the returned page into the page control. The back button closes this form through its parent
 * editor.
 */
package ru.seltevo.oss.systems.inventory.resource.client;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGControlPanelPeriod;
import ru.seltevo.bgbilling.client.common.BGEditor;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.Result;
import ru.seltevo.oss.systems.inventory.resource.common.bean.PhoneResource;
import ru.seltevo.oss.systems.inventory.resource.common.bean.PhoneResourceSubscription;
import ru.seltevo.oss.systems.inventory.resource.common.service.PhoneResourceService;

/**
 * Shows the subscriptions of the numbers of one phone range for a chosen period, one page at a
 * time; opened from the range table's popup ("phoneResource.subscription").
 */
public class PhoneResourceSubscriptionPanel extends BGUPanel
{
	private PhoneResourceSubscriptionTableModel model = new PhoneResourceSubscriptionTableModel();
	private BGControlPanelPeriod period = new BGControlPanelPeriod();
	private BGControlPanelPages pages = new BGControlPanelPages();
	/**
	 * Stays null until the menu action sets it; "refresh" calls current.getId() with no null
	 * check, so it must not run before a range has been chosen.
	 */
	private PhoneResource current = null;

	public PhoneResourceSubscriptionPanel()
	{
		// The 3 px vertical gap separates the control strip (NORTH) from the table (CENTER).
		super(new BorderLayout(0, 3));
	}

	@Override
	protected void jbInit()
	{
		BGUTable table = new BGUTable(model);
		BGSwingUtilites.handleRefresh(this, period, pages);
		BGSwingUtilites.buildPopupMenu(table, this, "phoneResourceSubscription");

		JButton backButton = new JButton("<-- назад к списку");
		// The cast assumes the panel's direct parent is a BGEditor; placed anywhere else, the
		// button throws ClassCastException.
		backButton.addActionListener(e -> {((BGEditor)getParent()).performAction("close");});

		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(backButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// This glue is the only cell with weightx 1.0, so it takes all spare width and pushes the
		// period and page controls to the right edge.
		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(period, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(BGSwingUtilites.wrapBorder(pages, " Страницы "), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		add(panel, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	@Override
	protected void initActions()
	{
		new MenuAction("phoneResource.subscription", "Использование") {
			@Override
			public void actionPerformedImpl(ActionEvent e) throws Exception {
				// The popup of the range table hands the selected range in as the source.
				current = (PhoneResource)e.getSource();
				// A null source overwrites current with null and leaves the panel closed and
				// unrefreshed.
				if(current != null) {
					BGSwingUtilites.wrapBorder(PhoneResourceSubscriptionPanel.this, " Использование диапазона " + current.getPhoneFrom() + " - " + current.getPhoneTo() + "  ");
					// Refresh is asynchronous, so the panel can open before the new rows arrive;
					// they show up when done runs.
					performAction("refresh");
					performActionOpen();
				}
			}
		};

		new AsyncAction<Result<PhoneResourceSubscription>>("refresh", "Обновить") {
			@Override
			protected Result<PhoneResourceSubscription> doInBackground() throws Exception {
				// The page sent is whatever the page control shows now, so changing the period
				// keeps the old page number.
				return getContext().getPort(PhoneResourceService.class).phoneSubscriptionList(current.getId(),
						period.getDateFrom(), period.getDateTo(), pages.getPage());
			}

			@Override
			protected void done(Result<PhoneResourceSubscription> result) throws Exception {
				model.setData(result.getList());
				// The page control takes the page from the result, not the one that was requested.
				pages.setPage(result.getPage());
			}
		};
	}

	class PhoneResourceSubscriptionTableModel extends BGTableModel<PhoneResourceSubscription> {

		public PhoneResourceSubscriptionTableModel() {
			super(PhoneResourceSubscriptionTableModel.class.getName());
		}

		@Override
		protected void initColumns() {
			addColumnId();
			addColumn("Номер", 150, 150, 200, "phone", false, HorizontalAlignmentTableCellRenderer.CENTER());
			// This column has no property name, so its value comes from getValue rather than from
			// a bean property.
			addColumn("Период", 200, 200, 200, null, false, HorizontalAlignmentTableCellRenderer.CENTER());
			addColumn("Подписчик", -1, 120, -1, "subscriberTitle", false, HorizontalAlignmentTableCellRenderer.LEFT());
		}

		@Override
		public Object getValue(PhoneResourceSubscription val, int column) throws BGException {
			// Columns count from the id column: 0 is id, 1 "Номер", 2 "Период". So column 2
			// formats the subscription's dateFrom..dateTo, and every other column falls back to
			// the default lookup.
			if (column == 2) {
				return TimeUtils.formatPeriod(val.getDateFrom(), val.getDateTo());
			}
			return super.getValue(val, column);
		}
	}
}
