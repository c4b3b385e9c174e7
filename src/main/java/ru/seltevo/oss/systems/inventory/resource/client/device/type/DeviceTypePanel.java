/*
 * Lists, creates, edits and deletes device types of one device family in a Swing panel; subclasses
 * supply the service, the device type class, a map of labels and handler settings, and a factory
 * for new instances. The outer panel keeps the table model, filled by its "refresh" action.
 * DeviceTypeForm forwards each "new", "edit" and "ok" action to its list of tab panels. All tabs
 * share currentRef as the device type being edited: on save every tab writes its fields into it,
 * then one update is sent and the list is reloaded. DeviceTypeFormMain also keeps handler
 * parameters in a table in step with the text configuration, and DeviceTypeFormScript edits a
 * script through abstract accessors.
 */
package ru.seltevo.oss.systems.inventory.resource.client.device.type;

import seltevo.billing.module.common.BGTextArea;
import seltevo.billing.module.common.BSHEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import ru.seltevo.bgbilling.client.common.BGEditor;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.model.ConfigParameter;
import ru.seltevo.bgbilling.kernel.dynamic.client.DynamicClassChooser;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.DynamicClass;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGConfigEditor;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.function.Async;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpec;
import ru.seltevo.oss.kernel.entity.common.service.EntityService;
import ru.seltevo.oss.systems.inventory.resource.common.bean.Device;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceType;
import ru.seltevo.oss.systems.inventory.resource.common.service.DeviceService;

public abstract class DeviceTypePanel<D extends Device<D, T>, T extends DeviceType> extends BGUPanel
{
	/**
	 * getDeviceTypeClass() is called from this field initializer while the superclass part of the
	 * object is being built, before any subclass field initializer or constructor body has run, so
	 * implementations must not depend on their own instance fields.
	 */
	protected TableModel model = new TableModel(TableModel.class.getName(), getDeviceTypeClass());

	protected BGEditor editor;
	/**
	 * The device type being edited, shared by all forms. DeviceTypeFormMain's "new" fills it with
	 * a fresh instance, edit fills it with a copy fetched from the server, and delete sets it to
	 * the selected row. Tabs read it on "edit" and write into it on "ok".
	 */
	protected AtomicReference<T> currentRef = new AtomicReference<>();

	protected abstract DeviceService<D, T> getWs();

	protected abstract Class<T> getDeviceTypeClass();

	public DeviceTypePanel(ClientContext ctx) {
		super(new BorderLayout(), ctx);
	}

	@Override
	protected abstract void jbInit();

	@Override
	protected void shownNotify()
	{
		KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(this);// передать фокус следующему компоненту
	}

	@Override
	protected void initActions()
	{
		// DeviceTypeForm's delete action triggers this same "refresh" action through
		// DeviceTypePanel.this, so the table also reloads after a deletion.
		new BGActionRefresh(e -> {
			// The list is loaded off the UI thread through Async and set into the table on it.
			Async.of(() -> getWs().deviceTypeList()).thenSwing(list -> model.setData(list));
		});
	}

	/**
	 * The main form's "new" action calls this, and its result becomes currentRef. DeviceTypeForm's
	 * save later sends that object through deviceTypeUpdate.
	 */
	protected abstract T newDeviceType();

	protected class DeviceTypeFormMain extends BGUPanel
	{
		private BGTextField title;
		private BGUComboBox<EntitySpec> entitySpec;

		private JTextArea comment;
		private BGConfigEditor config;
		private JCheckBox source;

		// order manager
		private DynamicClassChooser orderManagerClass;
		private DynamicClassChooser protocolClass;
		private DynamicClassChooser managerClass;

		/**
		 * showSource and showEntity only decide whether their controls are laid out; the source
		 * flag is still loaded and saved either way. showDeviceManager also decides whether the
		 * manager class is refreshed, loaded and saved at all.
		 */
		protected boolean showDeviceManager = true;
		protected boolean showEntity = true;
		protected boolean showSource = true;
		/**
		 * When this is false the protocol chooser is still shown but disabled, and its selection
		 * is still saved.
		 */
		protected boolean showProtocolHandler = true;

		/**
		 * Set in jbInit and attached to all three choosers. Picking a class fetches that class's
		 * parameters and replaces the table group stored under the chooser's interface name.
		 */
		protected DynamicClassChooser.SelectDynamicClass selectDynamicClass = null;
		protected ConfigParamTableModel configParamTableModel = new ConfigParamTableModel();

		public DeviceTypeFormMain()
		{
			super(new BorderLayout());
		}

		/**
		 * The argument order is entity, device manager, protocol handler, source, which differs
		 * from the order in which the fields are declared.
		 */
		public DeviceTypeFormMain(boolean showEntity, boolean showDeviceManager, boolean showProtocolHandler, boolean showSource)
		{
			super(new BorderLayout());
			this.showEntity = showEntity;
			this.showDeviceManager = showDeviceManager;
			this.showProtocolHandler = showProtocolHandler;
			this.showSource = showSource;
		}

		@Override
		protected void jbInit()
		{
			BGSwingUtilites.wrapEmptyBorder(this);

			// Keys read from this map are om.iface, om.super, ph.iface, ph.super, dm.iface,
			// dm.super, is.source, om.title and protocol.handler.title. A missing title key makes
			// its label read "null:" through string concatenation.
			Map<String, String> params = getParams();

			// A failure while fetching parameters is shown in an error dialog instead of being
			// thrown out of the chooser's handler.
			selectDynamicClass = (className, ifaceName) -> {
				try
				{
					configParamTableModel.setData(className, ifaceName, getWs().configParameterList(className.getClassName()));
				}
				catch (Exception ex)
				{
					ClientUtils.showErrorMessageDialog(ex);
				}
			};

			// om
			String iface = params.get("om.iface");
			// The three choosers are set up the same way from their "<prefix>.iface" and
			// "<prefix>.super" entries. Because they share one handler, a selection in any of them
			// refreshes only that interface's group of rows in the parameter table.
			orderManagerClass = new DynamicClassChooser(true);
			orderManagerClass.setIfaceName(iface);
			orderManagerClass.setSuperclassName(params.get("om.super"));
			orderManagerClass.setDerivingIfaces(Collections.singleton(iface));
			orderManagerClass.setSelectHandler(selectDynamicClass);

			// ph
			iface = params.get("ph.iface");
			protocolClass = new DynamicClassChooser(true);
			protocolClass.setIfaceName(iface);
			protocolClass.setSuperclassName(params.get("ph.super"));
			protocolClass.setDerivingIfaces(Collections.singleton(iface));
			protocolClass.setSelectHandler(selectDynamicClass);

			// dm
			iface = params.get("dm.iface");
			managerClass = new DynamicClassChooser(true);
			managerClass.setIfaceName(iface);
			managerClass.setSuperclassName(params.get("dm.super"));
			managerClass.setDerivingIfaces(Collections.singleton(iface));
			managerClass.setSelectHandler(selectDynamicClass);

			title = new BGTextField();
			entitySpec = new BGUComboBox<>();

			comment = new JTextArea(8, 0);
			comment.setMargin(new Insets(3, 3, 3, 3));

			config = new BGConfigEditor();
			source = new JCheckBox();
			source.setText(params.get("is.source"));

			JPanel panel = new JPanel(new GridBagLayout());
			// Every control sits in column 0 at an explicit row. Rows 3 to 5 stay empty, and only
			// the comment area (row 16) has vertical weight, so it takes all spare height.
			panel.add(new JLabel("Название:"), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 3), 0, 0));
			panel.add(title, new GridBagConstraints(0, 1, 1, 1, 0.3, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 0, 0, 3), 0, 0));
			if (showSource)
				panel.add(source, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 3), 0, 0));
			if (showEntity)
			{
				panel.add(new JLabel("Набор атрибутов:"), new GridBagConstraints(0, 6, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 3), 0, 0));
				panel.add(entitySpec, new GridBagConstraints(0, 7, 1, 1, 0.3, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 0, 0, 3), 0, 0));
			}
			// om
			panel.add(new JLabel(params.get("om.title") + ":"), new GridBagConstraints(0, 8, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 3), 0, 0));
			panel.add(orderManagerClass, new GridBagConstraints(0, 9, 1, 1, 0.3, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 0, 0, 3), 0, 0));
			// ph
			panel.add(new JLabel(params.get("protocol.handler.title") + ":"), new GridBagConstraints(0, 10, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 3), 0, 0));
			panel.add(protocolClass, new GridBagConstraints(0, 11, 1, 1, 0.3, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 0, 0, 3), 0, 0));
			if (!showProtocolHandler)
				BGSwingUtilites.setEnabled(protocolClass, false);
			// dm
			if (showDeviceManager)
			{
				panel.add(new JLabel("Обработчик управления устройством:"), new GridBagConstraints(0, 12, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 3), 0, 0));
				panel.add(managerClass, new GridBagConstraints(0, 13, 1, 1, 0.3, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 0, 0, 3), 0, 0));
			}

			// Hook for subclasses to add their own fields at row 14. The default is an empty
			// panel. Values move in and out of it through showExtraValues and saveExtraValues.
			JPanel extraPanel = addExtraPanel();
			panel.add(extraPanel, new GridBagConstraints(0, 14, 1, 1, 0.3, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 0, 0, 3), 0, 0));

			panel.add(new JLabel("Комментарий:"), new GridBagConstraints(0, 15, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 3), 0, 0));
			panel.add(new JScrollPane(comment), new GridBagConstraints(0, 16, 1, 1, 0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 0, 0, 3), 0, 0));

			BGSplitPaneNoBorder splitPane = new BGSplitPaneNoBorder(JSplitPane.HORIZONTAL_SPLIT, panel, getConfigPanel(), 400L);
			add(splitPane, BorderLayout.CENTER);
		}

		/**
		 * Both tabs edit the same config text: the parameter table's edit action writes through
		 * updateConfig, and the "Конфигурация" tab shows the raw text.
		 */
		protected JPanel getConfigPanel()
		{
			BGUTable table = new BGUTable(configParamTableModel);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			BGSwingUtilites.handleEdit(table, this, "handler.parameter.edit");
			JTabbedPane tabbedPane = new JTabbedPane();
			tabbedPane.add("Параметры обработчиков", new JScrollPane(table));
			tabbedPane.add("Конфигурация", config);

			JPanel panel = new JPanel(new GridBagLayout());
			panel.add(tabbedPane, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 5, 0, 0), 0, 0));

			return panel;
		}

		protected JPanel addExtraPanel()
		{
			return new JPanel(new BorderLayout());
		}

		@Override
		protected void initActions()
		{
			// The config text is cleared before setConfig, which also clears the stored parameter
			// groups, so rows from a previously edited type do not merge into the new one.
			new BGActionNew(e -> {
				T current = newDeviceType();
				config.setText("");
				configParamTableModel.deleteRows();
				configParamTableModel.setConfig(config);
				title.setText("");
				comment.setText("");

				orderManagerClass.performAction("refresh");
				protocolClass.performAction("refresh");
				if (showDeviceManager)
					managerClass.performAction("refresh");

				currentRef.set(current);

				showExtraValues();
			});

			// This relies on DeviceTypeForm's edit having already put a fresh server copy into
			// currentRef. The attribute-set list is fetched on every edit, and a " --- " entry is
			// put first.
			new BGActionEdit(e -> {
				T current = currentRef.get();
				config.setText(current.getConfig());
				configParamTableModel.deleteRows();
				configParamTableModel.setConfig(config);
				title.setText(current.getTitle());
				List<EntitySpec> entitySpecList = getContext().getPort(EntityService.class, 0).entitySpecList();
				entitySpecList.add(0, new EntitySpec(" --- "));
				entitySpec.setData(entitySpecList);
				entitySpec.setSelectedItem(current.getDeviceEntitySpecId());

				// Each chooser is refreshed before its stored class is selected. With no stored
				// class the first available class is selected, so saving an unset type stores that
				// first class: with classes [A, B] and a null handler, A is saved.
				orderManagerClass.performAction("refresh");
				if (current.getSaHandlerClass() != null)
					orderManagerClass.setSelectedItem(current.getSaHandlerClass());
				else
				{
					if (orderManagerClass.getClasses().size() > 0)
						orderManagerClass.setSelectedIndex(0);
				}

				protocolClass.performAction("refresh");
				if (current.getProtocolHandlerClass() != null)
					protocolClass.setSelectedItem(current.getProtocolHandlerClass());
				else if (protocolClass.getClasses().size() > 0)
					protocolClass.setSelectedIndex(0);
				if (showDeviceManager)
				{
					managerClass.performAction("refresh");
					if (current.getDeviceManagerClass() != null)
						managerClass.setSelectedItem(current.getDeviceManagerClass());
					else if (managerClass.getClasses().size() > 0)
						managerClass.setSelectedIndex(0);
				}

				comment.setText(current.getComment());
				source.setSelected(current.isSource());

				showExtraValues();
			});

			new DefaultAction("ok", "Сохранить")
			{
				@Override
				public void actionPerformedImpl(ActionEvent e) throws Exception
				{
					// Only copies the form values into currentRef. DeviceTypeForm's "ok" sends the
					// object once all tabs have run.
					T current = currentRef.get();
					current.setTitle(title.getText());
					current.setComment(comment.getText());
					current.setConfig(config.getText());
					current.setSaHandlerClass(orderManagerClass.getSelectedClass());
					current.setProtocolHandlerClass(protocolClass.getSelectedClass());
					// The device manager class is saved only when its chooser is shown.
					if (showDeviceManager)
						current.setDeviceManagerClass(managerClass.getSelectedClass());
					// With no selection the previous attribute-set id on the object is left as it
					// is.
					if (entitySpec.getSelectedItem() != null)
						current.setDeviceEntitySpecId(entitySpec.getSelectedItem().getId());
					current.setSource(source.isSelected());

					saveExtraValues();
				}
			};

			new DefaultAction("handler.parameter.edit", "")
			{
				@Override
				public void actionPerformedImpl(ActionEvent e) throws Exception
				{
					// The editor changes the selected row object itself. Whatever value it holds
					// once open() returns is copied to every row with the same key, column 2
					// (value) is repainted for each, and the pair is written into the config text.
					ConfigParameter configParameter = configParamTableModel.getSelectedRow();
					new HandlerParameterEditor("Редактор параметра", configParameter).open();
					List<ConfigParameter> configParameters = configParamTableModel.getRows();
					for (int i = 0; i < configParameters.size(); i++)
					{
						if (configParameters.get(i).getKey().equals(configParameter.getKey()))
						{
							configParameters.get(i).setValue(configParameter.getValue());
							configParamTableModel.fireTableCellUpdated(i, 2);
						}
					}
					updateConfig(configParameter.getKey(), configParameter.getValue());
				}
			};
		}

		/**
		 * Replaces, removes or appends the "key=value" line. Example: with cfg "a=1\nb=2\nc=3" and
		 * b=5, indexOf on "\n"+cfg gives 4 and end 7, so the result is "a=1"+"\nb=5"+"\nc=3". An
		 * empty value gives "a=1\nc=3". Removing a at pos 0 keeps "b=2\nc=3".
		 */
		private void updateConfig(String key, String value)
		{
			boolean update = false;
			String cfg = config.getText();
			// The leading "\n" lets a key on the first line match, and stops "b" from matching
			// inside "ab=". Only the first match is changed.
			int pos = ("\n" + cfg).indexOf("\n" + key + "=");
			if (pos > -1)
			{
				int end = cfg.indexOf("\n", pos);
				boolean remove = Utils.isEmptyString(value);
				// при удалении строки в начале отбрасывается и следующий за ней перевод строки
				cfg = cfg.substring(0, pos > 0 ? pos - 1 : 0) + (remove ? "" : "\n" + key + "=" + value) + (end > -1 ? cfg.substring(remove && pos == 0 ? end + 1 : end) : "");
				update = true;
			}

			if (!update && !Utils.isEmptyString(value))
				cfg += (cfg.endsWith("\n") ? "" : "\n") + key + "=" + value;

			config.setText(cfg);
		}

		/**
		 * Called last in both "new" and "edit", after currentRef has been set. Subclasses fill
		 * their extra fields here.
		 */
		protected void showExtraValues()
		{
		}

		/**
		 * Called last in "ok", after the common fields are written into currentRef.
		 */
		protected void saveExtraValues()
		{
		}
	}

	/**
	 * New clears the editor, edit loads getScript(), and ok passes the editor text to setScript.
	 * Subclasses decide where the script is stored.
	 */
	protected abstract class DeviceTypeFormScript extends BGUPanel
	{
		protected abstract BSHEditor getScriptEditor();

		protected abstract String getScript();

		protected abstract void setScript(String value);

		public DeviceTypeFormScript()
		{
			super(new BorderLayout());
		}

		@Override
		protected void jbInit()
		{
			BGSwingUtilites.wrapEmptyBorder(this);

			add(getScriptEditor(), BorderLayout.CENTER);
		}

		@Override
		protected void initActions()
		{
			new BGActionNew(e -> getScriptEditor().setText(""));
			new BGActionEdit(e -> getScriptEditor().setText(getScript()));

			new DefaultAction("ok", "Сохранить")
			{
				@Override
				public void actionPerformedImpl(ActionEvent e) throws Exception
				{
					setScript(getScriptEditor().getText());
				}
			};
		}
	}

	/**
	 * The subclass's jbInit must fill pane and panels, because every action here goes through
	 * both. Each action forwards the same action name to every tab in list order.
	 */
	protected abstract class DeviceTypeForm extends BGUPanel
	{
		protected JTabbedPane pane;
		protected List<BGUPanel> panels;

		public DeviceTypeForm()
		{
			super(new BorderLayout());

			setName("deviceTypeForm");
		}

		@Override
		protected abstract void jbInit();

		@Override
		protected void initActions()
		{
			// DeviceTypeFormMain sets currentRef during its own "new". A tab placed before it in
			// panels would see the previous value if it read currentRef there.
			new BGActionNew(e -> {
				for (BGUPanel panel : panels)
					panel.performAction("new");

				pane.setSelectedIndex(0);

				performActionOpen();
			});

			// The device type is fetched again by id, and currentRef is set before the tabs run
			// "edit", because they read it. Nothing happens when no row is selected.
			new BGActionEdit(e -> {
				T selected = model.getSelectedRow();
				if (selected != null)
				{
					selected = getWs().deviceTypeGet(selected.getId());
					currentRef.set(selected);
					for (BGUPanel panel : panels)
						panel.performAction("edit");

					pane.setSelectedIndex(0);

					performActionOpen();
				}
			});

			// Disabled panels refuse with a message. Otherwise the selected row replaces
			// currentRef, and after a confirmed delete the outer panel reloads its table.
			new BGActionDelete(e -> {
				if (!isEnabled())
				{
					ClientUtils.showErrorMessageDialog("Операция недоступна");
					return;
				}

				currentRef.set(model.getSelectedRow());
				if (currentRef.get() == null)
					return;

				int res = JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Вы действительно хотите удалить этот тип устройства?", "Подтверждение удаления", JOptionPane.YES_NO_OPTION);
				if (res == JOptionPane.YES_OPTION)
				{
					getWs().deviceTypeDelete(currentRef.get().getId());
					DeviceTypePanel.this.performAction("refresh");
				}
			});

			new DefaultAction("ok", "Сохранить")
			{
				@Override
				public void actionPerformedImpl(ActionEvent e) throws Exception
				{
					// Every tab writes its fields into currentRef first, and only then is a single
					// update sent. The returned id is used to reselect the row once the list is
					// loaded again.
					for (BGUPanel panel : panels)
						panel.performAction("ok");

					// The update runs on the action thread. performActionClose then runs without
					// waiting for the async reload and reselection.
					final int id = getWs().deviceTypeUpdate(currentRef.get());
					Async.of(() -> getWs().deviceTypeList()).thenSwing(list -> {
						model.setData(list);
						model.setSelectedRow(id);
					});

					performActionClose();
				}
			};
		}

	}

	/**
	 * The subclass supplies labels and handler settings. See jbInit for the keys that are read.
	 */
	protected abstract Map<String, String> getParams();


	// модель данных
	class TableModel extends BGTableModel<T>
	{
		public TableModel(String name, Class<T> clazz)
		{
			super(name, clazz);
		}

		@Override
		protected void initColumns()
		{
			// Columns after the id are bound by property name to the type's title and comment.
			addColumnId();
			addColumn("Название", -1, -1, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
			addColumn("Комментарий", -1, -1, -1, "comment", true, HorizontalAlignmentTableCellRenderer.LEFT());
		}
	}

	/**
	 * Keeps one parameter list per interface name, so choosing a new class for one chooser
	 * replaces only that chooser's rows. The table is rebuilt from every group each time. HashMap
	 * gives no fixed order between groups.
	 */
	class ConfigParamTableModel extends BGTableModel<ConfigParameter>
	{
		private BGConfigEditor config;
		private Map<String, List<ConfigParameter>> configParameterMap = new HashMap<>();

		public ConfigParamTableModel()
		{
			super(ConfigParamTableModel.class.getName());
		}

		@Override
		protected void initColumns()
		{
			addColumn("Обработчик", 200, 300, 400, "handlerName", true, HorizontalAlignmentTableCellRenderer.LEFT());
			addColumn("Параметр", 200, 300, 400, "key", true, HorizontalAlignmentTableCellRenderer.LEFT());
			addColumn("Значение", 200, 200, -1, "value", true, HorizontalAlignmentTableCellRenderer.LEFT());
			addColumn("По умолчанию", 200, 200, 200, "defaultValue", true, HorizontalAlignmentTableCellRenderer.LEFT());
		}

		/**
		 * setConfig must have run first, because values are read from the config text. Each
		 * parameter takes the rest of the first line starting with "key=": with "retry=3", key
		 * retry gets "3". Parameters with no matching line keep their current value.
		 */
		public void setData(DynamicClass className, String ifaceName, List<ConfigParameter> configParameterList)
		{
			configParameterMap.put(ifaceName, configParameterList);
			List<ConfigParameter> data = new ArrayList<>();
			configParameterMap.values().forEach(parameters -> data.addAll(parameters));
			String[] configValues = config.getText().split("\n");
			data.forEach(parameter -> {
				for (String configValue : configValues)
				{
					if (configValue.startsWith(parameter.getKey() + "="))
					{
						parameter.setValue(configValue.substring((parameter.getKey() + "=").length()));
						break;
					}
				}
			});
			setData(data);
		}

		/**
		 * Called by the main form's "new" and "edit" before any chooser refresh, so the groups
		 * from the previous type are dropped.
		 */
		public void setConfig(BGConfigEditor config)
		{
			this.config = config;
			configParameterMap.clear();
		}
	}

	/**
	 * Shows the handler and key as read-only, with an editable value. When the stored value is
	 * empty the field starts with the default value.
	 */
	class HandlerParameterEditor extends BGEditorDialog<ConfigParameter>
	{
		private JTextField paramValue = new JTextField(50);

		public HandlerParameterEditor(String title, ConfigParameter data)
		{
			super(title, data);
		}

		@Override
		public void doDialogPanel()
		{
			// The throwaway field supplies the standard font, scaled 1.2 times (12pt becomes
			// 14.4pt), and an editable background. The read-only fields copy that background so
			// they keep the look of an editable field.
			JTextField field = new JTextField();
			Font font = field.getFont();
			font = font.deriveFont(font.getSize2D() * 1.2F);
			Color bgColor = field.getBackground();

			JTextField handlerName = new JTextField(50);
			handlerName.setFont(font);
			handlerName.setEditable(false);
			handlerName.setBackground(bgColor);
			handlerName.setHorizontalAlignment(SwingConstants.CENTER);

			JTextField paramKey = new JTextField(50);
			paramKey.setFont(font);
			paramKey.setEditable(false);
			paramKey.setBackground(bgColor);
			paramKey.setHorizontalAlignment(SwingConstants.CENTER);

			paramValue.setFont(font);
			paramValue.setHorizontalAlignment(SwingConstants.CENTER);

			BGTextArea paramText = new BGTextArea(5, 50);
			paramText.setEditable(false);

			// All rows go into column 0 with a relative y, so they stack in the order they are
			// added.
			panel.add(new JLabel("Обработчик:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
			panel.add(handlerName, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
			panel.add(new JLabel("Параметр(ключ):"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
			panel.add(paramKey, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
			panel.add(new JLabel("Значение:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
			panel.add(paramValue, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
			panel.add(new JLabel("Описание:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
			panel.add(new JScrollPane(paramText), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));

			handlerName.setText(data.getHandlerName());
			paramKey.setText(data.getKey());
			paramValue.setText(Utils.isEmptyString(data.getValue()) ? data.getDefaultValue() : data.getValue());
			paramText.setText(data.getText());
		}

		@Override
		public boolean doApply() throws Exception
		{
			// Text equal to the default is stored as null, so an unchanged default is not kept as
			// an explicit value: with default "10", entering "10" stores null and entering "20"
			// stores "20".
			data.setValue(paramValue.getText().equals(data.getDefaultValue()) ? null : paramValue.getText());
			return true;
		}
	}
}
