/*
 * Implements a Swing tab for editing tariff-plan groups. The left table lists the groups loaded
 * from `TariffService`. The right card panel shows either a hint or an editor form. `newItem` or
 * `editItem` sets `tariffGroupId`, then `editTariffGroup` fills the form and locks the group
 * table. OK sends the assembled `TariffGroup` to the server and Cancel discards it; both then
 * reload the list. Plan rows are edited only in memory, through the toolbar and the nested dialog,
 * and reach the server only with the group on OK.
 */
package ru.seltevo.bgbilling.kernel.tariff.client;

import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.IntTextField;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

import ru.seltevo.bgbilling.client.common.BGControlPanelPeriodNoB;
import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGTabPanel;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.renderer.DatetimeTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroupTariff;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;
import ru.seltevo.common.client.BGLabeledControl;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.function.Async;
import ru.seltevo.oss.kernel.directories.domain.common.bean.Domain;

/**
 * Tab panel whose editing state is kept in `tariffGroupId` and in the enabled flag of
 * `tariffGroupTable`, which is false for as long as the editor card is open.
 */
public class TariffPlanGroupEditor
				extends BGTabPanel
{
	public static final String TAB_ID = "tariffPlanGroupEditor";

	/**
	 * Id of the group open in the editor; a value below 1 means a new group. It is set by
	 * `newItem` or `editItem` before `editTariffGroup` runs, and it is sent unchanged as the id
	 * when saving.
	 */
	private int tariffGroupId = -1;
	/**
	 * Cached service port, filled on first use by `getTariffService`.
	 */
	private TariffService tariffService = null;

	private BGTextField tariffGroupTitle = new BGTextField();
	/**
	 * Switches `rightPanel` between the cards named "editor" and "info".
	 */
	private CardLayout cardLayout1 = new CardLayout();
	private TariffGroupTableModel tariffGroupTableModel = new TariffGroupTableModel(TariffGroupTableModel.class.getName());
	/**
	 * Rows of the group being edited; toolbar actions and `TariffGroupTariffEditor` change them in
	 * place, and `exitGroupEditor` sends them with the group.
	 */
	private TariffGroupTariffTableModel tariffPlansTableModel = new TariffGroupTariffTableModel();
	private BGUTable tariffPlansTable;
	private BGUTable tariffGroupTable;
	/**
	 * Each item's value string is the transfer-mode code stored in `TariffGroup`; the selection is
	 * restored by matching that code, not by list position.
	 */
	private JComboBox<ComboBoxItem> transferMode;
	/**
	 * Domain choices, rebuilt each time `editTariffGroup` runs.
	 */
	private BGUComboBox<ComboBoxItem> domain = new BGUComboBox<>();
	private IntTextField tariffGroupPosition = new IntTextField();
	private IntTextField tariffGroupDaysForward = new IntTextField();
	private JPanel rightPanel = new JPanel();

	/**
	 * Builds the UI, loads the group list and starts on the hint card. An exception from `jbInit`
	 * is only printed, so loading still runs.
	 */
	public TariffPlanGroupEditor()
	{
		super(TAB_ID, "Редактор групп тарифов");
		module = "tariff";
		try
		{
			jbInit();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		setData();
		cardLayout1.show(rightPanel, "info");
	}

	private void jbInit()
					throws Exception
	{
		// Codes are listed as 1, 4, 2, 3, so index 0 (used for new groups) is code "1", and code
		// "2" sits at index 2.
		ComboBoxItem[] cbi = new ComboBoxItem[] {
			new ComboBoxItem("1", "любого дня, начиная с сегодняшнего"),
			new ComboBoxItem("4", "любого дня, начиная с завтрашнего"),
			new ComboBoxItem("2", "начала недели"),
			new ComboBoxItem("3", "начала месяца")
		};
		transferMode = new JComboBox<>(cbi);
		tariffPlansTable = new BGUTable(tariffPlansTableModel);
		tariffPlansTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// A double click on a plan row behaves like the toolbar's Edit button.
		tariffPlansTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					toolbarPositionAction(BGDialogToolBar.ButtonData.EDIT_ITEM.getName());
				}
			}
		});

		tariffGroupTable = new BGUTable(tariffGroupTableModel);
		tariffGroupTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// A double click opens the group through `editItem`, which does nothing while the table is
		// disabled, that is, while another group is being edited.
		tariffGroupTable.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					editItem();
				}
			}
		});
		BGButtonPanelOkCancel okCancelPanel = new BGButtonPanelOkCancel();
		// Only the "ok" command saves; every other command from this panel closes the editor
		// without saving.
		okCancelPanel.addActionListener(e -> exitGroupEditor(e.getActionCommand().equals("ok")));

		tariffGroupPosition.setMinimumSize(new Dimension(50, 24));
		tariffGroupDaysForward.setMinimumSize(new Dimension(100, 24));
		// This placeholder text stays only until editTariffGroup fills the field, which it does
		// for both new and existing groups.
		tariffGroupDaysForward.setText("intTextField1");

		JPanel leftPanel = new JPanel(new GridBagLayout());
		leftPanel.setBorder(new BGTitleBorder(" Группы тарифных планов "));
		leftPanel.add(new JScrollPane(tariffGroupTable), new GridBagConstraints(
				0, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

		// Content of the "info" card, shown whenever no group is open.
		JPanel labelPanel = new JPanel(new GridBagLayout());
		JLabel hintLabel = new JLabel("Выберите группу", SwingConstants.CENTER);
		labelPanel.add(hintLabel, new GridBagConstraints(
				0, 1, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 50, 0, 50), 0, 0));

		// Toolbar acting on the plan rows; each button's action command is routed to
		// `toolbarPositionAction`.
		BGDialogToolBar tariffToolBar = new BGDialogToolBar();
		tariffToolBar.setDefaultButtons(
				e -> toolbarPositionAction(e.getActionCommand()),
				new BGDialogToolBar.ButtonData[] {
				BGDialogToolBar.ButtonData.NEW_ITEM,
				BGDialogToolBar.ButtonData.EDIT_ITEM,
				BGDialogToolBar.ButtonData.DELETE_ITEM,
				BGDialogToolBar.ButtonData.SEPARATOR,
				BGDialogToolBar.ButtonData.REFRESH });
		tariffToolBar.setFloatable(false);
		tariffToolBar.setOrientation(SwingConstants.HORIZONTAL);

		JPanel transferPanel = new JPanel(new GridBagLayout());
		transferPanel.add(new BGLabeledControl(transferMode, "Разрешить переход с:"),
		new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D,
										GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0)
		);
		transferPanel.add(new BGLabeledControl(domain, "Домен:"),
		new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D,
										GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 0, 0), 0, 0)
		);


		// Editor form: title and position on row 0, transfer mode, domain and days-forward on row
		// 1, then the toolbar, the plans table and the OK/Cancel buttons.
		JPanel editorPanel = new JPanel(new GridBagLayout());
		editorPanel.add(new BGLabeledControl(tariffGroupTitle, "Наименование: "),
		new GridBagConstraints(0, 0, 1, 1, 1.0D, 0.0D,
										GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0)
		);
		editorPanel.add(new BGLabeledControl(tariffGroupPosition, "Позиция тарифного плана: "),
		new GridBagConstraints(1, 0, 1, 1, 0.0D, 0.0D,
										GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0)
		);
		editorPanel.add(transferPanel,
		new GridBagConstraints(0, 1, 1, 1, 1.0D, 0.0D,
										GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0)
		);
		editorPanel.add(new BGLabeledControl(tariffGroupDaysForward, "Задания за (дней вперёд): "),
	 new GridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D,
										GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0)
		);
		editorPanel.add(tariffToolBar,
	 new GridBagConstraints(0, 2, 2, 1, 0.0D, 0.0D,
										GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
		editorPanel.add(new JScrollPane(tariffPlansTable), new GridBagConstraints(
				0, 4, 2, 1, 1.0D, 1.0D, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
		editorPanel.add(okCancelPanel,
				new GridBagConstraints(0, 5, 2, 1, 0.0D, 0.0D,
						GridBagConstraints.EAST, GridBagConstraints.NONE,
						new Insets(5, 0, 5, 5), 0, 0));

		// These card names must match the strings passed to `cardLayout1.show` elsewhere.
		rightPanel.setLayout(cardLayout1);
		rightPanel.add(editorPanel, "editor");
		rightPanel.add(labelPanel, "info");

		BGSplitPaneNoBorder splitPane = new BGSplitPaneNoBorder(
				JSplitPane.HORIZONTAL_SPLIT, leftPanel, rightPanel, 800L);

		setLayout(new GridBagLayout());
		add(splitPane, new GridBagConstraints(0, 0, 1, 1, 1.0D, 1.0D,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Handles the plan toolbar. NEW opens the dialog on a fresh `TariffGroupTariff`, which
	 * `doApply` appends to the rows. DELETE removes the selected rows from the model only.
	 * REFRESH, after confirmation, reruns `editTariffGroup` for the same `tariffGroupId`. That
	 * reloads the group from the server, or resets the form for a new group, and drops unsaved row
	 * edits.
	 */
	private void toolbarPositionAction(String command) {
		switch (BGDialogToolBar.ButtonData.of(command)) {
			case NEW_ITEM:
				new TariffGroupTariffEditor("Добавить тариф в группу", new TariffGroupTariff()).open();
				break;
			case EDIT_ITEM:
				tariffPlansTableModel.optSelectedRow().ifPresentOrElse(
						(tariffGroupTariff) -> new TariffGroupTariffEditor("Редактирование тарифа в группе", tariffGroupTariff).open(),
						() -> ClientUtils.showErrorMessageDialog("Выберите строку для редактирования"));
				break;
			case DELETE_ITEM:
				tariffPlansTableModel.deleteSelectedRows();
				break;
			case REFRESH:
				if (JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(),
								"Восстановить данные с сервера?",
								"Восстановление",
								JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					editTariffGroup();
				}
				break;
			default:
				break;
		}
	}


	/**
	 * Replaces the left table's rows with the server's group list. On a `BGException` it shows the
	 * error and the old rows stay.
	 */
	@Override
	public void setData()
	{
		try
		{
			tariffGroupTableModel.setData(getTariffService().tariffGroupList());
		}
		catch (BGException ex)
		{
			ClientUtils.showErrorMessageDialog(ex);
		}
	}

	/**
	 * Fills the domain combobox, then loads the form, locks the group table and shows the editor
	 * card. The domain list is built in an `Async` but awaited right away with `get()`. A failure
	 * there is only printed, and the combobox keeps its previous items.
	 */
	private void editTariffGroup()
	{
		Async<List<Domain>> domainList = Async.of(() -> {
			List<Domain> list = getContext().getDirectory(Domain.class, 0).list();
			// A domain is dropped if its id appears as any domain's parent id, so only leaves
			// remain. Example: A(id 1, parent 0), B(id 2, parent 1), C(id 3, parent 1) gives
			// parentIds {0, 1}, so the list becomes "---", B, C.
			Set<Integer> parentIds = list.stream().map(a -> a.getParentId()).collect(Collectors.toSet());

			// only leaf domains are offered, preceded by an empty choice
			List<Domain> result = new ArrayList<>(list.size() + 1);
			Domain domain = new Domain();
			domain.setTitle("---");
			result.add(domain);
			list.stream().filter(a -> !parentIds.contains(a.getId())).collect(Collectors.toCollection(() -> result));
			return result;
		});

		try {
			List<ComboBoxItem> items = new ArrayList<>();
			// Item values are the domain ids as strings; that is the format matched on load and
			// parsed on save.
			domainList.get().forEach(d -> items.add(new ComboBoxItem(String.valueOf(d.getId()), d.getTitle())));
			domain.setData(items);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// While the table is disabled, `newItem`, `editItem`, `deleteItem` and the double click
		// all do nothing. `exitGroupEditor` re-enables it.
		tariffGroupTable.setEnabled(false);
		// A new group resets the fields listed here.
		if (tariffGroupId < 1) {
			tariffGroupTitle.setText("");
			tariffGroupPosition.setText("0");
			tariffGroupDaysForward.setText("0");
			transferMode.setSelectedIndex(0);
			tariffPlansTableModel.setData(new ArrayList<TariffGroupTariff>());

			domain.setSelectedIndex(0);
		} else {
			try {
				TariffGroup tariffGroup = getTariffService().tariffGroupGet(tariffGroupId);
				if (tariffGroup != null) {
					tariffGroupTitle.setText(tariffGroup.getTitle());
					// Transfer mode and domain are selected by converting the stored numbers to
					// strings and matching them against the combobox item values.
					ClientUtils.setComboBoxSelection(transferMode, String.valueOf(tariffGroup.getTransferMode()));
					tariffGroupPosition.setText(String.valueOf(tariffGroup.getPos()));
					tariffGroupDaysForward.setText(String.valueOf(tariffGroup.getDaysForward()));
					ClientUtils.setComboBoxSelection(domain, String.valueOf(tariffGroup.getDomainId()));

					// The group's plan list becomes the table's rows, which later toolbar and
					// dialog actions change.
					tariffPlansTableModel.setData(tariffGroup.getPlanList());
				}
			} catch (BGException e) {
				ClientUtils.showErrorMessageDialog(e);
			}
		}
		cardLayout1.show(rightPanel, "editor");
	}

	/**
	 * Starts a new group by setting the id to -1, which makes `editTariffGroup` reset the form;
	 * ignored while a group is open.
	 */
	public void newItem() {
		if (tariffGroupTable.isEnabled()) {
			tariffGroupId = -1;
			editTariffGroup();
		}
	}

	/**
	 * Opens the selected group; needs a selected row and an unlocked table.
	 */
	public void editItem() {
		TariffGroup tariffGroup = tariffGroupTableModel.getSelectedRow();
		if ((tariffGroup != null) && (tariffGroupTable.isEnabled())) {
			tariffGroupId = tariffGroup.getId();
			editTariffGroup();
		}
	}

	/**
	 * After confirmation, deletes the selected group on the server and reloads the list. It does
	 * nothing without a selection or while a group is open, and a server error leaves the list
	 * untouched.
	 */
	public void deleteItem() {
		TariffGroup tariffGroup = tariffGroupTableModel.getSelectedRow();
		if ((tariffGroup != null) && (tariffGroupTable.isEnabled()) &&
			(JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(),
			"Удалить группу тарифов '" + tariffGroup.getTitle() + "'?",
			"Удаление",
			JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)) {
			try {
				getTariffService().tariffGroupDelete(tariffGroup.getId());
				setData();
			} catch (BGException e) {
				ClientUtils.showErrorMessageDialog(e);
			}
		}
	}

	/**
	 * First call fetches the port from the client context; later calls reuse the cached one.
	 */
	private TariffService getTariffService() {
		if (tariffService == null) {
			tariffService = getContext().getPort(TariffService.class);
		}
		return tariffService;
	}

	/**
	 * On save, builds a new `TariffGroup` from the form and sends it with `tariffGroupUpdate`.
	 * Only a successful call closes the editor and unlocks the table; on a `BGException` the error
	 * is shown and the form stays open for correction. The list is reloaded in every case.
	 */
	private void exitGroupEditor(boolean save) {
		if (save) {
			try {
				TariffGroup tariffGroup = new TariffGroup();
				tariffGroup.setId(tariffGroupId);
				tariffGroup.setTitle(tariffGroupTitle.getText());
				tariffGroup.setPos((int) tariffGroupPosition. getValue());
				// The transfer-mode code and the domain id are parsed back from the selected
				// items' value strings.
				tariffGroup.setTransferMode(Utils.parseInt(String.valueOf(((ComboBoxItem) transferMode.getSelectedItem()).getObject())));
				tariffGroup.setDaysForward(Utils.parseInt(tariffGroupDaysForward.getText()));
				tariffGroup.setDomainId(Utils.parseInt(String.valueOf(domain.getSelectedItem().getObject())));
				// The model's row list is sent as is, including rows appended by the dialog.
				tariffGroup.setPlanList(tariffPlansTableModel.getRows());
				getTariffService().tariffGroupUpdate(tariffGroup);
				cardLayout1.show(rightPanel, "info");
				tariffGroupTable.setEnabled(true);
			} catch (BGException e) {
				ClientUtils.showErrorMessageDialog(e);
			}
		} else {
			cardLayout1.show(rightPanel, "info");
			tariffGroupTable.setEnabled(true);
		}
		setData();
	}

	@Override
	public int getModuleId()
	{
		return 0;
	}

	@Override
	public ClientContext getContext()
	{
		return super.getContext();
	}

	/**
	 * Dialog that edits one `TariffGroupTariff` object directly, and updates the plans table.
	 * Nothing is sent to the server from here.
	 */
	class TariffGroupTariffEditor extends BGEditorDialog<TariffGroupTariff>
	{
		private BGUComboBox<ComboBoxItem> tariffComboBox = new BGUComboBox<>();
		private BGControlPanelPeriodNoB tariffPanelPeriod = new BGControlPanelPeriodNoB();
		private JTextArea tariffComment = new JTextArea();

		public TariffGroupTariffEditor(String title, TariffGroupTariff data)
		{
			super(title, data);
		}

		/**
		 * Loads all tariff plans into the combobox, using their ids as string values. It then lays
		 * out label/control pairs row by row and fills the controls from `data`. A plan-loading
		 * failure is only printed.
		 */
		public void doDialogPanel()
		{
			Async<List<TariffPlan>> tariffPlanList = Async.of(() -> TariffPlanGroupEditor.this.getContext().getDirectory(TariffPlan.class).list());
			try
			{
				List<ComboBoxItem> tariffItemList = new ArrayList<>();
				tariffPlanList.get().forEach(tp -> tariffItemList.add(new ComboBoxItem(String.valueOf(tp.getId()), tp.getTitle())));
				tariffComboBox.setData(tariffItemList);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			// `gridy` is advanced after each control, not after its label, so each label shares a
			// row with its control.
			int gridy = 0;
			panel.add(new JLabel("Тариф:"),
							new GridBagConstraints(0, gridy, 1, 1, 0., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
			panel.add(tariffComboBox,
							new GridBagConstraints(1, gridy++, 1, 1, 1., 1., GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
			panel.add(new JLabel("Период:"),
							new GridBagConstraints(0, gridy, 1, 1, 0., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
			panel.add(tariffPanelPeriod,
							new GridBagConstraints(1, gridy++, 1, 1, 1., 1., GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

			panel.add(new JLabel("Комментарий:"),
							new GridBagConstraints(0, gridy, 1, 1, 0., 0., GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
			panel.add(getTariffCommentField(), new GridBagConstraints(1, gridy++, 1, 1, 1., 1., GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));

			// The entry's id holds the chosen plan's id, because `doApply` writes it from the
			// combobox, so this preselects that plan.
			ClientUtils.setComboBoxSelection(tariffComboBox, String.valueOf(data.getId()));
			tariffPanelPeriod.setDateString1(TimeUtils.formatDate(data.getDate1()));
			tariffPanelPeriod.setDateString2(TimeUtils.formatDate(data.getDate2()));
			tariffComment.setText(data.getComment());
		}

		@Override
		public boolean doApply()
						throws Exception
		{
			// Must run before `setId` below. An entry whose id is still below 1 has not been given
			// a plan yet, so it is appended once; after that it carries the plan id and is edited
			// in place. Because the same object is appended, the fields set afterwards show up in
			// the table.
			if (data.getId() < 1)
				tariffPlansTableModel.getRows().add(data);
			ComboBoxItem cbItem = tariffComboBox.getSelectedItem();
			data.setId(Utils.parseInt((String) cbItem.getObject()));
			// The title is taken from the combobox item's string form and shown in the "Название"
			// column.
			data.setTitle(cbItem.toString());
			data.setDate1(tariffPanelPeriod.getDateFrom());
			data.setDate2(tariffPanelPeriod.getDateTo());
			data.setComment(tariffComment.getText());
			// Repaints the plans table so the changed fields are displayed.
			tariffPlansTable.updateUI();
			return super.doApply();
		}

		/**
		 * With line wrap on, the comment never needs horizontal scrolling, so that scrollbar is
		 * disabled and the area gets a fixed 100×100 size.
		 */
		private JScrollPane getTariffCommentField() {
			JScrollPane commentScrollPane = new JScrollPane(tariffComment);
			tariffComment.setLineWrap(true);
			Dimension dimension = new Dimension(100, 100);
			commentScrollPane.setMinimumSize(dimension);
			commentScrollPane.setPreferredSize(dimension);
			commentScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
			return commentScrollPane;
		}

	}

	/**
	 * Columns of the plans table: id, title, comment and the two period dates, each bound to a
	 * bean property by name.
	 */
	class TariffGroupTariffTableModel
		extends BGTableModel<TariffGroupTariff>
	{
		public TariffGroupTariffTableModel()
		{
			super(TariffGroupTariffTableModel.class.getName());
		}

		protected void initColumns()
		{
			addColumnId();
			addColumn("Название", -1, 300, -1, "title",true, HorizontalAlignmentTableCellRenderer.LEFT());
			addColumn("Комментарий", -1, 400, -1, "comment", false);
			addColumn("Начало периода", -1, 100, -1, "date1",true, DatetimeTableCellRenderer.DEFAULT_DDMMYYYY());
			addColumn("Конец периода", -1, 100, -1, "date2",true, DatetimeTableCellRenderer.DEFAULT_DDMMYYYY());
		}
	}

	/**
	 * Group list model whose "domainId" column shows the domain's title instead of its number.
	 */
	class TariffGroupTableModel
		extends BGTableModel<TariffGroup>
	{
		/**
		 * Domain directory fetched once, when the model is constructed; on a `BGException` an
		 * error dialog is shown.
		 */
		private Directory<Domain> directory = null;

		public TariffGroupTableModel(String name)
		{
			super(name);
			try
			{
				directory = TariffPlanGroupEditor.this.getContext().getDirectory(Domain.class);
			}
			catch (BGException ex)
			{
				ClientUtils.showErrorMessageDialog(ex);
			}
		}

		protected void initColumns()
		{
			addColumn("Название", 100, 150, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());

			addColumn("Домен", 50, 100, -1, "domainId", true, HorizontalAlignmentTableCellRenderer.LEFT());
			addColumnId();
		}

		/**
		 * Intercepts only the "domainId" column: the id is looked up in the directory, and "<Не
		 * установлен>" is shown when no domain is found. All other columns use the default lookup.
		 */
		public Object getValue(TariffGroup tariffGroup, int column)
			throws BGException
		{
			String identifier = getIdentifier(column);
			if ("domainId".equals(identifier))
			{
				Domain domain = this.directory.get(tariffGroup.getDomainId());
				return domain == null ? "<Не установлен>" : domain.getTitle();
			}
			return super.getValue(tariffGroup, column);
		}
	}
}
