/*
 * Maintains two kinds of contract deletion rules, by time and by amount, each shown in its own
 * table filled from the server. The combo box index plus one gives the type, 1 for time or 2 for
 * amount, which every method uses to pick the table, the request action and the editor mode.
 * Toolbar commands and double-clicks open the lower RuleEditor panel for a new or selected row and
 * lock the combo box until OK, Cancel or a delete closes it. Saving goes through RuleEditor, after
 * which setData reloads both tables and the group and status checklists.
 */
package seltevo.billing.module.contract;

import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.table.BGTable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractGroupService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractStatusService;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGButtonPanelRestoreOkCancelHelp;

public class DeleteContractEditor extends BGPanel
	implements ActionListener
{
	private BGButtonPanelRestoreOkCancelHelp bGControlPanel_02 = new BGButtonPanelRestoreOkCancelHelp();
	private JComboBox<ComboBoxItem> servicesBox = new JComboBox<ComboBoxItem>();
	/**
	 * Table model of the kind currently chosen, assigned by selectTableModel and read when
	 * editItem or reset copies a row into the editor; it stays an unrelated empty model until
	 * selectTableModel first runs.
	 */
	private DefaultTableModel model = new DefaultTableModel();
	private BGTable tableDeleteTime = new BGTable();
	private BGTable tableDeleteMoney = new BGTable();
	private RuleEditor serviceConditionEditor = new RuleEditor();
	private JPanel topPanel = new JPanel(new GridBagLayout());
	private JPanel editorPanel = new JPanel(new GridBagLayout());
	private BGDialogToolBar dialogToolBar = new BGDialogToolBar();
	/**
	 * The scroll pane starts on the time table, which matches combo index 0 being added first.
	 */
	private JScrollPane jScrollPane = new JScrollPane(tableDeleteTime);
	private BGSplitPaneNoBorder tableAndEditorSplit = new BGSplitPaneNoBorder(BGSplitPaneNoBorder.VERTICAL_SPLIT,
	    jScrollPane, editorPanel, 300L);

	private ContractGroupService contractGroupService = null;
	private ContractStatusService contractStatusService = null;
	/**
	 * Set to true by newItem and false by editItem; reset uses it to choose between clearing the
	 * editor and reloading the selected row.
	 */
	private boolean editingNew = false;

	public DeleteContractEditor()
	{

		try
		{
			// A layout failure is only printed, so construction still goes on to set up the
			// toolbar, combo box and table headers.
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Тулбар
		dialogToolBar.setDefaultButtons(
		    this,
		    BGDialogToolBar.ButtonData.NEW_ITEM, 
		    BGDialogToolBar.ButtonData.COPY_ITEM, 
				BGDialogToolBar.ButtonData.EDIT_ITEM, 
				BGDialogToolBar.ButtonData.DELETE_ITEM,
				BGDialogToolBar.ButtonData.SEPARATOR,
				BGDialogToolBar.ButtonData.REFRESH,
				BGDialogToolBar.ButtonData.SEPARATOR
				);
		dialogToolBar.setOrientation(SwingConstants.HORIZONTAL);

		// Type is taken from the position of the item, not from its id, so this order is what
		// makes time type 1 and amount type 2.
		servicesBox.addItem(new ComboBoxItem("1", "по времени"));
		servicesBox.addItem(new ComboBoxItem("2", "по сумме"));
		servicesBox.setEnabled(true);

		tableDeleteTime.setHeader(rb_name, moduleDoc, "rule_delete_time");
		tableDeleteMoney.setHeader(rb_name, moduleDoc, "rule_delete_money");

		// The editor stays hidden until newItem or editItem opens it.
		editorPanel.setVisible(false);
	}

	private void jbInit()
			throws Exception
	{
		setSize(500, 400);
		this.setLayout(new GridBagLayout());
		bGControlPanel_02.addActionListener(e -> bGControlPanel_02_actionPerformed(e));
		servicesBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				servicesBox_itemStateChanged(e);
			}
		});

		MouseAdapter mouseAdapter = new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// только левая кнопка мыши
				if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
					return;

				// One adapter serves both tables; editItem reads the selection from whichever
				// table matches the current type.
				if (e.getClickCount() == 2)
				{
					editItem();
				}
			}
		};

		tableDeleteTime.addMouseListener(mouseAdapter);
		tableDeleteMoney.addMouseListener(mouseAdapter);

		// Toolbar and combo box get horizontal weight 1 and share the extra width, while the label
		// keeps its preferred size plus 15 pixels of padding.
		topPanel.add(dialogToolBar, new GridBagConstraints(0, 0, 1, 1, 1, 0,
		    GridBagConstraints.CENTER,
		    GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
		topPanel.add(new JLabel("Фильтр по типу:"), new GridBagConstraints(1, 0, 1, 1, 0, 0,
		    GridBagConstraints.CENTER,
		    GridBagConstraints.NONE, new Insets(0, 50, 0, 0), 15, 0));
		topPanel.add(servicesBox, new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.EAST,
		    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 1), 0, 0));

		editorPanel.add(serviceConditionEditor, new GridBagConstraints(0, 0, 1, 1, 1, 1,
		    GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
		editorPanel.add(bGControlPanel_02, new GridBagConstraints(0, 1, 1, 1, 1, 0,
		    GridBagConstraints.CENTER,
		    GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));

		add(topPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0,
		    GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		add(tableAndEditorSplit, new GridBagConstraints(0, 1, 1, 1, 1, 1,
		    GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        

	}

	/**
	 * Sends two separate requests, GetRuleTime then GetRuleMoney; each table is updated only when
	 * its reply passes the status check, so a failed reply leaves that table's previous rows.
	 */
	@Override
	public void setData()
	{
		Request request = new Request();
		request.setModule(module);
		request.setAction("GetRuleTime");

		Document doc = getDocument(request);
		if (ClientUtils.checkStatus(doc))
		{
			tableDeleteTime.updateData(XMLUtils.selectNode(doc, "//table"));
		}

		request = new Request();
		request.setModule(module);
		request.setAction("GetRuleMoney");
		doc = getDocument(request);

		if (ClientUtils.checkStatus(doc))
		{
			tableDeleteMoney.updateData(XMLUtils.selectNode(doc, "//table"));
		}

		try
		{
			// Services are fetched lazily on the first call; any exception from either list call
			// skips the rest and shows an error dialog.
			serviceConditionEditor.getGroupCheckList().setData(
					getContractGroupService().contractGroupList(false, "title"));
			serviceConditionEditor.getStatusCheckList().setData(
					getContractStatusService().getStatusList(false));
		}
		catch (Exception ex)
		{
			ClientUtils.showErrorMessageDialog(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Commands other than these four fall through with no effect.
		String actionCommand = e.getActionCommand();
		if ("newItem".equals(actionCommand))
		{
			newItem();
		}
		else if ("copyItem".equals(actionCommand)) 
		{
			copyItem();
		}
		else if ("editItem".equals(actionCommand))
		{
			editItem();
		}
		else if ("deleteItem".equals(actionCommand))
		{
			deleteItem();
		}
	}

	@Override
	public void newItem()
	{
		// Index 0 gives type 1 (time), index 1 gives type 2 (amount).
		int type = servicesBox.getSelectedIndex() + 1;
		serviceConditionEditor.init("new", type);
		serviceConditionEditor.refresh();
		editingNew = true;
		editorPanel.setVisible(true);
		// Locked so the type cannot change while the editor is open, since OK saves with the type
		// read at that moment.
		servicesBox.setEnabled(false);
		serviceConditionEditor.getGroupCheckList().clearSelection();
		revalidateSplit();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void editItem()
	{
		// Runs first so model belongs to the same table whose selected row is read below.
		selectTableModel();
		int type = servicesBox.getSelectedIndex() + 1;
		int selRow = -1;
		String res = null;
		if (type == 1)
		{
			selRow = tableDeleteTime.getSelectedRow();
			res = ClientUtils.getRowId(tableDeleteTime, "Выберите правило для редактирования", null);
		} else if (type == 2)
		{
			selRow = tableDeleteMoney.getSelectedRow();
			res = ClientUtils.getRowId(tableDeleteMoney, "Выберите правило для редактирования", null);
		}
		// A null id means no rule was picked, and the editor is not opened.
		if (res == null)
		{
			return;
		}
		// The row vector is taken from model at the selected index; its first element goes to init
		// as the rule id and the whole row goes to edit.
		Vector<?> row = (Vector<Object>) model.getDataVector().get(selRow);

		serviceConditionEditor.init((String) row.get(0), type);
		serviceConditionEditor.edit(type, row);
		editingNew = false;
		editorPanel.setVisible(true);
		servicesBox.setEnabled(false);
		revalidateSplit();
	}

	@Override
	public void deleteItem()
	{
		String tcid = null;
		int type = servicesBox.getSelectedIndex() + 1;
		int selRow = -1;
		if (type == 1)
		{
			selRow = tableDeleteTime.getSelectedRow();
			tcid = ClientUtils.getRowId(tableDeleteTime, "Выберите правило для удаления", null);
			if (tcid == null)
			{
				return;
			}
		} else if (type == 2)
		{
			selRow = tableDeleteMoney.getSelectedRow();
			tcid = ClientUtils.getRowId(tableDeleteMoney, "Выберите правило для удаления", null);
			if (tcid == null)
			{
				return;
			}
		}
		// Sends DeleteRuleTime or DeleteRuleMoney with the row id after a yes answer, then reloads
		// both tables through setData to show the result.
		if (selRow != -1)
		{

			if (JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(),
			    "Удалить правило?",
			    "Удаление правила", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			{

				Request request = new Request();
				request.setModule(module);
				request.setAction(type == 1 ? "DeleteRuleTime" : "DeleteRuleMoney");
				request.setAttribute("id", tcid);
				getDocument(request);

				setData();
			}
		}
		// The lines below run whether the deletion was confirmed or declined.
		selRow = -1;
		// This hides editorPanel and unlocks the kind selection.
		editorPanel.setVisible(false);
		servicesBox.setEnabled(true);
	}

	private void servicesBox_itemStateChanged(ItemEvent e)
	{
		selectTableModel();
		// The viewport is emptied first so the newly chosen table replaces the old one as its
		// view.
		jScrollPane.getViewport().removeAll();
		int type = servicesBox.getSelectedIndex() + 1;
		jScrollPane.getViewport().add(type == 1 ? tableDeleteTime : tableDeleteMoney, null);

		if (type == 1)
		{
			jScrollPane.getViewport().add(tableDeleteTime, null);
		} else if (type == 2)
		{
			jScrollPane.getViewport().add(tableDeleteMoney, null);
		}
	}

	/**
	 * A type other than 1 or 2 leaves model unchanged.
	 */
	private void selectTableModel()
	{
		int type = servicesBox.getSelectedIndex() + 1;
		if (type == 1)
		{
			model = (DefaultTableModel) tableDeleteTime.getModel();
		} else if (type == 2)
		{
			model = (DefaultTableModel) tableDeleteMoney.getModel();
		}
	}

	@SuppressWarnings("unchecked")
	private void bGControlPanel_02_actionPerformed(ActionEvent e)
	{
		String actionCommand = e.getActionCommand();
		if ("reset".equals(actionCommand))
		{
			int type = servicesBox.getSelectedIndex() + 1;
			// Reset clears a new rule, or reloads the editor from the row still selected in the
			// table, undoing unsaved changes.
			if (editingNew)
			{
				serviceConditionEditor.init("new", type);
				serviceConditionEditor.refresh();
				serviceConditionEditor.getGroupCheckList().clearSelection();
				return;
			}
			// Relies on model still pointing at this table, as set by the editItem that opened the
			// editor.
			int selRow = type == 1 ? tableDeleteTime.getSelectedRow() : tableDeleteMoney.getSelectedRow();
			serviceConditionEditor.edit(type, (Vector<Object>) model.getDataVector().get(selRow));
		} else if ("ok".equals(actionCommand))
		{
			int type = servicesBox.getSelectedIndex() + 1;
			// The type is passed as the string "1" or "2"; tables reload only when the editor
			// reports success, but the panel closes and the combo box unlocks either way.
			if (serviceConditionEditor.okButtonClick(Integer.toString(type)))
				setData();
			editorPanel.setVisible(false);
			servicesBox.setEnabled(true);
		} else if ("cancel".equals(actionCommand))
		{
			servicesBox.setEnabled(true);
			editorPanel.setVisible(false);
		}
	}

	/**
	 * A 5-pixel divider placed at 70% of the height gives the table the larger upper part while
	 * the editor is open.
	 */
	private void revalidateSplit()
	{
		tableAndEditorSplit.setDividerSize(5);
		tableAndEditorSplit.setDividerLocation(0.7);
		tableAndEditorSplit.revalidate();
	}

	/**
	 * The port is fetched from the context on the first call and reused after that.
	 */
	private ContractGroupService getContractGroupService()
	{
		if (contractGroupService == null)
			contractGroupService = getContext().getPort(ContractGroupService.class, 0);
		return contractGroupService;
	}

	/**
	 * Same lazy caching as the group service, with its own field.
	 */
	private ContractStatusService getContractStatusService()
	{
		if (contractStatusService == null)
			contractStatusService = getContext().getPort(ContractStatusService.class, 0);
		return contractStatusService;
	}
}
