/*
 * Panel listing how an IP resource is used over a chosen date range, one page at a time. The
 * "ipResource.subscription" menu action receives the resource as its event source and stores it as
 * the current resource. It then titles the panel with the resource id, refreshes and opens the
 * panel. Refresh asks the resource service in the background for that resource's subscriptions
 * within the period and page chosen in the top controls. It then fills the table and sets the page
 * control from the returned page. The back button closes the enclosing editor.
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
import ru.seltevo.common.inet.IpAddress;
import ru.seltevo.common.model.Result;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResource;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResourceSubscription;
import ru.seltevo.oss.systems.inventory.resource.common.service.ResourceService;

public class IPResourceSubcriptionPanel extends BGUPanel
{
	private IpResourceSubscriptionTableModel model = new IpResourceSubscriptionTableModel();
	private BGControlPanelPeriod period = new BGControlPanelPeriod();
	private BGControlPanelPages pages = new BGControlPanelPages();
	/**
	 * Resource whose usage is shown; set only by the menu action, which refreshes only after a
	 * non-null value has been stored.
	 */
	private IpResource current = null;

	public IPResourceSubcriptionPanel()
	{
		super(new BorderLayout(0, 3));
	}
	
	@Override
	protected void jbInit()
	{
		BGUTable table = new BGUTable(model);
		
		// Links the period and page controls to this panel's refresh handling.
		BGSwingUtilites.handleRefresh(this, period, pages);
		
		add(getTopPanel(), BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}
	
	private JPanel getTopPanel()
	{
		JButton backButton = new JButton("<-- назад к списку");
		// Assumes the panel's direct parent is a BGEditor; the cast fails if the panel is placed
		// in anything else.
		backButton.addActionListener(e -> {((BGEditor)getParent()).performAction("close");});
        
		JPanel panel = new JPanel(new GridBagLayout());
		
		panel.add(backButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// The glue takes all extra width (weightx 1.0), so the back button stays left and the
		// period and page controls are pushed to the right.
		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(period, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(BGSwingUtilites.wrapBorder(pages, " Страницы "), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		
		return panel;

	}
	
	@Override
	protected void initActions()
	{
		new MenuAction("ipResource.subscription", "Использование") {
			@Override
			public void actionPerformedImpl(ActionEvent e) throws Exception {
				// The event source carries the chosen resource; a null source clears current and
				// nothing else happens.
				current = (IpResource)e.getSource();
				if(current != null) {
					// The border title shows the resource id, for example " Использование ресурса
					// 15  " for id 15.
					BGSwingUtilites.wrapBorder(IPResourceSubcriptionPanel.this, " Использование ресурса " + current.getId() + "  ");
					performAction("refresh");
					performActionOpen();
				}
			}

		};

		new AsyncAction<Result<IpResourceSubscription>>("refresh", "Обновить") {

			@Override
			protected Result<IpResourceSubscription> doInBackground() throws Exception {
				// Runs off the Swing thread with the current resource id, the period bounds and
				// the page currently held by the page control.
				return getContext().getPort(ResourceService.class).ipSubscriptionList(current.getId(), 
						period.getDateFrom(), period.getDateTo(), pages.getPage());
			}

			@Override
			protected void done(Result<IpResourceSubscription> result) throws Exception {
				model.setData(result.getList());
				// The page control takes the page object returned with the result rather than
				// keeping the one that was requested.
				pages.setPage(result.getPage());
			}
		};
	}
	
	class IpResourceSubscriptionTableModel extends BGTableModel<IpResourceSubscription>{

		public IpResourceSubscriptionTableModel() {
			super(IpResourceSubscriptionTableModel.class.getName());
		}

		@Override
		protected void initColumns() {
			addColumnId();
			// The range and period columns pass no property name; their values come from getValue
			// below.
			addColumn("Диапазон", 200, 300, 400, null, false, HorizontalAlignmentTableCellRenderer.CENTER());
			addColumn("Период", 200, 200, 200, null, false, HorizontalAlignmentTableCellRenderer.CENTER());
			addColumn("Подписчик", -1, 120, -1, "subscriberTitle", false, HorizontalAlignmentTableCellRenderer.LEFT());
		}
		
		@Override
		public Object getValue(IpResourceSubscription val, int column) throws BGException {
			switch(column) {
				// Column 1 joins the start and end addresses of the subscribed range with " - ".
				case 1: return IpAddress.toString(val.getAddressFrom()) + " - " + IpAddress.toString(val.getAddressTo());
				// Column 2 formats the subscription's start and end dates as one period string.
				case 2: return TimeUtils.formatPeriod(val.getDateFrom(), val.getDateTo());
			}
			// The remaining columns, the id and the subscriber title, are left to the base model.
			return super.getValue(val, column);
		}
	}
}
