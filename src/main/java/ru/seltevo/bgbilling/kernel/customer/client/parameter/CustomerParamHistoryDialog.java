/*
 * Shows a dialog with the change history of one customer parameter. The constructor builds a
 * read-only header with the parameter name and a table, and asks the customer service for at most
 * 50 history entries of the given key. It parses the reply as a JSON array and wraps each object
 * in a RowData. HistoryTableModel shows each entry's date, its user name resolved through a
 * UserInfo directory, and its value. If loading fails, an error dialog appears and the history
 * dialog is still shown.
 */
package ru.seltevo.bgbilling.kernel.customer.client.parameter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.json.JSONArray;

import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.DatetimeTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.RowData;

/**
 * All the work happens in the constructor. Creating an instance opens the dialog.
 */
public class CustomerParamHistoryDialog
{
	private CustomerParamPanel customerParamPanel = null;

	/**
	 * Открытие окна с историей изменений параметра.
	 */
	public CustomerParamHistoryDialog(String name, String key, CustomerParamPanel customerParamPanel) {

		// This must be set before HistoryTableModel is created, because the model's constructor
		// reads customerParamPanel.
		this.customerParamPanel = customerParamPanel;
		
		HistoryTableModel historyTableModel = new HistoryTableModel();
		BGUTable table = new BGUTable(historyTableModel);

		// Параметр
		JTextField fparam = new JTextField(name);
		fparam.setHorizontalAlignment(JTextField.CENTER);
		fparam.setFont(fparam.getFont().deriveFont(Font.BOLD));
		// The background is saved before setEditable(false) and restored after, so the read-only
		// field keeps its editable look.
		Color color = fparam.getBackground();
		fparam.setEditable(false);
		fparam.setBackground(color);

		JPanel topPanel = new JPanel(new GridBagLayout());
		topPanel.add(new JLabel("Параметр:"), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		topPanel.add(fparam, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));

		// The scroll pane is fixed at a minimum and preferred size of 800x300.
		Dimension dimension = new Dimension(800,300);
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setMinimumSize(dimension);
		scrollPane.setPreferredSize(dimension);

		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(topPanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		panel.add(scrollPane, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
		
		try {
			// Requests up to 50 entries for the context's customer id and this key, returned as a
			// JSON array.
			JSONArray ja = new JSONArray(customerParamPanel.getCustomerService().customerParameterHistory(customerParamPanel.getContext().getCustomerId(), key, 50));
			List<RowData> rds = new ArrayList<RowData>();
			for(int i = 0; i < ja.length(); i++)
				rds.add(new RowData(ja.getJSONObject(i)));
			historyTableModel.setData(rds);
		} catch (Exception e) {
			ClientUtils.showErrorMessageDialog(e);
		}
		
		ClientUtils.showDialog(panel, "История изменения параметра", -1);
	}

	class HistoryTableModel extends BGTableModel<RowData> {

		/**
		 * Stays null if the directory lookup fails, and getValue then shows raw ids.
		 */
		Directory<UserInfo> directory = null;
		
		public HistoryTableModel() {
			super(HistoryTableModel.class.getName());
			try {
				directory = customerParamPanel.getContext().getDirectory(UserInfo.class, 0);
			} catch (BGException e) {
				// Only the stack trace is printed, so the table falls back to "#id" user names.
				e.printStackTrace();
			}
		}

		@Override
		protected void initColumns() {
			// The column identifiers double as the JSON keys that getValue reads.
			addColumn("Дата изменения", 180, 180, 180, "date", true, DatetimeTableCellRenderer.DEFAULT_DDMMYYYY_HHMMSS());
			addColumn("Изменил", 200, 200, 200, "user", true, HorizontalAlignmentTableCellRenderer.CENTER());
			addColumn("Значение", 100, 100, -1, "value", true, HorizontalAlignmentTableCellRenderer.LEFT());
		}

		@Override
		public Object getValue(RowData val, int column) throws BGException
		{
			String identifier = getIdentifier(column);
			if("user".equals(identifier)){
				// A missing userId reads as 0. An id with no directory entry is shown as '#' plus
				// the id, so 7 becomes "#7".
				int userId = val.getJson().optInt("userId");
				UserInfo u = directory != null ? directory.get(userId) : null;
				return u != null ? u.getName() : "#" + userId;
			}
			// Other columns return the JSON field named by the identifier, or null when it is
			// missing.
			return val.getJson().opt(identifier);
		}
	}
}
