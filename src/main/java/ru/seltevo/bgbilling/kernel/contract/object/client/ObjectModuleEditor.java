/*
 * Shows the modules attached to one contract object as a summary table plus one tab per module.
 * setData asks ContractObjectService for the object's modules, turns each module's entities into
 * ModuleEntityItem rows, and builds one ServicePanel tab per module from its client package. The
 * tab listener reloads everything when the summary tab is chosen and otherwise passes the module
 * toolbar to the chosen panel. The ignoreStateChange flag stops tabs removed or added in code from
 * triggering that listener. Clicks on both toolbars go to the selected module panel through one
 * shared listener.
 */
package ru.seltevo.bgbilling.kernel.contract.object.client;

import seltevo.billing.module.services.ServicePanel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ModuleEntity;
import ru.seltevo.bgbilling.kernel.contract.object.common.dto.ContractObjectModuleDTO;
import ru.seltevo.bgbilling.kernel.contract.object.common.service.ContractObjectService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.table.BGTableModel;

/**
 * Отображение модулей объекта договора.
 * Закладка "Сводная" и закладки панелей модулей.
 */
public class ObjectModuleEditor extends BGPanel {

    /**
     * Vertical toolbar holding the new, edit, delete and refresh buttons; while the summary tab is
     * selected its clicks do nothing, because the listener forwards only to a ServicePanel.
     */
    private BGDialogToolBar propertyToolBar;

    /**
     * Тул-бар для панели выбранного модуля.
     */
    private BGDialogToolBar moduleToolBar;

    /**
     * Tab 0 is always the summary table inside a JScrollPane; each later tab is a ServicePanel
     * that setData builds and hideEditors removes.
     */
    private JTabbedPane tabPanel;

    /**
     * Список всех сущностей модулей ({@link ModuleEntityItem}).
     */
    private ObjectModuleTableModel tableModel;
    private BGUTable table;

    /**
     * True only while code adds or removes a tab, so the change listener skips the selection
     * events those calls fire.
     */
    private boolean ignoreStateChange;

    public ObjectModuleEditor() {
        propertyToolBar = new BGDialogToolBar();
        moduleToolBar = new BGDialogToolBar();
        tabPanel = new JTabbedPane();
        tableModel = new ObjectModuleTableModel();
        table = new BGUTable(tableModel);
        ignoreStateChange = false;

        // Runs last because it reads every field set above.
        jbInit();
    }

    private void jbInit() {
        tabPanel.addTab("Сводная", new JScrollPane(table));

        propertyToolBar.setOrientation(JToolBar.VERTICAL);
        propertyToolBar.setMargin(new Insets(5, 5, 0, 5));
        propertyToolBar.setBorderPainted(false);
        propertyToolBar.setFloatable(false);

        moduleToolBar.setOrientation(JToolBar.VERTICAL);
        moduleToolBar.setMargin(new Insets(5, 5, 0, 5));
        moduleToolBar.setBorderPainted(false);
        moduleToolBar.setFloatable(false);

        tabPanel.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                if (ignoreStateChange) {
                    // Вкладки удаляются или добавляются программно (hideEditors, setData)
                    return;
                }

                Component component = tabPanel.getSelectedComponent();
                // Only the summary tab holds a JScrollPane, so selecting it reloads the table and
                // rebuilds every module tab through setData; any other tab is a ServicePanel made
                // by setData, which fills the module toolbar and then loads its own data.
                if (component instanceof JScrollPane) {
                    setData();
                } else {
                    ((ServicePanel) component).initModuleToollBar(moduleToolBar);
                    ((ServicePanel) component).trySetData();
                }
            }
        });

        buildPropertyToolBar();

        // Column 0 holds both toolbars stacked and pinned to the top, and column 1 holds the tabs.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(propertyToolBar, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(moduleToolBar, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        setLayout(new GridBagLayout());
        add(panel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // Weights of 1 give the tabs all the extra width and height.
        add(tabPanel, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    private void buildPropertyToolBar() {
        ActionListener actionListener = new PropertyToolBarActionListener();

        propertyToolBar.setDefaultButtons(actionListener);
        propertyToolBar.setToolBar(new String[]{"newItem", "editItem", "deleteItem", "separator", "refresh"});

        // The module toolbar shares the same listener, so buttons a panel adds in
        // initModuleToollBar are also sent back to that selected panel.
        moduleToolBar.setActionListener(actionListener);
    }

    public void setId(String id) {
        super.setId(id);
        // A null id removes the module tabs, but the summary table keeps its rows.
        if (id == null) {
            hideEditors();
        }
    }

    /**
     * Keeps tab 0 and removes the others from the last one down to index 1, so the index of each
     * tab still to be removed does not shift.
     */
    public void hideEditors() {
        // удалим все табшиты кроме первого
        for (int i = tabPanel.getTabCount() - 1; i > 0; i--) {
            // табшиты выбранные удалятся и сгенерируют события
            // нужно его игнорировать
            ignoreStateChange = true;
            tabPanel.removeTabAt(i);
            ignoreStateChange = false;
        }
    }

    public void setData() {
        // With no object id, or id "0", nothing is loaded, and the table and tabs stay as they
        // are.
        if (id == null || id.equals("0")) return;
        hideEditors();

        ContractObjectService contractObjectService = getContext().getWebService(ContractObjectService.class, 0);
        try {
            // If this call or the id parse throws, the outer catch shows the error, the table
            // keeps its old rows and no module tabs are built.
            List<ContractObjectModuleDTO> objectModules = contractObjectService.contractObjectModuleList(getContractId(), Utils.parseInt(id));
            List<ModuleEntityItem> list = new ArrayList<>();
            // Flattens modules into rows, each row carrying its module's title; a null entity list
            // counts as empty, so modules A with two entities and B with null give two rows, both
            // titled A.
            objectModules.forEach(objectModule -> list.addAll(Optional.ofNullable(objectModule.getModuleEntities())
                    .orElse(Collections.emptyList())
                    .stream()
                    .map(moduleEntity -> new ModuleEntityItem(objectModule.getTitle(), moduleEntity))
                    .toList()));
            tableModel.setData(list);

            // Each module is handled on its own: a missing class or a failing panel shows a
            // message and the loop moves on to the next module.
            for (ContractObjectModuleDTO objectModule : objectModules) {
                try {
                    // For client package "a.b" this loads "a.b.ServicePropertiesPanel", and the
                    // resource name below becomes "a.b.setup".
                    Class<?> serviceClass = Class.forName(objectModule.getClientPackage() + ".ServicePropertiesPanel");

                    String rb_name = serviceClass.getPackage().getName() + ".setup";
                    ClientContext clientContext = new ClientContext(objectModule.getModule(), objectModule.getModuleId(), getContractId(), Utils.parseInt(id), rb_name);
                    // The context is pushed before the panel is built, so its constructor and init
                    // can reach it; the pop in finally runs for every push, even when building the
                    // panel fails.
                    ClientContext.push(clientContext);
                    try {
                        ServicePanel servicePanel = (ServicePanel) serviceClass.getConstructor().newInstance();
                        servicePanel.setContext(clientContext);
                        servicePanel.init(getContractId(), objectModule.getModuleId(), Utils.parseInt(id));
                        // The flag keeps addTab from calling the listener, so adding the first
                        // module tab can't start setData again.
                        ignoreStateChange = true;
                        tabPanel.addTab(objectModule.getTitle(), servicePanel);
                        ignoreStateChange = false;
                    } catch (Exception ex) {
                        ClientUtils.showErrorMessageDialog(ex);
                    } finally {
                        ClientContext.pop();
                    }
                } catch (ClassNotFoundException e) {
                    ClientUtils.showErrorMessageDialog("Класс " + objectModule.getClientPackage() + ".ServicePropertiesPanel не найден!");
                }
            }
        } catch (Exception ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }

        // Brings the summary tab back to the front after a rebuild.
        tabPanel.setSelectedIndex(0);
    }

    class ObjectModuleTableModel extends BGTableModel<ModuleEntityItem> {

        public ObjectModuleTableModel() {
            super(ObjectModuleTableModel.class.getName());
        }

        @Override
        protected void initColumns() {
            // The column ids match the getters of ModuleEntityItem: module, data, period and
            // comment.
            addColumn("Модуль", 150, 150, 250, "module", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Сущность", 150, 200, -1, "data", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Период", 150, 180, 200, "period", true, HorizontalAlignmentTableCellRenderer.CENTER());
            addColumn("Комментарий", 100, 150, -1, "comment", true, HorizontalAlignmentTableCellRenderer.LEFT());
        }
    }

    /**
     * Передает действия тул-баров панели выбранного модуля.
     */
    class PropertyToolBarActionListener implements ActionListener {

        /**
         * Actions are dropped while the summary tab is selected; the panel gets the original
         * event, so it can tell which button was pressed.
         */
        public void actionPerformed(ActionEvent e) {
            Component component = tabPanel.getSelectedComponent();
            if (component instanceof ServicePanel) {
                // редактор берет на себя обработку
                ((ServicePanel) component).actionPerformed(e);
            }
        }
    }

    /**
     * One summary row: one entity of one module, kept as ready-to-show strings.
     */
    public class ModuleEntityItem {

        private String module;
        private String data;
        private String comment;
        private String period;

        public ModuleEntityItem(String moduleTitle, ModuleEntity entity) {
            this.module = moduleTitle;
            // An entity named X with data Y is shown as "X: Y".
            this.data = entity.getName() + ": " + entity.getData();
            this.period = entity.getPeriod();
            this.comment = entity.getComment();
        }

        public String getModule() {
            return module;
        }

        public String getData() {
            return data;
        }

        public String getComment() {
            return comment;
        }

        public String getPeriod() {
            return period;
        }
    }
}
