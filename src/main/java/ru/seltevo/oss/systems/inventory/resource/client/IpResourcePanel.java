/*
 * Swing panel for maintaining IP categories and the IP resources (address ranges or networks)
 * filed under them. A category tree on the left drives it: selecting a category makes the resource
 * form reload the table for that category through ResourceService. Toolbar actions create, edit or
 * delete categories through a dialog. Editing a resource fills an inline form from the selected
 * row, and its mode combo switches between a from–to range and an address/prefix network and
 * decides which parameter rows appear. Six ParamRowData instances are shared state, identified by
 * reference, between the form and the parameter table model.
 */
package ru.seltevo.oss.systems.inventory.resource.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.EventHandler;
import java.beans.PropertyChangeListener;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGConfigEditorPane;
import ru.seltevo.bgbilling.client.common.BGControlPanelPeriod;
import ru.seltevo.bgbilling.client.common.BGControlPanelPeriodNoB;
import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGEditor;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.IPUtils;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.modules.inet.common.service.InetServService;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.inet.IpAddress;
import ru.seltevo.common.inet.IpNet;
import ru.seltevo.common.model.Page;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpCategory;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResource;
import ru.seltevo.oss.systems.inventory.resource.common.service.ResourceService;

/**
 * Outer panel that builds the split layout in jbInit and owns the category actions. The nested
 * form and models reach its fields (categoryPanel, model, the parameter rows) directly, so those
 * must be set before any of them runs.
 */
public class IpResourcePanel extends BGUPanel
{
	/**
	 * Parameter rows shown in the form's parameter table. Each holds its value as a string. The
	 * two reserve rows hold "true" or "false" and are recognised everywhere by reference, so these
	 * instances must not be replaced.
	 */
	private ParamRowData paramGateway = new ParamRowData("gateway", "Роутер", "");
	private ParamRowData paramNetmask = new ParamRowData("netmask", "Маска подсети", "");
	private ParamRowData paramDns = new ParamRowData("dns", "DNS", "");
	private ParamRowData paramIPv6PrefixLength = new ParamRowData("IPv6PrefixLength", "Длина префикса (IPv6)", "");
	private ParamRowData paramReserveStart = new ParamRowData("reserveStart", "Резерв. первого адреса", "");
	private ParamRowData paramReserveEnd = new ParamRowData("reserveEnd", "Резерв. последнего адреса", "");
	/**
	 * Initial row order for the parameter table. The mode listener removes the two reserve rows
	 * and, in network mode, appends them again at the end.
	 */
	private List<ParamRowData> params = Arrays.asList(paramIPv6PrefixLength, paramGateway, paramNetmask, paramDns,
		paramReserveStart, paramReserveEnd);

	private IpResourceTableModel model;
	private InetIpCategoryTreePanel categoryPanel;
	/**
	 * Created lazily by getResourceService, so code should call that method rather than read this
	 * field.
	 */
	private ResourceService resourceService = null;

	public IpResourcePanel()
	{
		super(new BorderLayout());
	}

	@Override
	protected void initActions()
	{
		new BGActionRefresh(e -> categoryPanel.performAction("refresh"));

		// A new category becomes a child of the selected one. With nothing selected, the parent id
		// on the new bean is left unset.
		new BGActionNew(e -> {
			IpCategory ipCategory = new IpCategory();
			IpCategory category = categoryPanel.getSelectedCategory();
			if (category != null)
			{
				ipCategory.setParentId(category.getId());
			}
			new IpCategoryEditorDialog("Новая категория", ipCategory).open();
		});

		// Also reached from the tree's "ip.category.edit" command. The dialog is given the
		// selected bean itself.
		new BGActionEdit(e -> {
			IpCategory ipCategory = categoryPanel.getSelectedCategory();
			if (ipCategory == null)
			{
				ClientUtils.showMessageDialog("Выберите категорию");
				return;
			}
			new IpCategoryEditorDialog("Редактор категории", ipCategory).open();
		});

		// Deletion runs only with a selected category and a confirmed prompt, then reloads through
		// the refresh action above.
		new BGActionDelete(e -> {
			IpCategory category = categoryPanel.getSelectedCategory();
			if (category != null && ClientUtils.confirmDelete(category.getGuiTitle()))
			{
				getResourceService().ipCategoryDelete(category.getId());
				performAction("refresh");
			}
		});
	}

	/**
	 * Builds the right side by stacking the toolbar, the resource table and the inline editor in
	 * one panel named "table". That panel becomes a form of mainEditor next to the subscription
	 * panel, and the left side comes from getLeftPanel.
	 */
	@Override
	protected void jbInit()
	{
		BGDialogToolBar toolBar = new BGDialogToolBar();
		model = new IpResourceTableModel();
		BGUTable table = new BGUTable(model);
		IpResourceForm resourceForm = new IpResourceForm();
		BGEditor editor = new BGEditor();
		// The inline editor stays hidden until a resource is opened.
		editor.setVisible(false);
		editor.addForm(resourceForm);

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setName("table");

		panel.add(toolBar, new GridBagConstraints(0, 0, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(3, 0, 3, 0), 0, 0));
		panel.add(new JScrollPane(table), new GridBagConstraints(0, 1, 1, 1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 3, 3), 0, 0));
		panel.add(editor, new GridBagConstraints(0, 2, 1, 1, 1, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));

		BGSwingUtilites.buildToolBar(toolBar, resourceForm);
		toolBar.compact();

		BGSwingUtilites.handleEdit("resource", table, resourceForm);

		BGEditor mainEditor = new BGEditor("table");
		mainEditor.addForm(panel);

		mainEditor.addForm(new IPResourceSubcriptionPanel());

		BGSwingUtilites.buildPopupMenu(table, mainEditor, "ipResource");

		// getLeftPanel is called here and assigns categoryPanel, so the listeners below that use
		// categoryPanel must stay after this line.
		add(new BGSplitPaneNoBorder(JSplitPane.HORIZONTAL_SPLIT, getLeftPanel(resourceForm), mainEditor, 400L), BorderLayout.CENTER);

		// EventHandler sets the target's enabled property to the event's old value. When "edit"
		// turns from false to true the tree is disabled, and when editing ends (old value true) it
		// is enabled again, so the category cannot change while a resource is open.
		editor.addPropertyChangeListener("edit", EventHandler.create(PropertyChangeListener.class,
				categoryPanel.getTreeTable(), "enabled", "oldValue"));

		// The same inversion for the resource table, so another row cannot be picked during
		// editing.
		editor.addPropertyChangeListener("edit", EventHandler.create(PropertyChangeListener.class,
			table, "enabled", "oldValue"));
	}

	private JPanel getLeftPanel(IpResourceForm resourceForm)
	{
		// The tree reports two commands: a selection reloads the resource table through the form's
		// refresh action, and an edit request runs the outer category edit action. Other commands
		// are ignored.
		categoryPanel = new InetIpCategoryTreePanel((e) -> {
			if (e.getActionCommand().equals("ip.category.selected"))
			{
				resourceForm.performAction("refresh");
			} else if (e.getActionCommand().equals("ip.category.edit"))
			{
				performAction("edit");
			}
		}, true, getContext());

		JPanel panel = new JPanel(new GridBagLayout());
		panel.add(categoryPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		panel.add(new BGButton(ipResourceLinkCheck), new GridBagConstraints(0, 1, 1, 1, 1, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 3, 3, 3), 0, 0));
		panel.add(new BGButton(ipResourceLinkSet), new GridBagConstraints(0, 2, 1, 1, 1, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 3, 3, 3), 0, 0));
		return panel;
	}

	/**
	 * Fetches the ResourceService port from the context on first use and reuses it on later calls.
	 */
	private ResourceService getResourceService()
	{
		if (resourceService == null)
		{
			resourceService = getContext().getPort(ResourceService.class);
		}
		return resourceService;
	}

	/**
	 * Проверка привязок услуг к IP-ресурсам.
	 */
	DefaultAction ipResourceLinkCheck = new DefaultAction("ipResourceLinkCheck", "Проверить привязки IP-ресурсов")
	{
		@Override
		public void actionPerformedImpl(ActionEvent e)
			throws Exception
		{
			// The server returns text describing faulty service links, and a blank result means no
			// errors. The form also runs this action after deleting a resource and after saving
			// one that has subscriptions.
			String errorServs = getContext().getPort(InetServService.class).ipResourceLinkCheck();
			if (Utils.notBlankString(errorServs))
			{
				ClientUtils.showErrorMessageDialog("Найдены ошибки в привязке сервисов к IP-ресурсам!\n" + errorServs);
			}
			else
			{
				ClientUtils.showMessageDialog("Ошибок в привязке IP-ресурсов не найдено.");
			}
		}
	};

	/**
	 * Обновление привязок услуг к IP-ресурсам.
	 */
	DefaultAction ipResourceLinkSet = new DefaultAction("ipResourceLinkSet", "Обновить привязки IP-ресурсов")
	{
		@Override
		public void actionPerformedImpl(ActionEvent e)
			throws Exception
		{
			// The update runs only after confirmation, and no result is shown here.
			if (BGSwingUtilites.confirm("Вы действительно хотите запустить обновление привязок сервисов к IP-ресурсам",
					null))
			{
				getContext().getPort(InetServService.class).ipResourceLinkSet();
			}
		}
	};

	/**
	 * Dialog for creating or editing an IpCategory. It edits only title and comment, and the
	 * parent id is set by the caller before opening.
	 */
	class IpCategoryEditorDialog extends BGEditorDialog<IpCategory>
	{
		private BGTextField title = new BGTextField(30);
		private BGTextField comment = new BGTextField(30);


		public IpCategoryEditorDialog(String title, IpCategory data)
		{
			super(title, data);
		}

		@Override
		public void doDialogPanel()
		{
			panel.add(new JLabel("Название:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					new Insets(0, 3, 0, 0), 0, 0));
			panel.add(title, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					new Insets(2, 0, 0, 0), 0, 0));

			panel.add(new JLabel("Комментарий:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					new Insets(5, 3, 0, 0), 0, 0));
			panel.add(comment, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					new Insets(2, 0, 0, 0), 0, 0));

			title.setText(data.getTitle());
			comment.setText(data.getComment());
		}

		/**
		 * Copies the fields into the bean, saves it, refreshes, then reselects the returned id in
		 * the tree. The refresh must come first so that a new category's row exists when it is
		 * selected. Any failure is shown and false is returned to the dialog.
		 */
		@Override
		public boolean doApply() throws Exception
		{
			data.setTitle(title.getText());
			data.setComment(comment.getText());
			try {
				int id = getResourceService().ipCategoryUpdate(data);
				performAction("refresh");
				categoryPanel.getTreeModel().setSelectedRow(id);
				return true;
			}
			catch (Exception e)
			{
				ClientUtils.showErrorMessageDialog(e);
				return false;
			}
		}
	}

	/**
	 * Inline resource editor. Its actions fill the widgets from a resource or clear them for a new
	 * one, hold the edited bean in current, and on "ok" write everything back and save it. Its
	 * refresh reloads the outer table for the selected category.
	 */
	class IpResourceForm extends BGUPanel
	{
		private JPanel addressPanel;
		private BGTextField addressFrom;
		private JLabel addressDash;
		private JLabel netSlash;
		private BGTextField addressTo;
		private BGTextField mask;

		/**
		 * Index 0 is range mode and index 1 is network mode. The listener and the actions compare
		 * against these entries, so their order matters.
		 */
		private KeyValue[] modeValues = new KeyValue[] {
			new KeyValue("range", "Диапазон"),
			new KeyValue("net", "Сеть"),
		};
		private JComboBox<KeyValue> mode = new JComboBox<>(modeValues);
		private BGControlPanelPeriodNoB period;
		private BGConfigEditorPane config;
		private JTextArea comment;

		/**
		 * The resource being edited. It is set by resource.new or resource.edit and read by ok,
		 * which relies on one of them having run first.
		 */
		private IpResource current;
		private IpResourceParamTableModel ipResourceParamTableModel = new IpResourceParamTableModel();

		public IpResourceForm()
		{
			super(new BorderLayout());
		}

		@Override
		protected void jbInit()
		{
			BGSwingUtilites.wrapBorder(this, " Редактор ресурса ");

			addressFrom = new BGTextField(20);
			addressFrom.setHorizontalAlignment(SwingConstants.CENTER);
			addressTo = new BGTextField(20);
			addressTo.setHorizontalAlignment(SwingConstants.CENTER);
			config = new BGConfigEditorPane();

			addressDash = new JLabel("-");
			netSlash = new JLabel("/");
			mask = new BGTextField();
			mask.setPreferredSize(new Dimension(100, (int) mask.getPreferredSize().getHeight()));
			addressPanel = new JPanel(new GridBagLayout());
			addressPanel.add(addressFrom, new GridBagConstraints(0, 0, 1, 1, 0.5, 0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 0, 0), 0, 0));
			addressPanel.add(addressDash, new GridBagConstraints(1, 0, 1, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 0), 0, 0));
			// The dash and the slash share grid cell 1, and addressTo and mask share cell 2. The
			// mode listener shows exactly one of each pair.
			addressPanel.add(netSlash, new GridBagConstraints(1, 0, 1, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 0), 0, 0));
			addressPanel.add(addressTo, new GridBagConstraints(2, 0, 1, 1, 0.5, 0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 0, 0), 0, 0));
			addressPanel.add(mask, new GridBagConstraints(2, 0, 1, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(0, 0, 0, 0), 0, 0));

			JPanel panel1 = new JPanel(new GridBagLayout());
			panel1.add(getParamPanel(), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 1,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
			panel1.add(BGSwingUtilites.wrapBorder(new JScrollPane(config), "Конфигурация"),
				new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 6, 1, 1,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));

			JTabbedPane pane = new JTabbedPane();
			pane.addTab("Параметры", panel1);
			pane.addTab("Комментарий", BGSwingUtilites.wrapEmptyBorder(new JScrollPane(comment = new JTextArea())));
			add(pane, BorderLayout.CENTER);

			// Only SELECTED events act, so the deselection of the previous mode does nothing.
			mode.addItemListener(e -> {
				if (e.getStateChange() == ItemEvent.SELECTED)
				{
					// Both reserve rows are removed first, so network mode, which appends them,
					// never lists them twice however often the mode changes.
					ipResourceParamTableModel.getRows().remove(paramReserveStart);
					ipResourceParamTableModel.getRows().remove(paramReserveEnd);
					if (e.getItem().equals(modeValues[0]))
					{
						addressFrom.setColumns(20);
						addressPanel.setVisible(true);
						addressDash.setVisible(true);
						netSlash.setVisible(false);
						addressTo.setVisible(true);
						mask.setVisible(false);
					}
					else
					{
						// Zero columns drops the fixed 20-column preferred width that range mode
						// uses.
						addressFrom.setColumns(0);
						addressPanel.setVisible(true);
						addressDash.setVisible(false);
						netSlash.setVisible(true);
						addressTo.setVisible(false);
						mask.setVisible(true);
						ipResourceParamTableModel.getRows().add(paramReserveStart);
						ipResourceParamTableModel.getRows().add(paramReserveEnd);
						try
						{
							// If from and to span an exact network, its mask is written into the
							// mask field; otherwise the field is cleared.
							final byte[] from = InetAddress.getByName(addressFrom.getText()).getAddress();
							final byte[] to = InetAddress.getByName(addressTo.getText()).getAddress();
							if (IPUtils.isRangeValidNet(from, to))
							{
								mask.setText(String.valueOf(IpNet.getMask(from, to)));
							}
							else
							{
								mask.setText("");
							}
						}
						catch (Exception e1)
						{
							// addresses not entered yet, the mask stays as it is
						}
					}
					// The row list may have changed in either branch, so the whole table is
					// refreshed rather than single cells.
					ipResourceParamTableModel.fireTableDataChanged();
				}
			});
		}

		private JPanel getParamPanel()
		{
			JPanel rangePanel = BGSwingUtilites.wrapBorder(new JPanel(new GridBagLayout()),
				"Диапазон адресов / сеть");
			rangePanel.add(mode, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));

			rangePanel.add(addressPanel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1, 0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));

			BGUTable table = new BGUTable(ipResourceParamTableModel);
			// The reserve rows are not editable (see isCellEditable), so a left double-click on
			// the value column toggles them instead. "true" becomes "false", and any other value,
			// including an empty one, becomes "true". Other rows use the normal cell editor.
			table.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e)
				{
					// Both indices are converted to model indices. row is used only to repaint the
					// cell, while the toggled row is taken from the model's selection.
					final int row = table.convertRowIndexToModel(table.rowAtPoint(e.getPoint()));
					final int column = table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint()));
					if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2 &&
							column == 1)
					{
						ParamRowData paramRowData = ipResourceParamTableModel.getSelectedRow();
						if (paramReserveStart == paramRowData || paramReserveEnd == paramRowData)
						{
							paramRowData.setValue("true".equals(paramRowData.getValue()) ? "false" : "true");
							ipResourceParamTableModel.fireTableCellUpdated(row, column);
						}
					}
				}
			});
			// The initial rows are set once the table exists, and the mode listener later edits
			// this model's row list.
			ipResourceParamTableModel.setData(params);

			JPanel panel = new JPanel(new GridBagLayout());
			panel.add(rangePanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					new Insets(0, 0, 0, 0), 0, 0));

			// period holds the resource's date range: it is cleared for a new resource, filled
			// from dateFrom and dateTo on edit, and read back on save.
			period = new BGControlPanelPeriod();
			panel.add(period, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					new Insets(3, 0, 0, 3), 0, 0));

			panel.add(BGSwingUtilites.wrapScrollPane(table, 700, 200), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
					new Insets(3, 0, 0, 3), 0, 0));

			return panel;
		}

		@Override
		protected void initActions()
		{
			new BGActionRefresh(e -> {
				IpCategory category = categoryPanel.getSelectedCategory();
				// With no category selected, -1 is sent as the single category id.
				model.setData(getResourceService().ipResourceList(Collections.singleton(category != null ? category.getId() : -1)));
			});
			new DefaultAction("resource.new", "Добавить ресурс", ClientUtils.getIcon("item_add"))
			{
				@Override
				public void actionPerformedImpl(ActionEvent e) throws Exception
				{
					IpCategory category = categoryPanel.getSelectedCategory();
					// A resource needs a saved category, so nothing happens without a selection or
					// when its id is 0 or below.
					if (category == null || category.getId() <= 0)
					{
						return;
					}
					current = IpResource.builder().setCategoryId(category.getId()).build();
					addressFrom.setText("");
					addressTo.setText("");
					paramIPv6PrefixLength.setValue("");
					paramGateway.setValue("");
					paramNetmask.setValue("");
					paramDns.setValue("");
					// The reserve flags start as the explicit string "false", which the table
					// shows as an unticked checkbox.
					paramReserveStart.setValue("false");
					paramReserveEnd.setValue("false");
					config.setText("");
					period.setDateString1("");
					period.setDateString2("");
					comment.setText("");
					performActionOpen();
				}
			};

			new DefaultAction("resource.edit", "Редактировать", ClientUtils.getIcon("item_edit"))
			{
				@Override
				public void actionPerformedImpl(ActionEvent e) throws Exception
				{
					// Nothing opens if no row is selected. All widgets, including the parameter
					// rows shared with the table model, are filled from the selected bean.
					current = model.getSelectedRow();
					if (current != null)
					{
						addressPanel.setEnabled(false);
						addressFrom.setText(IpAddress.toRFCString(current.getAddressFrom()));
						addressTo.setText(IpAddress.toRFCString(current.getAddressTo()));
						// A prefix length of 0 or less shows as empty, and an empty value saves
						// back as 0.
						paramIPv6PrefixLength.setValue(current.getPrefixLength() > 0 ? String.valueOf(current.getPrefixLength()) : "");
						paramGateway.setValue(current.getRouter());
						paramNetmask.setValue(current.getSubnetMask());
						paramDns.setValue(current.getDns());
						paramReserveStart.setValue(String.valueOf(current.isReserveStart()));
						paramReserveEnd.setValue(String.valueOf(current.isReserveEnd()));
						config.setText(current.getConfig());
						period.setDateCalendar1(TimeUtils.convertDateToCalendar(current.getDateFrom()));
						period.setDateCalendar2(TimeUtils.convertDateToCalendar(current.getDateTo()));
						comment.setText(current.getComment());
						// The mode is chosen from the stored addresses. A range that is an exact
						// network always reopens in "net" mode, even if it was entered as a range.
						// The mask is filled here as well, since the listener does not fire when
						// the mode is already selected.
						if (IPUtils.isRangeValidNet(current.getAddressFrom(), current.getAddressTo()))
						{
							mask.setText(String.valueOf(IpNet.getMask(current.getAddressFrom(), current.getAddressTo())));
							mode.setSelectedItem(modeValues[1]);
						}
						else
						{
							mode.setSelectedItem(modeValues[0]);
						}

						performActionOpen();
					}
				}
			};

			new DefaultAction("ok", "Сохранить")
			{
				@Override
				public void actionPerformedImpl(ActionEvent e) throws Exception
				{
					try
					{
						// The from address is always parsed. A name that cannot be resolved raises
						// UnknownHostException, which is rethrown below as BGException before
						// anything is saved.
						current.setAddressFrom(InetAddress.getByName(addressFrom.getText()).getAddress());
						if (mode.getSelectedItem().equals(modeValues[0]))
						{
							current.setAddressTo(InetAddress.getByName(addressTo.getText()).getAddress());
						}
						else
						{

							// In network mode the to address is the broadcast of from/mask.
							// Utils.parseInt is given the full address width as its default (32
							// bits for a 4-byte address, 128 for 16 bytes), and when that default
							// is used the network holds a single address.
							IpNet net = new IpNet(current.getAddressFrom(),
								Utils.parseInt(mask.getText(), current.getAddressFrom().length * 8));
							current.setAddressTo(net.getBroadcast());
						}

						current.setDateFrom(period.getDateFrom());
						current.setDateTo(period.getDateTo());
						current.setRouter(paramGateway.getValue());
						current.setSubnetMask(paramNetmask.getValue());
						current.setDns(paramDns.getValue());
						current.setReserveStart(Boolean.valueOf(paramReserveStart.getValue()));
						current.setReserveEnd(Boolean.valueOf(paramReserveEnd.getValue()));
						current.setConfig(config.getText());
						current.setComment(comment.getText());
						// The value is cast to short to match the bean's prefix length, and an
						// empty value parses with the default 0.
						current.setPrefixLength((short) Utils.parseInt(paramIPv6PrefixLength.getValue(), 0));
					}
					catch (UnknownHostException ex)
					{
						throw new BGException(ex);
					}

					// Only saved resources (id above 0) are checked, and a one-item page is
					// requested just to learn whether any subscription exists. With subscriptions,
					// the user must confirm, and after saving the link check runs so broken links
					// are reported.
					if ((current.getId() > 0) && (getResourceService().ipSubscriptionList(
							current.getId(), null, null, new Page(1,1)).getList().size() > 0))
					{
						if (! BGSwingUtilites.confirm("На IP-ресурс есть подписки. Продолжить", null))
							return;
						int id = getResourceService().ipResourceUpdate(current, true);
						performAction("refresh");
						// The refresh reloads the table first so the saved id can be selected, and
						// then the editor closes.
						model.setSelectedRow(id);
						performActionClose();
						ipResourceLinkCheck.actionPerformed(e);
					}
					else
					{
						int id = getResourceService().ipResourceUpdate(current, true);
						performAction("refresh");
						model.setSelectedRow(id);
						performActionClose();
					}
				}
			};

			new DefaultAction("resource.delete", "Удалить", ClientUtils.getIcon("item_delete"))
			{
				@Override
				public void actionPerformedImpl(ActionEvent e) throws Exception
				{
					IpResource resource = model.getSelectedRow();
					if (resource != null && BGSwingUtilites.confirmDelete("IP-ресурс", resource))
					{
						// Deleting needs the usual confirmation plus a second one when
						// subscriptions exist. Declining either one leaves the resource in place,
						// and the link check runs after every deletion.
						if ((getResourceService().ipSubscriptionList(
							resource.getId(), null, null, new Page(1, 1)).getList().size() > 0 )
							&& !BGSwingUtilites.confirm("На IP-ресурс есть подписки. Продолжить", null))
						{
							return;
						}
						getResourceService().ipResourceDelete(resource.getId(), true);
						performAction("refresh");
						performActionClose();
						ipResourceLinkCheck.actionPerformed(e);
					}
				}
			};
		}
	}

	/**
	 * Parameter table model: column 0 shows a row's title and column 1 its value. The reserve rows
	 * are picked out by reference in the overrides below.
	 */
	class IpResourceParamTableModel extends BGTableModel<ParamRowData>
	{

		public IpResourceParamTableModel()
		{
			super(IpResourceParamTableModel.class.getName());
		}

		@Override
		protected void initColumns()
		{
			addColumn("Название", 100, 300, 400, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
			addColumn("Значение", 100, 400, -1, "value", false, new IpResourceParamTableCellRenderer());
		}

		/**
		 * Returns a Boolean for the reserve rows' value cell so the renderer draws a checkbox.
		 * Boolean.valueOf is true only for "true" ignoring case, so "" or "false" shows unticked.
		 */
		@Override
		public Object getValue(ParamRowData paramRowData, int column) throws BGException
		{
			final String identifier = getIdentifier(column);
			if ("value".equals(identifier) &&
				(paramRowData == paramReserveStart || paramRowData == paramReserveEnd))
			{
				return Boolean.valueOf(paramRowData.getValue());
			}
			return super.getValue(paramRowData, column);
		}

		/**
		 * rowIndex is treated as a view index and mapped through the table before the row is
		 * looked up. Only the value column is written, stored as String.valueOf of whatever the
		 * editor produced.
		 */
		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex)
		{
			ParamRowData paramRowData = getRows().get(table.convertRowIndexToModel(rowIndex));
			final String identifier = getIdentifier(columnIndex);
			if ("value".equals(identifier))
			{
				paramRowData.setValue(String.valueOf(value));
			}
		}

		/**
		 * Only the value column of rows other than the reserve rows opens an editor. The reserve
		 * rows are toggled by double-click in getParamPanel instead.
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			ParamRowData paramRowData = getRows().get(rowIndex);
			return columnIndex == 1 && paramRowData != paramReserveEnd && paramRowData != paramReserveStart;
		}
	}

	/**
	 * Draws Boolean values as a new checkbox coloured like the table or its selection. Any other
	 * value falls back to the default label renderer.
	 */
	class IpResourceParamTableCellRenderer extends DefaultTableCellRenderer
	{
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
		{
			if (value instanceof Boolean)
			{
				JCheckBox checkBox = new JCheckBox();
				checkBox.setSelected((Boolean)value);
				Color fg = null;
				Color bg = null;
				if (isSelected)
				{
					checkBox.setForeground(fg==null?table.getSelectionForeground() : fg);
					checkBox.setBackground(bg==null?table.getSelectionBackground() : bg);
				}
				else
				{
					checkBox.setForeground(table.getForeground());
					checkBox.setBackground(table.getBackground());
				}
				return checkBox;
			}
			else
			{
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			}
		}
	}

	/**
	 * Resource table model: column 0 is the id, 1 the address range or network, 2 the period and 3
	 * the comment. Columns 1 and 2 have no identifier and are computed in getValue.
	 */
	class IpResourceTableModel extends BGTableModel<IpResource>
	{
		public IpResourceTableModel()
		{
			super(IpResourceTableModel.class.getName());
		}

		@Override
		protected void initColumns()
		{
			addColumnId();
			addColumn("Диапазон/сеть", 200, 300, 400, null, true,
					HorizontalAlignmentTableCellRenderer.CENTER());
			addColumn("Период", 150, 180, 200, null, true, HorizontalAlignmentTableCellRenderer.CENTER());
			addColumn("Комментарий", 100, 300, -1, "comment", true,
					HorizontalAlignmentTableCellRenderer.LEFT());
		}

		@Override
		public Object getValue(IpResource val, int column) throws BGException
		{
			switch (column)
			{
				case 1:
					// An exact network is shown as from/prefix using the RFC form. Any other range
					// is shown as from-to using IpAddress.toString.
					if (IPUtils.isRangeValidNet(val.getAddressFrom(), val.getAddressTo()))
						return IpAddress.toRFCString(val.getAddressFrom())
								+ "/"
								+ IpNet.getMask(val.getAddressFrom(), val.getAddressTo());
					else
						return IpAddress.toString(val.getAddressFrom()) + "-"
								+ IpAddress.toString(val.getAddressTo());
				case 2:
					return TimeUtils.formatPeriod(val.getDateFrom(), val.getDateTo());
			}
			return super.getValue(val, column);
		}
	}

	/**
	 * Mutable key/title/value holder for a parameter row. It does not override equals, so list
	 * removal and the comparisons in this panel match instances, not contents.
	 */
	public class ParamRowData
	{
		String key;
		String title;
		String value;

		public ParamRowData(String key, String title, String value)
		{
			this.key = key;
			this.title = title;
			this.value = value;
		}

		public String getKey()
		{
			return key;
		}

		public String getTitle()
		{
			return title;
		}

		public String getValue()
		{
			return value;
		}

		public void setKey(String key)
		{
			this.key = key;
		}

		public void setTitle(String title)
		{
			this.title = title;
		}

		public void setValue(String value)
		{
			this.value = value;
		}
	}

}
