/*
 * Swing tab that lists the license sets stored on the billing server on the left and shows the
 * modules of the chosen set in a detail table on the right. The constructor builds the layout and
 * then calls setData. setData initialises the license service once, fills the detail table with
 * the current license and reloads the list. Popup menu actions and double-clicks on the list call
 * the service with the selected row's id and then reload the list, which restores or picks a
 * selection. Inner renderers colour detail cells red when a module's date has passed or its used
 * count exceeds its limit.
 */
package ru.seltevo.bgbilling.kernel.admin.license.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGTabPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.license.common.bean.LicenseData;
import ru.seltevo.bgbilling.kernel.admin.license.common.bean.LicenseDataDTO;
import ru.seltevo.bgbilling.kernel.admin.license.common.bean.LicenseItemData;
import ru.seltevo.bgbilling.kernel.admin.license.common.bean.Storage;
import ru.seltevo.bgbilling.kernel.admin.license.common.service.LicenseService;
import ru.seltevo.common.client.table.BGTableModel;

public final class LicViewAgent
	extends BGTabPanel
{
	public static final String TAB_ID = "licviewAgent";
	
	/**
	 * Set only after the service init call succeeds, so a failed init is tried again on the next
	 * setData.
	 */
	private boolean init = false;
	private JPopupMenu popupMenu = null;

	private ErrorPanel errorPanel = new ErrorPanel();
	
	/**
	 * Holds the module rows of the set being viewed; filled by setData and showLicenseDetail, and
	 * read by LicDetailTable to pick renderers by column identifier.
	 */
	private DetailTableModel tableModel = new DetailTableModel(LicViewAgent.class.getName());
	private LicDetailTable table = new LicDetailTable(tableModel);

	private LocalListTableModel listTableModel = new LocalListTableModel();
	private BGUTable listTable = new BGUTable(listTableModel);
	
	private LicenseService licenseService = null;
	
	/**
	 * Layout errors are shown in a dialog, but setData still runs, so the data is loaded even if
	 * building the panels failed.
	 */
	public LicViewAgent()
	{
		super(TAB_ID, "Просмотр лицензий");
		
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			ClientUtils.showErrorMessageDialog(e);
		}
		
		setData();
	}

	/**
	 * Runs on every setData; while init is false, each call contacts the server again, hiding the
	 * error panel on success and showing it with the exception message on failure.
	 */
	private void init()
	{
		if(!init)
		{
			try
			{
				getLicenseService().init();
				errorPanel.setVisible(false);
				init = true;
			}
			catch(BGException e)
			{
				e.printStackTrace();
				errorPanel.setErrorText(e.getMessage());
				errorPanel.setVisible(true);
			}
		}
	}
	
	private void jbInit()
		throws Exception
	{
		setLayout(new GridBagLayout());

		// List panel on the left and detail panel on the right, filling the whole tab in both
		// directions.
		add(new BGSplitPaneNoBorder(JSplitPane.HORIZONTAL_SPLIT, getListPanel(), getDetailPanel(), 1000),
			new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
										, GridBagConstraints.CENTER, GridBagConstraints.BOTH
										, new Insets(0, 0, 0, 0), 0, 0 ));
	}
	
	private JPanel getListPanel()
	{
		listTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// A right-click opens the menu only over the row that is already selected, so the menu
		// acts on the row it was opened on; any other click that is a double click opens the
		// detail view of the selected row.
		listTable.addMouseListener( new MouseAdapter()
									{
										@Override
										public void mouseClicked(MouseEvent ev)
										{
											if(	getPopupMenu() != null
												&& SwingUtilities.isRightMouseButton(ev)
												&& listTable.getSelectedRow() == listTable.rowAtPoint(ev.getPoint()))
											{
												getPopupMenu().show(listTable, ev.getX(), ev.getY());
											}
											else if(ev.getClickCount() == 2)
											{
												showLicenseDetail();
											}
										}
									});

		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(new JLabel("Доступные лицензии:"), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
																		, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
																, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(new JScrollPane(listTable), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
																		, GridBagConstraints.CENTER, GridBagConstraints.BOTH
																, new Insets(0, 5, 5, 5), 0, 0));
		// Sits under the list and stays hidden until init fails.
		panel.add(errorPanel, new GridBagConstraints(0, 2, 1, 1, 1, 0
																		, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
																, new Insets(0, 0, 0, 0), 0, 0));
		
		return panel;
	}
	
	/**
	 * Built on first use and cached; one shared listener routes each item by its action command,
	 * so every command string passed to LicMenuItem must match one of the branches below.
	 */
	protected JPopupMenu getPopupMenu()
	{
		if( popupMenu == null )
		{
			final ActionListener menuActionListener = new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					String actionCommand = e.getActionCommand();
					if( "showLicenseDetail".equals(actionCommand) )
					{
						showLicenseDetail();
					}
					else if( "loadLicense".equals(actionCommand) )
					{
						loadLicense();
					}
					else if( "deleteLicense".equals(actionCommand) )
					{
						deleteLicense();
					}
					else if( "activateLicense".equals(actionCommand) )
					{
						activateLicense();
					}
				}
			};

			popupMenu = new JPopupMenu();
			popupMenu.add(new LicMenuItem("Установить и активировать лицензию", "activateLicense", menuActionListener));
			popupMenu.add(new LicMenuItem("Просмотр состава лицензии", "showLicenseDetail", menuActionListener));
			popupMenu.add(new LicMenuItem("Загрузить/перезагрузить лицензию", "loadLicense", menuActionListener));
			popupMenu.add(new LicMenuItem("Удалить лицензию из базы", "deleteLicense", menuActionListener));
		}

		return popupMenu;
	}

	/**
	 * Activate, delete and load share one pattern: do nothing without a selected row, call the
	 * service with that row's id, then reload the list so it shows the server's new state; a
	 * BGException is shown in a dialog and the list is not reloaded.
	 */
	private void activateLicense()
	{
		LicenseDataDTO licenseData = listTableModel.getSelectedRow();
		if(licenseData != null)
		{
			try
			{
				getLicenseService().licenseDataActivate(licenseData.getId());
				loadLicenseList();
			}
			catch(BGException e)
			{
				ClientUtils.showErrorMessageDialog(e);
			}
		}
	}
	
	private void deleteLicense()
	{
		LicenseDataDTO licenseData = listTableModel.getSelectedRow();
		if(licenseData != null)
		{
			try
			{
				getLicenseService().licenseDataDelete(licenseData.getId());
				loadLicenseList();
			}
			catch(BGException e)
			{
				ClientUtils.showErrorMessageDialog(e);
			}
		}
	}

	private void loadLicense()
	{
		LicenseDataDTO licenseData = listTableModel.getSelectedRow();
		if(licenseData != null)
		{
			try
			{
				getLicenseService().licenseDataLoad(licenseData.getId());
				loadLicenseList();
			}
			catch(BGException e)
			{
				ClientUtils.showErrorMessageDialog(e);
			}
		}
	}

	/**
	 * Rows with an id of zero or less, and the active row, show the license the server currently
	 * uses; any other row is fetched by id and its plain data is read as a JSON array of objects
	 * with name, count and date fields.
	 */
	private void showLicenseDetail()
	{
		LicenseDataDTO licenseData = listTableModel.getSelectedRow();
		if(licenseData != null)
		{
			try
			{
				if(licenseData.getId() <= 0 || licenseData.isActive())
				{
					tableModel.setData(getLicenseService().currentLicenseList());
				}
				else
				{
					LicenseData data = getLicenseService().licenseDataGet(licenseData.getId());
					// When the stored set has no plain data, the detail table keeps whatever it
					// showed before.
					if(data.getPlainData() != null)
					{
						List<LicenseItemData> licenses = new ArrayList<LicenseItemData>();
						JSONArray jsonArray = new JSONArray(data.getPlainData());
						for(Object jsonData : jsonArray)
						{
							JSONObject object = (JSONObject)jsonData;
							// Each count is stored as "0:<count>" so CountCellRenderer shows zero
							// used out of that count; for example, a count of 5 is shown as "0 из
							// 5 (0%)".
							LicenseItemData licenseItemData = LicenseItemData.builder()
									.setTitle(object.getString("name"))
									.setCount("0:" + object.getString("count"))
									.setDate(object.getString("date"))
									.build();
							licenses.add(licenseItemData);
						}
						
						// Sorting by title makes the row order independent of the order in the
						// JSON array.
						Collections.sort(licenses, (o1, o2) -> o1.getTitle().compareTo(o2.getTitle()));
						tableModel.setData(licenses);
					}
				}

				// The list is reloaded after viewing as well; because a row is selected, that row
				// is the one selected again.
				loadLicenseList();
			}
			catch(BGException e)
			{
				ClientUtils.showErrorMessageDialog(e);
			}
		}
	}
	
	private JPanel getDetailPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		
		panel.add(new JLabel("Состав лицензии:"), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
																		, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL
																, new Insets(5, 5, 5, 0), 0, 0));
		panel.add(new JScrollPane(table), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
																		, GridBagConstraints.CENTER, GridBagConstraints.BOTH
																, new Insets(0, 5, 5, 5), 0, 0));
		
		return panel;
	}

	/**
	 * Refreshes both tables; a failure while loading the current license is reported in a dialog,
	 * but the list is still reloaded.
	 */
	@Override
	public void setData()
	{
		init();
		try
		{
			tableModel.setData(getLicenseService().currentLicenseList());
		}
		catch(BGException e)
		{
			ClientUtils.showErrorMessageDialog(e);
		}

		loadLicenseList();
	}
	

	/**
	 * Remembers the selected row before replacing the rows, then chooses what to select in this
	 * order: that row, else the first active row, else the first row stored as FILE, else the
	 * first row; with an empty list nothing is selected.
	 */
	private void loadLicenseList()
	{	
		LicenseDataDTO selectedData = listTableModel.getSelectedRow();
		try
		{
			listTableModel.setData(getLicenseService().licenseDataList());
			if(selectedData == null)
			{
				for(LicenseDataDTO rowData : listTableModel.getRows())
				{
					if(rowData.isActive())
					{
						selectedData = rowData;
						break;
					}
				}
			}

			if(selectedData == null)
			{
				for(LicenseDataDTO rowData : listTableModel.getRows())
				{
					if(rowData.getStorage().equals(Storage.FILE))
					{
						selectedData = rowData;
						break;
					}
				}
			}

			if(selectedData == null && listTableModel.getRowCount() > 0)
			{
				selectedData = listTableModel.getRows().get(0);
			}
			
			if(selectedData != null)
			{
				listTableModel.setSelectedRow(selectedData);
			}
		}
		catch(BGException e)
		{
			ClientUtils.showErrorMessageDialog(e);
		}
	}
	
	/**
	 * The port is looked up from the tab context on first use and cached in the field for all
	 * later calls.
	 */
	private LicenseService getLicenseService()
	{
		if( licenseService == null )
		{
			licenseService = getContext().getPort(LicenseService.class);
		}
		
		return licenseService;
	}

	class ErrorPanel extends JPanel
	{
		private static final String errorText =
					"Ошибка при подключение к серверу лицензий, проверьте правильность установки параметров в конфигурации сервера (Меню -> Сервис -> Настройка -> Конфигурация):\n"
					+ "license.server.url=https://license.vendor.example/license\n"
					+ "license.contract.title=B7XXX-YY\n"
					+ "license.contract.password=<пароль от ЛК>\n";

		/**
		 * Sized 10 rows by 50 columns, but the scroll pane around it is fixed at 200 by 200
		 * pixels, so longer text scrolls.
		 */
		private JTextArea errorMessage = new JTextArea(10, 50);

		public ErrorPanel()
		{
			errorMessage.setEditable(false);
			errorMessage.setMargin(new Insets(5, 5, 5, 5));
			errorMessage.setFont(new Font("SansSerif", Font.BOLD, 12));
			errorMessage.setForeground(Color.WHITE);
			errorMessage.setBackground(new Color(255, 128, 128));
			errorMessage.setLineWrap(true);
			errorMessage.setWrapStyleWord(true);
			errorMessage.setText(errorText);

			final Dimension dimension = new Dimension(200, 200);
			JScrollPane errorScrollPane = new JScrollPane(errorMessage);
			errorScrollPane.setMinimumSize(dimension);
			errorScrollPane.setPreferredSize(dimension);

			setLayout(new GridBagLayout());
			add(errorScrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 5, 5, 5), 0, 0));

			// Hidden until init fails.
			setVisible(false);
		}

		/**
		 * A null message leaves only the fixed setup hint; otherwise the message is appended on a
		 * new line after an "ERROR:" prefix.
		 */
		void setErrorText(String text)
		{
			errorMessage.setText(errorText + ( text != null ? "\nERROR: " + text : ""));
		}
	}
	
	class LocalListTableModel
		extends BGTableModel<LicenseDataDTO>
	{
		public LocalListTableModel()
		{
			super( LocalListTableModel.class.getName() );
		}

		@Override
		protected void initColumns()
		{
			addColumnId();
			addColumn("Активна", 80, 80, 80, "active", true);
			addColumn("Дата создания", 150, 150, 150, "createDate", true);
			addColumn("Компонентов", 100, 100, 100, "count", true, DecimalTableCellRenderer.INTEGER());
			addColumn("Хранилище", 100, 100, 100, "storage", true, HorizontalAlignmentTableCellRenderer.CENTER());
			addColumn("Хэш", 150, 150, -1, "hash", true, HorizontalAlignmentTableCellRenderer.LEFT());
		}
		
		@Override
		public Object getValue(LicenseDataDTO object, int column)
			throws BGException
		{
			final String identifier = getIdentifier(column);
			if( "storage".equals(identifier) )
			{
				// The storage column shows the Storage value's title rather than the value itself;
				// every other column uses the default lookup by identifier.
				return object.getStorage().getTitile();
			}

			return super.getValue(object, column);
		}

		/**
		 * Выбирает строки по переданным значениям
		 */
		@Override
		public void setSelectedRows(List<LicenseDataDTO> targetList)
		{
			// Rows are matched to the targets by id, not by object identity, so DTOs taken from an
			// earlier list still match the reloaded rows; when a row sorter is present, each
			// match's model index is converted to a view index, because the selection model works
			// in view order.
			ListSelectionModel selectionModel = table.getSelectionModel();
			selectionModel.clearSelection();
			// Marking the selection as adjusting around the loop lets listeners treat all the
			// additions as one change.
			selectionModel.setValueIsAdjusting(true);
			List<LicenseDataDTO> list = getRows();
			int listSize = list.size();
			for(int i = 0; i < listSize; ++i)
			{
				final int id = list.get(i).getId();

				if(targetList.stream().anyMatch(target -> target.getId() == id))
				{
					if (table.getRowSorter() != null)
					{
						int row = table.getRowSorter().convertRowIndexToView(i);
						selectionModel.addSelectionInterval(row, row);
					}
					else
					{
						selectionModel.addSelectionInterval(i, i);
					}
				}
			}
			selectionModel.setValueIsAdjusting(false);
		}
	}
	
	class DetailTableModel extends BGTableModel<LicenseItemData>
	{
		public DetailTableModel(String id)
		{
			// The row class is passed together with the id, which the list model's constructor
			// does not do.
			super(id, LicenseItemData.class);
		}

		@Override
		protected void initColumns()
		{
			addColumn("Наименование модуля(плагина)", 150, 150, -1, "title");
			addColumn("Количество лицензий", 150, 150, -1, "count");
			addColumn("Действует до", 150, 150, 150, "date");
		}
	}
	
	class LicDetailTable
			extends BGUTable
	{
		/**
		 * One instance of each renderer is reused for every cell of its column.
		 */
		DateCellRenderer dateCellRenderer = new DateCellRenderer();
		CountCellRenderer countCellRenderer = new CountCellRenderer();

		public LicDetailTable(TableModel tableModel)
		{
			super(tableModel);

			setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}

		/**
		 * Chooses the renderer by the detail model's column identifier: the date and count columns
		 * get the colouring renderers, and all others get the table's default.
		 */
		@Override
		public TableCellRenderer getCellRenderer(int row, int column)
		{
			TableCellRenderer renderer = null;

			if ("date".equals(LicViewAgent.this.tableModel.getIdentifier(column)))
			{
				renderer = dateCellRenderer;
			}
			else if ("count".equals(LicViewAgent.this.tableModel.getIdentifier(column)))
			{
				renderer = countCellRenderer;
			}
			else
				renderer = super.getCellRenderer(row, column);

			return renderer;
		}
	}
	
	class DateCellRenderer extends DefaultTableCellRenderer
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		Color defaultBackgroundColor = UIManager.getColor("Table.background");
		Color defaultForegroundColor = UIManager.getColor("Table.foreground");

		public DateCellRenderer()
		{
			super();

			setHorizontalAlignment(SwingConstants.CENTER);
		}

		/**
		 * The value is parsed as day.month.year, which gives the start of that day in the default
		 * time zone, so a date equal to today already counts as expired; a value that is not a
		 * string or does not parse keeps the table's default colours.
		 */
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			boolean outOfLicense = false;

			if(value instanceof String)
			{
				try
				{
					Date date = dateFormat.parse(value.toString());
					outOfLicense = date.getTime() < System.currentTimeMillis();
				}
				catch(Exception ex)
				{
				}
			}

			// Colours are set on every call because the one renderer instance is reused for all
			// cells and would otherwise carry the previous cell's colours.
			setBackground(outOfLicense ? Color.RED : defaultBackgroundColor);
			setForeground(outOfLicense ? Color.WHITE : defaultForegroundColor);

			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}

	class CountCellRenderer extends DefaultTableCellRenderer
	{
		Color defaultBackgroundColor = UIManager.getColor("Table.background");
		Color defaultForegroundColor = UIManager.getColor("Table.foreground");

		public CountCellRenderer()
		{
			super();

			setHorizontalAlignment(SwingConstants.CENTER);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			boolean outOfLicense = false;

			if(value instanceof String)
			{
				try
				{
					// Values have the form "used:max"; "3:10" shows "3 из 10 (30%)" in default
					// colours, "12:10" shows "12 из 10 (120%)" in red, and a max of 0 shows
					// "неограничено" with 0% and is never red; a value without two integer parts
					// keeps its raw text and default colours.
					String []values = value.toString().split(":");
					int cur = Integer.parseInt(values[0]);
					int max = Integer.parseInt(values[1]);

					StringBuilder field = new StringBuilder()
							.append(cur).append(" из ")
							.append(max == 0 ? "неограничено" :  String.valueOf(max))
							.append(" (")
							.append(max == 0 ? "0" : String.valueOf(Math.round((float) (cur) / (float) (max) * 100)))
							.append("%)");

					value = field.toString();
					outOfLicense = max != 0 && cur > max;
				}
				catch(Exception ex)
				{

				}
			}

			// Set on every call for the same reason as in DateCellRenderer, since this instance is
			// also shared by all count cells.
			setBackground(outOfLicense ? Color.RED : defaultBackgroundColor);
			setForeground(outOfLicense ? Color.WHITE : defaultForegroundColor);

			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}
	
	/**
	 * Menu item that carries the action command the shared popup listener dispatches on.
	 */
	class LicMenuItem
		extends JMenuItem
	{
		public LicMenuItem(String title, String actionCommand, ActionListener ac)
		{
			super(title);

			setActionCommand(actionCommand);
			addActionListener(ac);
		}
	}
}
