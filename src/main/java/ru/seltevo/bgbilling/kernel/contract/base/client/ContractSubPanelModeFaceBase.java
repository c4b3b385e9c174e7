/*
 * Shows a paged history table of changes to one contract setting and lets the user switch that
 * setting with a combo box and an OK button. Subclasses pick the setting through getTypePanel
 * ("face", or anything else for mode), and supply the combo items, the border title, the load
 * action and the value column header. setData builds a request for the current page, and
 * setDocument fills the table, selects the combo entry matching the loaded value and records it in
 * selectedIndex. OK sends the change through ContractService and then publishes a contract tree
 * update event, while page changes in the pager rerun setData.
 */
package ru.seltevo.bgbilling.kernel.contract.base.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.bushe.swing.event.EventBus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.DatetimeTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.event.UpdateContractTreeEvent;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums.ContractFace;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums.ContractMode;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.IdTitle;

public class ContractSubPanelModeFaceBase
	extends ContractSubPanel
{
    protected JPanel parentPanel;
    /**
     * Combo index of the value last loaded from the server; the item listener compares against it
     * to decide whether OK is enabled, and a declined face change restores it.
     */
    protected int selectedIndex = 0;

	private BGControlPanelPages pagePanel;
	private BGUComboBox<IdTitle> comboBox;
	private BGButton aplButton;
	private TableModel tableModel;
	private BGUTable table;

	public ContractSubPanelModeFaceBase()
	{
		super();

		pagePanel = new BGControlPanelPages();
		comboBox = new BGUComboBox<>();
		aplButton = new BGButton();
		tableModel = new TableModel(TableModel.class.getName());
		table = new BGUTable(tableModel);
		try
		{
			jbInit();
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		// The pager key comes from ContractSubPanel_Mode's class name, so every subclass of this
		// base sets the same key.
		pagePanel.setKey(ContractSubPanel_Mode.class.getName());

	}
	private void jbInit()
		throws Exception
	{
		aplButton.setText("OK");
		aplButton.setActionCommand("ok");
		aplButton.addActionListener(e -> aplButton_actionPerformed(e));
		// Заголовки и подсказки
		pagePanel.setBorder(new BGTitleBorder(" Страница "));
		pagePanel.init();
		// Only pager property changes whose name starts with "to" reload the data; any other
		// property change sends no request.
		pagePanel.addPropertyChangeListener(e -> {
			String propertyName = e.getPropertyName();
			if( propertyName != null && propertyName.startsWith("to") )
			{
				setData();
			}
		});

		setLayout(new GridBagLayout());
		add(getStatePanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 5, 0), 0, 0));
		// The table sits in grid row 2 below the state panel and takes all the extra vertical
		// space (weighty 1.0).
		add(new JScrollPane(table), new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0,
			GridBagConstraints.CENTER, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 0), 0, 0));
	}

	private JPanel getStatePanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(getModeFacePanel(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 0), 0, 0));
		panel.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.BOTH,
			new Insets(0, 0, 0, 0), 0, 0));
		panel.add(pagePanel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));

		return panel;
	}

	private JPanel getModeFacePanel()
	{
		// Index 0 is the placeholder slot, so OK is enabled only for a real entry that differs
		// from the loaded one: loaded 1 and picked 2 enables it, while picking 0 or going back to
		// 1 disables it.
		comboBox.addItemListener(e -> {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				aplButton.setEnabled(comboBox.getSelectedIndex() > 0 && comboBox.getSelectedIndex() != selectedIndex);
			}
		});

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(new BGTitleBorder(getBorderName()));
		panel.add(comboBox, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.NONE,
			new Insets(0, 5, 5, 5), 0, 0));
		panel.add(aplButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
			GridBagConstraints.CENTER, GridBagConstraints.NONE,
			new Insets(0, 5, 5, 5), 0, 0));

		return panel;
	}

	/**
	 * Hooks for subclasses; in the base they return null, and getTypePanel's result is used by
	 * both setDocument and the OK handler.
	 */
	protected String getBorderName()
	{
		return null;
	}

	protected String getTypePanel()
	{
		return null;
	}

	protected List<IdTitle> getItems()
	{
		return null;
	}

	protected String getLoadAction()
	{
		return "ContractModeFaceBase";
	}

	@Override
	public void setData()
	{
		// Sends the contract id and the pager's current index and size, so the server returns one
		// page of history for the setting kind named by getTypePanel.
		Request request = new Request();
		request.setModule(module);
		request.setAction(getLoadAction());
		request.setContractId(getContractId());
		request.setPageIndex(pagePanel.getPageIndex());
		request.setPageSize(pagePanel.getPageSize());
		request.setAttribute("view", "0");
		request.setAttribute("type", getTypePanel());

		setDocument(getDocument(request));
	}

	@Override
	public void setDocument(Document doc)
	{
		// On a failed status nothing is touched, and the table, combo and pager keep their
		// previous contents.
		if (ClientUtils.checkStatus(doc))
		{
			Element tableNode = XMLUtils.selectElement(doc, "//table");

			List<RowData> datas = new ArrayList<>();
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			// Each row element becomes one RowData, with its date attribute parsed in the
			// day.month.year hour:minute:second pattern.
			XMLUtils.selectElements(doc, "//table/data/row").forEach(e ->{
				RowData rowData = new RowData();
				rowData.date = TimeUtils.parseDate(e.getAttribute("date"), dateFormat);
				rowData.user = e.getAttribute("user");
				rowData.value = e.getAttribute("value");

				datas.add(rowData);
			});

			tableModel.setData(datas);
			// Refilling the combo fires item events, so OK is explicitly disabled again further
			// down after the loaded value is selected.
			comboBox.setData(getItems());

			// The two kinds map in opposite directions: for face, an attribute of "0" (or none,
			// which defaults to "0") selects index 1 and anything else selects 2; for mode, "0"
			// selects index 2 and anything else selects 1.
			if (getTypePanel().equals("face"))
			{
				if ("0".equals(XMLUtils.getAttribute(tableNode, "face", "0")))
					comboBox.setSelectedIndex(1);
				else
                    comboBox.setSelectedIndex(2);
            }
			else
            {
                if ("0".equals(XMLUtils.getAttribute(tableNode, "mode", "0")))
					comboBox.setSelectedIndex(2);
                else
					comboBox.setSelectedIndex(1);
            }

			selectedIndex = comboBox.getSelectedIndex();
			aplButton.setEnabled(false);

			// The pager takes its page count from the same table element that the rows came from.
			pagePanel.setPageCount(tableNode);
		}
	}

	/**
	 * Id 0 is the placeholder and stops with an error. For face, item id 1 maps to FIZIC and any
	 * other id to URIC, and doButton can veto the change and restore the loaded index. For mode,
	 * item id 1 maps to DEBET and any other id to CREDIT. The tree update event is published after
	 * a vetoed or failed call too; only the placeholder case returns before it.
	 */
	private void aplButton_actionPerformed(ActionEvent e)
	{
		IdTitle selectItem = comboBox.getSelectedItem();

		if (getTypePanel().equals("face"))
		{
			if (selectItem.getId() == 0)
			{
				ClientUtils.showErrorMessageDialog("Выберите лицо");
				return;
			}

			if (doButton())
			{
				try {
					getContext().getWebService(ContractService.class, 0).contractFaceUpdate(getContractId(), selectItem.getId() == 1 ? ContractFace.FIZIC : ContractFace.URIC);
				} catch (Exception ex) {
					ClientUtils.showErrorMessageDialog(ex);
				}
			}
			else
			{
				comboBox.setSelectedIndex(selectedIndex);
			}
		}
		else
        {
            if (selectItem.getId() == 0)
            {
                ClientUtils.showErrorMessageDialog("Выберите режим");
                return;
            }

            try {
                getContext().getWebService(ContractService.class, 0).contractModeUpdate(getContractId(), selectItem.getId() == 1 ? ContractMode.DEBET : ContractMode.CREDIT);
            } catch (Exception ex) {
                ClientUtils.showErrorMessageDialog(ex);
            }
        }

		EventBus.publish(new UpdateContractTreeEvent(getModuleId(), getContractId()));
	}

	/**
	 * Hook run before a face update is sent; returning false cancels it, and the base always
	 * allows it.
	 */
	protected boolean doButton()
	{
		return true;
	}

	/**
	 * Header of the third table column, read when the model builds its columns.
	 */
	protected String getTableHeader()
	{
		return "";
	}

	/**
	 * One history row; setDocument fills the fields directly and the table reads them through the
	 * getters named in its columns.
	 */
	public class RowData
	{
		Date date;
		String user;
		String value;

		public Date getDate()
		{
			return date;
		}

		public String getUser()
		{
			return user;
		}

		public String getValue()
		{
			return value;
		}
	}

	public class TableModel
		extends BGTableModel<RowData>
	{
		public TableModel(String name)
		{
			super(name);
		}

		@Override
		protected void initColumns()
		{
			addColumn("Дата", 150, 150, 150, "date", true, DatetimeTableCellRenderer.DEFAULT_DDMMYYYY_HHMMSS());
			addColumn("Пользователь", 250, 250, 250, "user", true, HorizontalAlignmentTableCellRenderer.CENTER());
			// The header comes from the outer panel's getTableHeader hook, so each subclass names
			// the value column.
			addColumn(ContractSubPanelModeFaceBase.this.getTableHeader(), 150, -1, -1, "value", true, HorizontalAlignmentTableCellRenderer.LEFT());
		}
	}
}
