/*
 * Shows, for one chosen list parameter, the custom value each contract has for it, and lets the
 * user open an editor on a table row. Double-clicking an entry in the left parameter list stores
 * its id in paramId and calls showlistCustomValue, which asks the server for that parameter's
 * values and fills the right-hand table. Double-clicking a table row opens the popup editor, set
 * up with module, paramId and the row's value. When the editor fires an "UpdateListValue" property
 * change, the table is reloaded. The mode flag chooses the multi-list editor, the border titles
 * and the server action.
 */
package seltevo.billing.module.contract.directory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.client.table.BGTableModel;

class NewValuesPanel extends BGPanel {
	private ListCustomTableModel listCustomTableModel = new ListCustomTableModel();
	private BGUList<BGUListItem> paramsList = new BGUList<>();
	private ListValuesPopupEditor listParamPopupEditor;
	/**
	 * Stays null until the user double-clicks a parameter. While it is null, showlistCustomValue
	 * does nothing, so calling setData alone leaves the table empty.
	 */
	private String paramId = null;

	/**
	 * True selects multi-list behaviour. The editor class and the border titles are fixed in the
	 * constructor, so a later setMode call only changes the server action chosen in
	 * showlistCustomValue.
	 */
	protected boolean mode = false;

	public NewValuesPanel(Document moduleDoc, boolean mode) {
		this.moduleDoc = moduleDoc;
		this.mode = mode;

		listParamPopupEditor = mode ? new MultiListValuesPopupEditor() : new ListValuesPopupEditor();

		// Reloading after the editor reports "UpdateListValue" keeps the table in step with the
		// value that was just changed.
		listParamPopupEditor.addPropertyChangeListener(e -> {
			if (e.getPropertyName().equals("UpdateListValue"))
				showlistCustomValue();
		});

		jbInit();

		paramsList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only a double click on a selected item changes paramId and reloads the table. A
				// single click just moves the selection.
				if (e.getClickCount() == 2) {
					BGUListItem listItem = paramsList.getSelectedValue();
					if (listItem != null) {
						paramId = String.valueOf(listItem.getId());
						showlistCustomValue();
					}
				}
			}
		});

		// The popup stays hidden until a double click on a table row shows it.
		listParamPopupEditor.setVisible(false);
	}

	private void jbInit() {
		BGUTable listCustomTable = new BGUTable(listCustomTableModel);
		listCustomTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listCustomTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					BGUListItem listItem = paramsList.getSelectedValue();
					ListCustomTableRow row = listCustomTableModel.getSelectedRow();
					String customValue = row == null ? null : row.getCustomValue();
					// The editor opens only when both a list item and a table row are selected. It
					// is set up with paramId, which comes from the last double-clicked parameter
					// and not necessarily from the current list selection.
					if (listItem != null && row != null) {
						// The popup is placed at the click's x position and at the table's height,
						// which puts it at the bottom edge of the table. Its text, parameter
						// context and value are set before setData loads its contents.
						listParamPopupEditor.show(listCustomTable, e.getX(), listCustomTable.getHeight());
						listParamPopupEditor.setText(customValue);
						listParamPopupEditor.init(module, paramId);
						listParamPopupEditor.setCustomValue(customValue);
						listParamPopupEditor.setData();
					}
				}
			}
		});

		JPanel listParams = new JPanel(new GridBagLayout());
		listParams.setBorder(mode ? new BGTitleBorder("Мультисписки") : new BGTitleBorder("Cписки"));
		listParams.add(new JScrollPane(paramsList),
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 3, 3, 3), 0, 0));

		JPanel listCustomTablePanel = new JPanel(new GridBagLayout());
		listCustomTablePanel.setBorder(mode ? new BGTitleBorder("Пользовательское значение мультисписка")
				: new BGTitleBorder("Пользовательское значение списка"));
		listCustomTablePanel.add(new JScrollPane(listCustomTable),
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 3, 3, 3), 0, 0));

		JPanel listCustomPanel = new JPanel(new GridBagLayout());
		listCustomPanel.add(listCustomTablePanel,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));

		this.setLayout(new GridBagLayout());
		this.add(new BGSplitPaneNoBorder(JSplitPane.HORIZONTAL_SPLIT, listParams, listCustomPanel, 300),
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(3, 3, 3, 3), 0, 0));
	}

	class ListCustomTableModel extends BGTableModel<ListCustomTableRow> {

		public ListCustomTableModel() {
			super(ListCustomTableModel.class.getName());
		}

		@Override
		protected void initColumns() {
			addColumn("Договор", 200, 200, 200, "contractTitle", true, HorizontalAlignmentTableCellRenderer.LEFT());
			addColumn("Новое значение", -1, -1, -1, "customValue", false,
					HorizontalAlignmentTableCellRenderer.LEFT());
		}
	}

	/**
	 * Replaces the parameter list, then reloads the table for the current paramId. If no parameter
	 * has been picked yet, the reload does nothing.
	 */
	public void setData(List<BGUListItem> items) {
		paramsList.setData(items);
		showlistCustomValue();
	}

	/**
	 * Builds a request whose action depends on mode and sends paramId as "pid". If checkStatus
	 * rejects the reply, the table keeps its previous rows. Otherwise each //table/data/row
	 * element becomes one row, built from its contract_id, contract_title and custom_value
	 * attributes.
	 */
	public void showlistCustomValue() {
		if (paramId != null) {
			Request request = new Request();
			request.setAction(mode ? "GetCustomMultiListValue" : "GetCustomListValue");
			request.setModule(module);
			request.setAttribute("pid", paramId);

			Document doc = getDocument(request);
			if (ClientUtils.checkStatus(doc)) {
				List<ListCustomTableRow> rows = new ArrayList<ListCustomTableRow>();
				XMLUtils.selectElements(doc, "//table/data/row").forEach(element -> {
					ListCustomTableRow row = new ListCustomTableRow();
					row.setContractId(Utils.parseInt(element.getAttribute("contract_id")));
					row.setContractTitle(element.getAttribute("contract_title"));
					row.setCustomValue(element.getAttribute("custom_value"));
					rows.add(row);
				});
				listCustomTableModel.setData(rows);
			}

		}
	}

	public boolean getMode() {
		return mode;
	}

	public void setMode(boolean mode) {
		this.mode = mode;
	}

	/**
	 * Holds one table row. A new row has contract id 0 and empty title and value until the
	 * response attributes are copied in.
	 */
	public class ListCustomTableRow {
		private int contractId = 0;
		private String contractTitle = "";
		private String customValue = "";

		public int getContractId() {
			return contractId;
		}

		public String getContractTitle() {
			return contractTitle;
		}

		public String getCustomValue() {
			return customValue;
		}

		public void setContractId(int contractId) {
			this.contractId = contractId;
		}

		public void setContractTitle(String contractTitle) {
			this.contractTitle = contractTitle;
		}

		public void setCustomValue(String customValue) {
			this.customValue = customValue;
		}
	}
}
