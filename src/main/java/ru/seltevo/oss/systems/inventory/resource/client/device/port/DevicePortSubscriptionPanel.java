/*
 * Shows, in a paged table, the subscriptions recorded on one device interface within a chosen date
 * range. The menu action receives the interface as the event source and stores it in a field. It
 * then wraps the panel in a border titled with that interface and runs the refresh action. Refresh
 * asks the device interface service, in the background, for one page of subscriptions by device
 * id, port, period dates and page number. On completion the rows go into the table model and the
 * returned page goes back into the page control.
 */
package ru.seltevo.oss.systems.inventory.resource.client.device.port;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGControlPanelPeriod;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.Result;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceInterface;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DevicePortSubscription;
import ru.seltevo.oss.systems.inventory.resource.common.service.DeviceInterfaceService;

public class DevicePortSubscriptionPanel extends BGUPanel {
	/**
	 * The table has an id column, an interface column bound to portId, a period column with no
	 * property, and a subscriber column bound to subscriberTitle.
	 */
	private BGTableModel<DevicePortSubscription> model = new BGTableModel<>("devicePortSubscription") {
		@Override
		protected void initColumns() {
			addColumnId();
			addColumn("Интерфейс", -1, 120, -1, "portId", false);
			// This column has no property name, so its value comes from the getValue override
			// below.
			addColumn("Период", String.class, -1, 120, -1, null, false);
			addColumn("Подписчик", String.class, -1, 120, -1, "subscriberTitle", false);
		}
		@Override
		public Object getValue(DevicePortSubscription val, int column) throws BGException {
			switch (column) {
			// Column 2 is the period column, counting id 0, interface 1, period 2. It is built
			// from the subscription's start and end dates rather than from a bean property.
			case (2) : {
				return  TimeUtils.formatPeriod(val.getDateFrom(), val.getDateTo());
			}
			default:
				// Every other column falls back to the model's property-based lookup.
				return super.getValue(val, column);
			}
		}
	};

	/**
	 * The period and page controls are created in jbInit and read by refresh, so refresh can only
	 * run after jbInit.
	 */
	private BGControlPanelPeriod period;
	private BGControlPanelPages pages;

	public DevicePortSubscriptionPanel() {
		super(new BorderLayout(0, 3));
	}

	@Override
	protected void jbInit() {
		BGUTable table = new BGUTable(model);

		// Both controls are assigned to their fields inline while being handed to handleRefresh
		// together with this panel.
		BGSwingUtilites.handleRefresh(this, period = new BGControlPanelPeriod(), pages = new BGControlPanelPages());

		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(period, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(BGSwingUtilites.wrapBorder(pages, " Страницы "), new GridBagConstraints(1, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		// The glue cell holds all horizontal weight (weightx 1), so the period and page controls
		// stay packed at the left.
		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		add(panel, BorderLayout.NORTH);

		add(new JScrollPane(table), BorderLayout.CENTER);
	}
	/**
	 * This is the interface whose usage is shown. It is set only by the port.subscription action
	 * and is read by refresh.
	 */
	private DeviceInterface current = null ;

	@Override
	protected void initActions() {
		new MenuAction("port.subscription", "Использование") {
			public void actionPerformedImpl(ActionEvent e) throws Exception {
				// The interface arrives as the event source. A null source stores null and skips
				// the rest.
				current =  (DeviceInterface) e.getSource();
				if(current != null){
					BGSwingUtilites.wrapBorder(DevicePortSubscriptionPanel.this, " Использование интерфейса "+current+" ");
					// Refresh runs before the panel is opened, so loading starts for the newly
					// chosen interface.
					performAction("refresh");
					performActionOpen();
				}
			}
		};

		// Loading runs off the UI thread. doInBackground reads current, period and pages, so
		// current must already be set.
		new AsyncAction<Result<DevicePortSubscription>>("refresh", "Обновить") {
			@Override
			protected Result<DevicePortSubscription> doInBackground() throws Exception {

				// Requests the page selected in the page control, limited to the dates selected in
				// the period control.
				return  getContext().getPort(DeviceInterfaceService.class)
						.devicePortSubscriptionList(
								current.getDeviceId(),
								current.getPort(),
								period.getDateFrom(),
								period.getDateTo(),
								pages.getPage());
			}

			@Override
			protected void done(Result<DevicePortSubscription> result) throws Exception {
				// The fetched rows replace the table's data.
				model.setData(result.getList());
				// The page state returned with the result is written back, so the page control
				// reflects the served page.
				pages.setPage(result.getPage());
			}
		};

		new DefaultAction("close", "Закрыть \"Использование\"") {
			public void actionPerformedImpl(ActionEvent e) throws Exception {
				// Closing is handed to the parent action with the same event.
				getParentAction().actionPerformed(e);
			}
		};

	}

}
