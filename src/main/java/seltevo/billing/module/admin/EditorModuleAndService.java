/*
 * Builds an admin screen with module instances in a left table and the services of the selected
 * module in a right table, plus dialogs to add, edit and delete modules and to add, edit, clone
 * and delete services. Selecting a module runs "service.refresh" with the "async" command, which
 * loads services on a SwingWorker and drops the result if the selection has moved to another
 * module. Toolbar and dialog calls use the synchronous path, so a saved row can be selected right
 * after the reload. Module changes publish an UpdateMenuTolbarEvent on the EventBus.
 */
package seltevo.billing.module.admin;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;

import org.bushe.swing.event.EventBus;

import ru.seltevo.bgbilling.client.common.BGConfigEditorPane;
import ru.seltevo.bgbilling.client.common.BGControlPanelPeriodNoB;
import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.event.UpdateMenuTolbarEvent;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.Service;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.IdTitle;

/**
 * The toolbar, the selection listener and both dialogs trigger the actions registered in
 * initActions through performAction by name, so these strings must match the names given to the
 * actions.
 */
class EditorModuleAndService extends BGUPanel {

    /**
     * Stays null until the first getModuleService call, then caches the port for the module
     * operations.
     */
    private ModuleService moduleService = null;

    /**
     * Both models are shared by the tables, the actions and the two dialogs, which read and set
     * the selected row through them.
     */
    private ModuleTableModel modulesModel = new ModuleTableModel(ModuleTableModel.class.getName());
    private ServicesTableModel servicesModel = new ServicesTableModel(ServicesTableModel.class.getName());

    public EditorModuleAndService() {
        build();
    }

    @Override
    protected void jbInit() {
        // Two columns with weightx 0.5 each, so extra width is split evenly between modules and
        // services.
        setLayout(new GridBagLayout());

        add(BGSwingUtilites.wrapBorder(getModulePanel(), "Модули"),
                new GridBagConstraints(0, 0, 1, 1, 0.5, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        add(BGSwingUtilites.wrapBorder(getServicePanel(), "Услуги"),
                new GridBagConstraints(1, 0, 1, 1, 0.5, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // With shownNotify, keeps focus traversal inside this panel once it is shown.
        setFocusCycleRoot(true);
    }

    private JPanel getModulePanel() {
        BGUTable modulesTable = new BGUTable(modulesModel);
        modulesTable.getSelectionModel().addListSelectionListener(e -> {
            // Skips adjusting events, so dragging across several rows triggers one reload rather
            // than one per row.
            if (!e.getValueIsAdjusting()) {
                performAction("service.refresh", "async");
            }
        });

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JScrollPane(modulesTable), BorderLayout.CENTER);
        return panel;
    }

    private JPanel getServicePanel() {
        final BGUTable servicesTable = new BGUTable(servicesModel);

        BGDialogToolBar toolBar = new BGDialogToolBar();
        toolBar.setFloatable(false);

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(toolBar,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
        panel.add(new JScrollPane(servicesTable),
                new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // Binds the services table's edit trigger to the "service.edit" action.
        BGSwingUtilites.handleEdit(servicesTable, this, "service.edit");

        BGSwingUtilites.buildToolBar(toolBar, this,
                "service.new", "service.edit", "service.delete", "separator",
                "service.copy", "service.refresh");

        toolBar.compact();
        return panel;
    }

    /**
     * Lazily fetches the ModuleService port on first use and caches it in moduleService for later
     * calls.
     */
    private ModuleService getModuleService() {
        if (moduleService == null) {
            moduleService = getContext().getPort(ModuleService.class, 0);
        }

        return moduleService;
    }

    @Override
    protected void shownNotify() {
        // Moves focus into the panel when it is shown, since it is a focus cycle root.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(this);
    }

    /**
     * These four methods are the entry points the tab panel forwards to, each running the matching
     * module action.
     */
    public void setData() {
        performAction("refresh");
    }

    public void newItem() {
        performAction("new");
    }

    public void editItem() {
        performAction("edit");
    }

    public void deleteItem() {
        performAction("delete");
    }

    @Override
    protected void initActions() {

        // Replaces all module rows with the server's current list.
        new BGActionRefresh(e -> modulesModel.setData(getModuleService().moduleList()));

        new BGActionNew(e -> new ModuleEditor("Новый экземпляр модуля", new BGModule()).open());

        // With no module selected, shows an error instead of opening the dialog.
        new BGActionEdit(e -> modulesModel.optSelectedRow()
                .ifPresentOrElse(
                        module -> new ModuleEditor("Редактирование модуля", module).open(),
                        () -> ClientUtils.showErrorMessageDialog("Выберите модуль для редактирования")));

        // With no module selected nothing happens, unlike edit, which shows an error.
        new BGActionDelete(e -> {
            BGModule module = modulesModel.getSelectedRow();
            if (module != null) {
                if (BGSwingUtilites.confirmDelete("модуль", module)) {
                    getModuleService().moduleDelete(module.getId());
                    // The module list is reloaded before the event is published, so listeners see
                    // the table after the delete.
                    performAction("refresh");
                    EventBus.publish(new UpdateMenuTolbarEvent());
                }
            }
        });

        new DefaultAction("service.refresh", "Обновить", ClientUtils.getIcon("refresh")) {
            @Override
            public void actionPerformedImpl(ActionEvent e) throws BGException {
                // With no module selected, the services table is emptied instead.
                BGModule module = modulesModel.getSelectedRow();
                if (module != null) {
                    // Any other command, including a null one from a toolbar press, takes the
                    // synchronous path.
                    if (!"async".equals(e.getActionCommand())) {
                        try {
                            servicesModel.setData(getContext().getWebService(ModuleService.class, 0).serviceList(module.getId()));
                        } catch (BGException ex) {
                            ClientUtils.showErrorMessageDialog(ex);
                        }
                    } else {
                        // The module is captured when the load starts; done runs on the event
                        // thread and can touch the models.
                        new SwingWorker<List<Service>, Void>() {
                            @Override
                            protected List<Service> doInBackground() throws Exception {
                                return getContext().getWebService(ModuleService.class, 0).serviceList(module.getId());
                            }

                            @Override
                            protected void done() {
                                BGModule selected = modulesModel.getSelectedRow();
                                // Drops stale results: if loading for module 3 finishes after the
                                // user selected module 5, or cleared the selection, the list is
                                // not shown.
                                if (selected == null || selected.getId() != module.getId()) {
                                    return;
                                }
                                try {
                                    // get rethrows any failure from doInBackground, so a server
                                    // error reaches the error dialog here.
                                    servicesModel.setData(get());
                                } catch (Exception ex) {
                                    ClientUtils.showErrorMessageDialog(ex);
                                }
                            }
                        }.execute();
                    }
                } else {
                    servicesModel.setData(Collections.emptyList());
                }
            }
        };

        new DefaultAction("service.new", "Добавление услуги", ClientUtils.getIcon("item_add")) {
            @Override
            public void actionPerformedImpl(ActionEvent e) throws BGException {
                // With no module selected this does nothing; the new Service is tied to the
                // selected module's id.
                modulesModel.optSelectedRow()
                        .ifPresent(module -> new ServiceEditor("Добавить услугу", new Service(module.getId())).open());
            }
        };

        new DefaultAction("service.edit", "Редактирование услуги", ClientUtils.getIcon("item_edit")) {
            @Override
            public void actionPerformedImpl(ActionEvent e) throws BGException {
                servicesModel.optSelectedRow()
                        .ifPresentOrElse(
                                service -> new ServiceEditor("Редактор услуги", service).open(),
                                () -> ClientUtils.showErrorMessageDialog("Выберите услугу в таблице услуг!"));
            }
        };

        new DefaultAction("service.copy", "Клонирование услуги ", ClientUtils.getIcon("copy")) {
            @Override
            public void actionPerformedImpl(ActionEvent e) throws Exception {
                servicesModel.optSelectedRow()
                        .ifPresentOrElse(service -> {
                                    try {
                                        // The copy carries only module, title with the "(копия)"
                                        // suffix, unit and using flag; the builder sets no id, and
                                        // the id returned by serviceUpdate is used to select the
                                        // copy.
                                        int id = getContext().getWebService(ModuleService.class, 0).serviceUpdate(
                                                Service.builder()
                                                        .setModuleId(service.getModuleId())
                                                        .setTitle(service.getTitle() + "(копия)")
                                                        .setUnit(service.getUnit())
                                                        .setUsing(service.isUsing())
                                                        .build());
                                        // The services table is reloaded synchronously, so the
                                        // returned id is present in the services model when selected.
                                        performAction("service.refresh");
                                        servicesModel.setSelectedRow(Integer.valueOf(id));
                                    } catch (BGException ex) {
                                        ClientUtils.showErrorMessageDialog(ex);
                                    }
                                },
                                () -> ClientUtils.showErrorMessageDialog("Выберите услугу в таблице услуг!"));
            }
        };

        new DefaultAction("service.delete", "Удаление услуги", ClientUtils.getIcon("item_delete")) {
            @Override
            public void actionPerformedImpl(ActionEvent e) throws BGException {
                // With no service selected, shows an error and deletes nothing.
                servicesModel.optSelectedRow().ifPresentOrElse(
                        service -> {
                            if (BGSwingUtilites.confirmDelete("услугу", service)) {
                                try {
                                    getContext().getWebService(ModuleService.class, 0).serviceDelete(service.getId());
                                    // This runs the module "refresh" action, which reloads the
                                    // modules table.
                                    performAction("refresh");
                                } catch (BGException ex) {
                                    ClientUtils.showErrorMessageDialog(ex);
                                }
                            }
                        },
                        () -> ClientUtils.showErrorMessageDialog("Выберите услугу в таблице услуг!"));
            }
        };
    }

    /**
     * Dialog for a module bean: a new BGModule with id 0, or the selected row's own bean when
     * editing.
     */
    class ModuleEditor extends BGEditorDialog<BGModule> {

        private BGTextField title = new BGTextField();
        private BGUComboBox<BGInstalledModule> modules = new BGUComboBox<>();

        public ModuleEditor(String title, BGModule data) {
            super(title, data);
        }

        @Override
        public void doDialogPanel() {

            title.setColumns(30);

            // gridy is increased after each value field, so every label shares a row with its
            // field.
            int gridy = 0;
            panel.setLayout(new GridBagLayout());
            panel.add(new JLabel("Название:"),
                    new GridBagConstraints(0, gridy, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
            panel.add(title,
                    new GridBagConstraints(1, gridy++, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            panel.add(new JLabel("Базовый модуль:"),
                    new GridBagConstraints(0, gridy, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 3, 5), 0, 0));
            panel.add(modules,
                    new GridBagConstraints(1, gridy++, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 3, 0), 0, 0));

            try {
                // Installed modules are reloaded from the server each time the dialog is built.
                modules.setData(getModuleService().installedModuleList());
                if (data.getInstalledModule() != null) {
                    modules.setSelectedItem(data.getInstalledModule());
                }
                // The base module can be chosen only for a new module (id 0); an existing module
                // keeps its base.
                modules.setEnabled(data.getId() == 0);
                title.setText(data.getTitle());
            } catch (BGException e) {
                ClientUtils.showErrorMessageDialog(e);
            }
        }

        @Override
        public boolean doApply() throws Exception {

            // A blank title makes the method return false without saving.
            if (Utils.isBlankString(title.getText())) {
                ClientUtils.showErrorMessageDialog("Введите название");
                return false;
            }

            int id = data.getId();
            // When editing, data is the bean held by the modules table, so fireTableDataChanged
            // shows the new title without a reload.
            if (id > 0) {
                data.setTitle(title.getText());
                modulesModel.fireTableDataChanged();
                getModuleService().moduleUpdate(data);
            } else {
                // With no installed module chosen, nothing is added, id stays 0 and the method
                // still returns true.
                BGInstalledModule installedModule = modules.getSelectedItem();
                if (installedModule != null) {
                    id = getModuleService().moduleAdd(installedModule.getName(), title.getText());
                    // The reload comes before setSelectedRow, so the new module's row exists when
                    // it is selected.
                    performAction("refresh");
                }
            }

            modulesModel.setSelectedRow(Integer.valueOf(id));
            EventBus.publish(new UpdateMenuTolbarEvent());
            return true;
        }
    }

    /**
     * Dialog for a Service bean; a service created by "service.new" carries only the module id,
     * and an id below 1 marks it as new.
     */
    class ServiceEditor extends BGEditorDialog<Service> {

        private BGTextField title = new BGTextField(40);
        private JCheckBox used = new JCheckBox("");
        private BGUComboBox<IdTitle> unit = new BGUComboBox<>();
        private BGConfigEditorPane config = new BGConfigEditorPane();
        private BGControlPanelPeriodNoB period = new BGControlPanelPeriodNoB(false);

        public ServiceEditor(String title, Service data) {
            super(title, data);
        }

        @Override
        public void doDialogPanel() {

            // Unit codes 10000, 20000 and 30000 are the same codes ServicesTableModel turns into
            // labels; 0 is the empty choice.
            List<IdTitle> unitData = new ArrayList<>();
            unitData.add(new IdTitle(0, "---"));
            unitData.add(new IdTitle(10000, "штука"));
            unitData.add(new IdTitle(20000, "секунда"));
            unitData.add(new IdTitle(30000, "байт"));
            unit.setData(unitData);

            config.setMargin(new Insets(3, 3, 3, 3));
            // Min and preferred sizes of 300x100 keep the config editor from collapsing in the
            // grid.
            Dimension dimension = new Dimension(300, 100);
            JScrollPane scrollPane = new JScrollPane(config);
            scrollPane.setMinimumSize(dimension);
            scrollPane.setPreferredSize(dimension);

            // With gridy RELATIVE, each component goes just below the last one in its own column,
            // so alternating columns 0 and 1 give one label and value row per pair.
            panel.add(new JLabel("Название:"),
                    new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
                            GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
            panel.add(title,
                    new GridBagConstraints(1, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                            GridBagConstraints.HORIZONTAL, new Insets(0, 5, 3, 0), 0, 0));

            panel.add(new JLabel("Единица измерения:"),
                    new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                            GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
            panel.add(unit,
                    new GridBagConstraints(1, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                            GridBagConstraints.HORIZONTAL, new Insets(0, 5, 3, 0), 0, 0));

            panel.add(new JLabel("Активный период:"),
                    new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                            GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
            panel.add(period,
                    new GridBagConstraints(1, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                            GridBagConstraints.NONE, new Insets(0, 5, 3, 0), 0, 0));

            panel.add(new JLabel("Используется:"),
                    new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
                            GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
            panel.add(used,
                    new GridBagConstraints(1, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                            GridBagConstraints.NONE, new Insets(0, 5, 3, 0), 0, 0));

            panel.add(new JLabel("Конфиг:"),
                    new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHEAST,
                            GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
            panel.add(scrollPane,
                    new GridBagConstraints(1, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                            GridBagConstraints.BOTH, new Insets(0, 5, 3, 0), 0, 0));

            title.setText(data.getTitle());
            unit.setSelectedItem(data.getUnit());
            period.setPeriod(data.getActivePeriod());
            used.setSelected(data.isUsing());
            config.setText(data.getConfig());
        }

        @Override
        public boolean doApply() throws Exception {

            // All fields are written into the bean before it is sent, so the shown row reflects
            // the edit even before the reload.
            data.setTitle(title.getText());
            data.setUnit(unit.getSelectedItem().getId());
            data.setActivePeriod(period.getPeriod());
            data.setUsing(used.isSelected());
            data.setConfig(config.getText());

            // serviceUpdate returns the service id, which for a new service is the one just
            // created.
            int id = getContext().getWebService(ModuleService.class, 0).serviceUpdate(data);
            performAction("service.refresh");
            // The reload is synchronous, so the new row is present when it is selected.
            if (data.getId() < 1) {
                // Only a new service is reselected, judged by data's id, which this code never
                // sets to the returned id.
                servicesModel.setSelectedRow(Integer.valueOf(id));
            }
            return true;
        }

    }

    /**
     * Module rows with id, title and base module columns; other values come from the superclass by
     * property name.
     */
    class ModuleTableModel extends BGTableModel<BGModule> {

        private static final String COLUMN_MODULE = "module";

        public ModuleTableModel(String name) {
            super(name);
        }

        @Override
        protected void initColumns() {
            addColumnId();
            addColumn("Название", -1, -1, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Базовый модуль", -1, -1, -1, COLUMN_MODULE, true, HorizontalAlignmentTableCellRenderer.LEFT());
        }

        @Override
        public Object getValue(BGModule val, int column) throws BGException {
            String identifier = getIdentifier(column);
            if (COLUMN_MODULE.equals(identifier)) {
                BGInstalledModule module = val.getInstalledModule();
                // A module without an installed module attached shows "???".
                return module != null ? module.getTitle() : "???";
            }
            return super.getValue(val, column);
        }
    }

    class ServicesTableModel extends BGTableModel<Service> {

        private static final String COLUMN_UNIT = "unit";

        public ServicesTableModel(String name) {
            super(name);
        }

        @Override
        protected void initColumns() {
            // The ID column has a fixed width of 50.
            addColumn("ID", -1, 50, 50, "id", true, DecimalTableCellRenderer.INTEGER());
            addColumn("Название", -1, -1, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Активный период", 170, 170, 170, "activePeriod", true);
            addColumn("Используется", -1, 100, 100, "using", true);
            addColumn("Ед. измерения", -1, 120, 140, COLUMN_UNIT, true, HorizontalAlignmentTableCellRenderer.CENTER());
        }

        @Override
        public Object getValue(Service val, int column) throws BGException {
            String identifier = getIdentifier(column);
            if (COLUMN_UNIT.equals(identifier)) {
                // Maps a unit code to its label; 0 or an unknown code shows as an empty string,
                // while the editor shows "---" for 0.
                switch (val.getUnit()) {
                    case 10000:
                        return "штука";
                    case 20000:
                        return "секунда";
                    case 30000:
                        return "байт";
                    default:
                        return "";
                }
            }
            // Columns other than unit are read by the superclass using the identifiers from
            // initColumns.
            return super.getValue(val, column);
        }
    }
}
