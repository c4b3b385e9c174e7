/*
 * Shows a paged table of the subscriptions of one VLAN resource within a chosen date period.
 * setVlanResource stores the resource. The refresh action then runs ResourceService in the
 * background with the resource id, the period bounds and the current page, writes the returned
 * page back to the pager, and hands the list to the table model when it completes. A popup action
 * opens the contract of a row's subscriber through InetServService, and close switches the
 * enclosing editor back to its table view.
 */
package ru.seltevo.oss.systems.inventory.resource.client;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGControlPanelPeriodNoB;
import ru.seltevo.bgbilling.client.common.BGEditor;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetServ;
import ru.seltevo.bgbilling.modules.inet.common.service.InetServService;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.Result;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceGroup;
import ru.seltevo.oss.systems.inventory.resource.common.bean.VlanResource;
import ru.seltevo.oss.systems.inventory.resource.common.bean.VlanResourceSubscription;
import ru.seltevo.oss.systems.inventory.resource.common.service.ResourceService;

public class VlanResourceSubscriptionPanel
	extends BGUPanel
{	
	/** 
	 * Текущий VLAN-ресурс.
	 */
	private VlanResource current = null;
	/**
	 * Pager whose current page is sent with each refresh request and then overwritten with the
	 * page the server reports back.
	 */
	private BGControlPanelPages pages;
	/**
	 * Its getDateFrom and getDateTo values are the period bounds of the refresh query.
	 */
	private BGControlPanelPeriodNoB period;
	private VlanResourceSubscriptionTableModel model = new VlanResourceSubscriptionTableModel();

	public VlanResourceSubscriptionPanel() 
	{
		// Uses a BorderLayout with no gaps: jbInit puts the filter bar at NORTH and the table at
		// CENTER.
		super(new BorderLayout(0, 0));
	}
	
	@Override
	protected void jbInit() 
	{
		BGUTable table = new BGUTable(model);

		period = new BGControlPanelPeriodNoB();
		pages = new BGControlPanelPages();
		
		BGSwingUtilites.handleRefresh(this, period, pages);
		
		// The grid is a single row of label, period editor, a glue cell and the pager. Only the
		// glue has weightx 1.0, so it takes all spare width and pushes the pager to the right
		// edge.
		JPanel topPanel = new JPanel(new GridBagLayout());
		topPanel.add(new JLabel("Период: "), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		topPanel.add(period, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		topPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		topPanel.add(pages, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
		
		// The menu key prefix is the same one that the contract action's name starts with.
		BGSwingUtilites.buildPopupMenu(table, this, "vlanResourceSubscription");
		
		add(topPanel, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}
	
	protected void initActions()
	{
        new MenuAction("vlanResourceSubscription.contract", "Открыть договор")
        {					
        	// Ignores the value callers pass and always enables itself.
        	public void setEnabled(boolean newValue)
        	{
        		super.setEnabled(true);
        	}
        	
			public void actionPerformedImpl(ActionEvent e) throws Exception
			{
                // The event source is taken to be the subscription row; a null source does
                // nothing.
                VlanResourceSubscription vlanResourceSubscription = (VlanResourceSubscription)e.getSource();

                if (vlanResourceSubscription != null)
                {
        			// The subscriber id is looked up as an Inet service. The contract opens only
        			// when such a service exists; otherwise the action ends silently.
        			InetServ serv = getContext().getPort(InetServService.class).inetServGet(vlanResourceSubscription.getSubscriberId());
        			if (serv != null)
        				ClientUtils.openContract(serv.getContractId());
                }			
			}
        };
		
		new AsyncAction<Result<VlanResourceSubscription>>("refresh", "Обновить") 
		{
			protected Result<VlanResourceSubscription> doInBackground() throws Exception  
			{
				// Requires setVlanResource to have been called first, since current is
				// dereferenced here.
				Result<VlanResourceSubscription> result = getContext().getPort(ResourceService.class).vlanSubscriptionList(current.getId(), period.getDateFrom(), period.getDateTo(), pages.getPage());
				// The pager is synced to the page held in the result, which can differ from the
				// page that was requested.
				pages.setPage(result.getPage());
				return result;
			};
			protected void done(ru.seltevo.common.model.Result<VlanResourceSubscription> result) throws Exception 
			{
				// Runs after the background call; the table then shows only the list of the
				// returned page.
				model.setData(result.getList());
			};
		};
		
        new DefaultAction("close", "Закрыть")
        {
			// Assumes this panel sits two container levels below a BGEditor, and switches that
			// editor to its table card.
			public void actionPerformedImpl(ActionEvent e) throws Exception
			{
				((BGEditor)getParent().getParent()).show("table");
			}
        };		
	}
	
	public void setVlanResource(VlanResource vlanResource)
	{
		current = vlanResource;
	}	
	 
	/**
	 * getValue addresses columns by index: 0 is the id column added first, then 1 VLAN, 2 Period
	 * and 3 Subscriber.
	 */
	class VlanResourceSubscriptionTableModel extends BGTableModel<VlanResourceSubscription>
	{
		/** default constructor
		 */
		public VlanResourceSubscriptionTableModel() 
		{
			super(VlanResourceSubscriptionTableModel.class.getName());
		}
		@Override
		protected void initColumns()
		{
			addColumnId();
			addColumn("VLAN", DeviceGroup.class, 150, 150, 150, "vlan", false, false, HorizontalAlignmentTableCellRenderer.LEFT());
			// The period column has no property name, so its text must come from the override in
			// getValue.
			addColumn("Период", String.class, 180, 180, 180, null, false, false, HorizontalAlignmentTableCellRenderer.CENTER());
			// Unlike the fixed 150 and 180 widths of the other columns, only the preferred width
			// 120 is given here, with -1 for the other two.
			addColumn("Подписчик", String.class, -1, 120, -1, "subscriberTitle", false, false, HorizontalAlignmentTableCellRenderer.LEFT());
		}
		@Override
		public Object getValue(VlanResourceSubscription val, int column) throws BGException
		{
			switch(column)
			{
				// Column 2 combines the row's dateFrom and dateTo into one text through
				// TimeUtils.formatPeriod; all other columns are left to the base model.
				case 2: return TimeUtils.formatPeriod(val.getDateFrom(), val.getDateTo());
				default: return super.getValue(val, column);
			}
		}	
	}
}
