/*
 * Builds a contract editor tab with two sub-tabs: the current status view and the status change
 * history shown by StatusLogPanel. The status view stacks a paged table of status periods under a
 * control row for applying a new status, with a table of pending status-change tasks below it.
 * setData is the one refresh entry point, called on sub-tab switch, on page navigation and after a
 * status change. It loads the full status list once, hands it to the log panel and the task table,
 * then either reloads the status view asynchronously or asks the log panel to refresh. The status
 * service proxy is created from the context only on first use.
 */
package ru.seltevo.bgbilling.kernel.contract.status.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Optional;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.bushe.swing.event.EventBus;
import org.json.JSONObject;

import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.DatetimeTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.event.UpdateContractTreeEvent;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.emuns.BGEntityType;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractStatusService;
import ru.seltevo.bgbilling.kernel.contract.base.client.ContractEditor;
import ru.seltevo.bgbilling.kernel.contract.base.client.ContractSubPanel;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.Status;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.table.client.BGDataSourceTableModel;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;
import ru.seltevo.bgbilling.kernel.task.common.bean.BGFutureTask;
import ru.seltevo.common.client.BGTitleLabel;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.model.Period;

public class ContractSubPanel_Status extends ContractSubPanel
{
	/**
	 * Created in getStatusPeriodPanel; setData reads its current sort when building the query for
	 * a page.
	 */
	private BGUTable statusTable = null;
	/**
	 * Status list loaded by setData with getStatusList(false); null means not loaded yet, and a
	 * failed load leaves it null so the next setData tries again. The task table's status column
	 * looks titles up in it.
	 */
	private List<Status> statusList = null;

	private JLabel recordCountLabel = new JLabel();
	
	private JTabbedPane tabbedPane = new JTabbedPane();
	private StatusLogPanel statusLogPanel = new StatusLogPanel();
	
	private BGControlPanelPages panelPages = new BGControlPanelPages();
	private StatusControlPanel statusControlPanel = new StatusControlPanel();
	
	private BGDataSourceTableModel statusTableModel = new BGDataSourceTableModel("ContractStatus");
	private StatusFutureTaskTableModel statusFutureTaskTableModel = new StatusFutureTaskTableModel();
	
	private ContractStatusService contractStatusService = null;

	public ContractSubPanel_Status()
	{
		jbInit();
	}

	private void jbInit()
	{
		tabbedPane.add(getStatusPanel(), "Статус");
		tabbedPane.add(statusLogPanel, "История изменений");
		// Switching sub-tabs reloads the newly visible one, because setData branches on the
		// selected index.
		tabbedPane.addChangeListener(e -> setData());
		
		setLayout(new java.awt.GridBagLayout());
	    add(tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
	    		GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}
	
	private JPanel getStatusPanel()
	{
		BGSplitPaneNoBorder splitPane = new BGSplitPaneNoBorder(JSplitPane.VERTICAL_SPLIT, getStatusPeriodPanel(), getStatusFutureTaskPanel(), 600L);
		
		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(splitPane, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
		
		return panel;
	}
	
	private JPanel getStatusPeriodPanel()
	{
		statusTable = new BGUTable(statusTableModel);
		
		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(getStatusFilterPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		panel.add(new JScrollPane(statusTable), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
		
		return panel;
	}
	
	private JPanel getStatusFilterPanel()
	{
		// Paging is reset to the first page before changeStatus, so the reload that changeStatus
		// triggers shows page one.
		statusControlPanel.addActionListener(e->
		{
			panelPages.setPageIndex(1);
			changeStatus();
		});
		
		// Only property changes whose name starts with "to" (page navigation) cause a reload; null
		// names are ignored.
		panelPages.addPropertyChangeListener(e->
		{
			String name = e.getPropertyName();
			if(name != null && name.startsWith("to"))
			{
				setData();
			}
		});
		
		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(statusControlPanel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		panel.add(recordCountLabel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 0, 15), 0, 0));
		panel.add(panelPages, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		
		return panel;
	}
	
	private JPanel getStatusFutureTaskPanel()
	{
		BGUTable table = new BGUTable(statusFutureTaskTableModel);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.addMouseListener(new MouseAdapter()
		{
			
			@Override
			public void mouseClicked(MouseEvent event)
			{
				// The popup appears only when the right-click lands on the currently selected row,
				// so cancel always acts on the highlighted task; right-clicking any other row
				// shows nothing.
				if (SwingUtilities.isRightMouseButton(event) && table.rowAtPoint(event.getPoint()) == statusFutureTaskTableModel.getSelectedRowIndex())
					getPopupMenu().show(table, event.getX(), event.getY());
			}
		});
		
		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(new BGTitleLabel("Задачи на смену статуса:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 0), 0, 0));
		panel.add(new JScrollPane(table), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
		
		return panel;
	}
	
	@Override
	public void init(ContractEditor editor)
	{
		super.init(editor);
	}
	
	/**
	 * Вызывается, когда данные вкладки становятся активны и требуют получения
	 * данных с сервера.
	 */
	@Override
	public void setData() 
	{
		// Failure shows an error dialog but does not stop the reload below.
		if(statusList == null)
		{
			try 
			{
				statusList = getContractStatusService().getStatusList(false);
				statusLogPanel.setStatusList(statusList);
			} 
			catch (Exception ex) 
			{
				ClientUtils.showErrorMessageDialog(ex);
			}
		}
		
		// Index 0 is the status view, added first in jbInit; any other index is the history tab,
		// refreshed through its "refresh" action.
		if(tabbedPane.getSelectedIndex() == 0)
		{
			// The three loads run independently; the combo gets getStatusList(true), a separate
			// list from the cached one.
			Async.ofWithTry(() -> statusControlPanel.setStatusList(getContractStatusService().getStatusList(true)));
			Async.ofWithTry(() -> statusFutureTaskTableModel.setData(getContractStatusService().statusFutureTasks(BGEntityType.CONTRACT, getContractId())));
			Async.ofWithTry(() -> 
			{
				// Query is built from the contract id, the table's current sort and the current
				// page; loadData fills the table and updates the page control and the record count
				// label.
				BGUTableParams tableParams = new BGUTableParams(getContractId())
						.setSort(statusTable.getSort())
						.setPage(panelPages.getPage());
				
				statusTableModel.loadData(getKernelContext(), tableParams, panelPages,  recordCountLabel);
			});	
		}
		else
			statusLogPanel.performAction("refresh");
	}
	
	private JPopupMenu getPopupMenu()
	{
		JPopupMenu popupMenu = new JPopupMenu();
		JMenuItem cancelItem = new JMenuItem("Отменить задачу");

		cancelItem.addActionListener(e -> 
		{
			try
			{
				// Cancel runs synchronously; only on success is the task list reloaded in the
				// background, while a failure shows a dialog and skips the reload.
				getContractStatusService().statusFutureTaskCancel(getContractId(), statusFutureTaskTableModel.getSelectedRow().getId());
				Async.ofWithTry(() -> statusFutureTaskTableModel.setData(getContractStatusService().statusFutureTasks(BGEntityType.CONTRACT, getContractId())));
			}
			catch (Exception ex) 
			{
				ClientUtils.showErrorMessageDialog(ex);
			}
		});

		popupMenu.add(cancelItem);

		return popupMenu;
	}
	
	private void changeStatus()
	{
		// Only the start date is checked; a null end date and the comment are passed on as the
		// control panel returns them.
		if (statusControlPanel.getDateFrom() == null) 
		{
			ClientUtils.showErrorMessageDialog("Укажите начало периода");
			return;
		}
		
		int[] cids = { getContractId() };
		
		// The status change is sent for a single-element contract id array built from this
		// editor's contract.
		ClientStatusUtil.changeStatusOnServer(this, getContext(), cids, 0, statusControlPanel.getStatusId(), 
				statusControlPanel.getDateFrom(), statusControlPanel.getDateTo(), statusControlPanel.getComment());
				
		// After the change the visible data is reloaded and an UpdateContractTreeEvent is
		// published so listeners on the event bus can refresh the contract tree.
		setData();
		EventBus.publish(new UpdateContractTreeEvent(getModuleId(), getContractId()));
	}
	
	private ContractStatusService getContractStatusService()
	{
		if(contractStatusService == null)
			contractStatusService = getContext().getWebService(ContractStatusService.class, 0);
		
		return contractStatusService;
	}
	
	/**
	 * Table model for pending status-change tasks; each task carries its details as a JSON string
	 * in getData, parsed into a ContractStatus per cell.
	 */
	class StatusFutureTaskTableModel extends BGTableModel<BGFutureTask>
	{
		Directory<UserInfo> userInfoDirectory = null;
		
		public StatusFutureTaskTableModel()
		{
			super(StatusFutureTaskTableModel.class.getName());
		}

		@Override
		protected void initColumns()
		{
			addColumnId();
			addColumn("Период", 100, 200, 200, "period", false, HorizontalAlignmentTableCellRenderer.CENTER());
			addColumn("Статус", 100, 200, 300, "status", false, HorizontalAlignmentTableCellRenderer.CENTER());
			addColumn("Комментарий", -1, -1,-1, "comment", false, HorizontalAlignmentTableCellRenderer.LEFT());
			addColumn("Создано", 200, 200, 200, "createTime", false, new DatetimeTableCellRenderer("dd.MM.yyyy HH:mm:ss"));
			addColumn("Создал", 100, 200, 250, "userName", false, HorizontalAlignmentTableCellRenderer.CENTER());
		}
		
		@Override
		public Object getValueAt(BGFutureTask val, int column) throws BGException
		{
			String identifier = getIdentifier(column);
			
			// Parsed anew on every cell request, including for columns that then ignore it.
			ContractStatus contractStatus = ContractStatus.fromJson(new JSONObject(val.getData()));
			
			// Status id is mapped to its title through statusList; an id missing from the list,
			// e.g. 3, renders as "#3".
			if("status".equals(identifier))
				return statusList.stream()
					.filter(a->a.getId() == contractStatus.getStatus())
					.map(a->a.getGuiTitle())
					.findFirst()
					.orElse("#" + contractStatus.getStatus());
			else if("period".equals(identifier))
				return new Period(contractStatus.getDateFrom(), contractStatus.getDateTo());
			else if("userName".equals(identifier))
			{
				// The user directory is loaded on first use because getContext() is only usable
				// after init.
				if(userInfoDirectory == null)
					userInfoDirectory = getContext().getDirectory(UserInfo.class, 0);
				// An unknown creator id, e.g. 42, renders as "??? [ID#42]".
				return Optional.ofNullable(userInfoDirectory.get(val.getCreateUserId()))
					.map(UserInfo::getName)
					.orElse("??? [ID#" + val.getCreateUserId() + "]");
			}
			else if("comment".equals(identifier))
				return new JSONObject(val.getData()).optString("comment");
			else
				return super.getValueAt(val, column);
		}
	}
}
