/*
 * Shows a paged history of status changes for the editor's contract and the object set by
 * setObjectId. The refresh action resets to page one and calls loadStatusLogData; page navigation
 * calls it directly, keeping the page chosen in the page control. Loading clears the table, then
 * asynchronously queries the service and replaces the rows and page state with the server's
 * result. Status titles come from a status list that is either handed in through setStatusList or
 * fetched on refresh when still unset.
 */
package ru.seltevo.bgbilling.kernel.contract.status.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.DatetimeTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.PeriodTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractStatusService;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatusLog;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.Status;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

/**
 * Панель истории изменений статуса договора.
 */
public class StatusLogPanel extends BGUPanel
{
	/**
	 * Defaults to 0; loadStatusLogData queries only when it is 0 or greater, so a negative id
	 * keeps the table empty.
	 */
	private int objectId = 0;
	private List<Status> statusList = null;

	private JLabel logCount = new JLabel();
	private BGControlPanelPages pages = new BGControlPanelPages();
	
	private StatusLogTableModel statusLogTableModel = new StatusLogTableModel();

	private ContractStatusService contractStatusService = null;

	@Override
	protected void jbInit() throws Exception
	{
		setLayout(new GridBagLayout());
		
		add(getTopPanle(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
		add(new JScrollPane(new BGUTable(statusLogTableModel)), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
		
		// Only navigation events, whose property names start with "to", reload; the page index is
		// kept, unlike the refresh action.
		pages.addPropertyChangeListener(a->
		{
			if(a.getPropertyName().startsWith("to"))
				loadStatusLogData();
		});
	}
	
	private JPanel getTopPanle()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(logCount, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(pages, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
		
		return panel;
	}
	
	/**
	 * Установка ID элемента, для которого запрашиваются данные истории статуса (лицевой счет, услуга).
	 * @param objectId
	 */
	public void setObjectId(int objectId)
	{
		this.objectId = objectId;
	}
	
	public void loadStatusLogData()
	{
		// Rows and page count are cleared first, so old data is gone while the request runs and
		// stays gone for a negative objectId.
		statusLogTableModel.deleteRows();
		pages.getPage().setPageCount(0);
		
		if(objectId > -1)
		{
			Async.ofWithTry(() -> 
			{
				// The request uses the page currently held by the page control; the page returned
				// by the server then replaces it so counts and position match the result.
				SearchResult<ContractStatusLog> searchResult = getContractStatusService().contractStatusLogSearch(getContext().getContractId(), objectId, pages.getPage());
				statusLogTableModel.setData(searchResult.getList());
				pages.setPage(searchResult.getPage());
			});
		}
	}
	
	public void setStatusList(List<Status> statusList)
	{
		this.statusList = statusList;
	}
	
	private ContractStatusService getContractStatusService()
	{
		if(contractStatusService == null)
			contractStatusService = getContext().getWebService(ContractStatusService.class, 0);
		
		return contractStatusService;
	}
	
	@Override
	protected void initActions()
	{
		/**
		 * Действие на обновление истории изменения статусов.
		 */
		new AbstractBGUPanel.BGActionRefresh(e->
		{
			// Fetched here only if setStatusList was never called; a failure shows a dialog and
			// the status column then has no list to look titles up in.
			if(statusList == null)
			{
				try 
				{
					statusList = getContractStatusService().getStatusList(false);
				} 
				catch (Exception ex) 
				{
					ClientUtils.showErrorMessageDialog(ex);
				}
			}
			// Refresh always returns to the first page before loading.
			pages.setPageIndex(1);
			loadStatusLogData();
		});
	}
	
	class StatusLogTableModel extends BGTableModel<ContractStatusLog>
	{
		/**
		 * Fetched once in the constructor; if that fails it stays null and every user cell falls
		 * back to "??? [ID#n]".
		 */
		private Directory<UserInfo> directory = null;
		
		public StatusLogTableModel()
		{
			super(StatusLogTableModel.class.getName());
			
			try
			{
				directory = getContext().getDirectory(UserInfo.class);
			}
			catch(Exception ex)
			{
				ClientUtils.showErrorMessageDialog(ex);
			}
		}

		@Override
		protected void initColumns()
		{
			addColumn("Период", 100, 200, 200, "period", false, new PeriodTableCellRenderer());
			addColumn("Дата", 200, 200, 200, "date", false, DatetimeTableCellRenderer.DEFAULT_DDMMYYYY_HHMMSS());
			addColumn("Статус", 100, 200, 300, "status", false, HorizontalAlignmentTableCellRenderer.CENTER());
			addColumn("Пользователь", 100, 200, 300, "userId", false, HorizontalAlignmentTableCellRenderer.CENTER());
			addColumn("Комментарий", -1, -1,-1, "comment", false, HorizontalAlignmentTableCellRenderer.LEFT());
		}
		
		@Override
		public Object getValueAt(ContractStatusLog val, int column) throws BGException 
		{
			String identifier = getIdentifier(column);
			
			if("userId".equals(identifier))
			{
				// For example user id 42 missing from the directory renders as "??? [ID#42]".
				UserInfo userInfo = directory != null ? directory.get(val.getUserId()) : null;
				return userInfo != null ? userInfo.getGuiTitle() : "??? [ID#" + val.getUserId() + "]";
			}
			else if("status".equals(identifier))
			{
				// Status ids not found in the list fall back: -1 renders as "Статус договора", any
				// other, e.g. 7, as "??? #7".
				return statusList.stream().filter(a->a.getId() == val.getStatus())
						.map(a->a.getGuiTitle())
						.findFirst()
						.orElseGet(()-> val.getStatus() == -1 ? "Статус договора" : "??? #" + val.getStatus());
			}
			else if("period".equals(identifier))
				return new Period(val.getDate1(), val.getDate2());
			else
				return super.getValue(val, column);
		}
	};
}
