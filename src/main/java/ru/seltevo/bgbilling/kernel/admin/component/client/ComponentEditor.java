/*
 * Shows the modules and plugins installed in the billing system in an admin tab, and lets the user
 * delete, reinstall or install components through a ModuleService port. The constructor builds the
 * layout and then loads the table; toolbar commands arrive in actionPerformed, and the right-click
 * menu calls the same delete and reinstall helpers. Delete and reinstall act on whatever rows the
 * shared table model reports as selected. The nested install dialog parses the server's list of
 * available components, lets the user move entries into a selected list, and on apply installs
 * each one by its archive name. The service port is fetched lazily and cached for every later
 * call.
 */
package ru.seltevo.bgbilling.kernel.admin.component.client;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGTabPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.client.table.BGTableModel;

public class ComponentEditor
        extends BGTabPanel {

    public static final String TAB_ID = "components";

    /**
     * One model instance backs the table and is also the source of selected rows for delete and
     * reinstall, so it must stay the same object the table was built with.
     */
    private InstalledComponentTableModel installedTableModel = new InstalledComponentTableModel();

    /**
     * Null until the first call to getModuleService, which fills it from the panel context and
     * reuses it afterwards.
     */
    private ModuleService moduleService = null;

    /**
     * Built on first right-click by getPopupMenu and reused, so its listeners are attached only
     * once.
     */
    private JPopupMenu popupMenu = null;

    /**
     * Таблица установленных компонентов
     */
    class InstalledComponentTableModel
            extends BGTableModel<BGInstalledModule> {

        public InstalledComponentTableModel() {
            super(InstalledComponentTableModel.class.getName());
        }

        @Override
        protected void initColumns() {
            addColumnId();
            addColumn("Тип", 100, 100, 100, "type", true, HorizontalAlignmentTableCellRenderer.CENTER());
            addColumn("Статус", 150, 150, 150, "status", true, HorizontalAlignmentTableCellRenderer.CENTER());
            addColumn("Имя", 200, 250, 300, "name", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Название", 100, 100, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Пакет (клиент)", 100, 100, -1, "packageClient", true,
                    HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Пакет (сервер)", 100, 100, -1, "packageServer", true,
                    HorizontalAlignmentTableCellRenderer.LEFT());
        }

        /**
         * Every row comes from an installed list, so the status column is filled with a fixed
         * label rather than read from the bean; all other columns are resolved by the base model
         * from the column identifier.
         */
        @Override
        public Object getValue(BGInstalledModule val, int column) throws BGException {
            String identifier = getIdentifier(column);

            if ("status".equals(identifier)) {
                return "установлен";
            }

            return super.getValue(val, column);
        }
    }

    public ComponentEditor() {
        super(TAB_ID, "Менеджер компонентов");
        // Layout is built before loading, so the table already sits in the panel when setData
        // fills its model.
        jbInit();

        setData();
    }

    private void jbInit() {
        setLayout(new GridBagLayout());

        add(getInstalledComponentPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
    }

    private JPanel getInstalledComponentPanel() {
        BGUTable table = new BGUTable(installedTableModel);

        // The menu opens only when a right-click lands on an already selected row; a right-click
        // elsewhere does nothing, so the menu never acts on rows the user did not pick.
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e) && table.pointOnSelectRows(e.getPoint())) {
                    getPopupMenu().show(table, e.getX(), e.getY());
                }
            }
        });

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new TitledBorder("Установленные компоненты"));
        panel.add(new JScrollPane(table), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        return panel;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        // Commands other than the four handled here are ignored.
        String actionCommand = actionEvent.getActionCommand();

        if ("refresh".equals(actionCommand)) {
            setData();
        } else if ("newItem".equals(actionCommand)) {
            // The dialog is opened with an empty string as its data; it installs on apply but does
            // not refresh this table, so a later refresh is needed to see new entries.
            new ComponentInstallDialog("Установка компонентов", "").open();
        } else if ("editItem".equals(actionCommand)) {
            ClientUtils.showMessageDialog("Операция не поддерживается");
        } else if ("deleteItem".equals(actionCommand)) {
            componentDelete();
        }
    }

    /**
     * Modules are listed first and plugins after them in one table. If either call throws, the
     * model is not touched and keeps its previous rows, and the error is shown.
     */
    @Override
    public void setData() {
        try {
            List<BGInstalledModule> data = new ArrayList<>();
            data.addAll(getModuleService().installedModuleList());
            data.addAll(getModuleService().installedPluginList());

            installedTableModel.setData(data);
        } catch (BGException ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    /**
     * The port is looked up from the context only on first use, so getContext must be available by
     * the time the first load or action runs.
     */
    private ModuleService getModuleService() {
        if (moduleService == null) {
            moduleService = getContext().getPort(ModuleService.class, 0);
        }

        return moduleService;
    }

    /**
     * Меню контекстных операций таблицы компонентов (правый клик)
     */
    private JPopupMenu getPopupMenu() {
        if (popupMenu == null) {
            popupMenu = new JPopupMenu();

            JMenuItem deleteComponentMenuItem = new JMenuItem("Удалить компонент(ы)");
            deleteComponentMenuItem.addActionListener(e -> componentDelete());
            popupMenu.add(deleteComponentMenuItem);

            JMenuItem reinstallComponentMenuItem = new JMenuItem("Переустановить компонент(ы)");
            reinstallComponentMenuItem.addActionListener(e -> componentReinstall());
            popupMenu.add(reinstallComponentMenuItem);
        }

        return popupMenu;
    }

    /**
     * Each selected component is confirmed and reinstalled by id one at a time; a failure is
     * reported and the loop moves on to the next row. A restart notice follows each successful
     * call, and the table is not reloaded because the set of installed components does not change.
     */
    private void componentReinstall() {
        for (BGInstalledModule installedModule : installedTableModel.getSelectedRows()) {
            if (ClientUtils.confirm(String.format("Переустановить компонент - %s", installedModule.getTitle()),
                    "Подтверждение операции")) {
                try {
                    getModuleService().componentReinstall(installedModule.getId());
                    ClientUtils.showMessageDialog(
                            "Для завершения операции требуется перезагрузить сервер биллинга");
                } catch (BGException ex) {
                    ClientUtils.showErrorMessageDialog(ex);
                }
            }
        }
    }

    /**
     * Unlike reinstall, uninstall is requested by component name, not id. Declined or failed rows
     * are skipped, and the table is reloaded once after the whole selection has been processed,
     * even when nothing was removed.
     */
    private void componentDelete() {
        for (BGInstalledModule installedModule : installedTableModel.getSelectedRows()) {
            if (ClientUtils.confirmDelete(installedModule.getTitle())) {
                try {
                    getModuleService().componentUninstall(installedModule.getName());
                } catch (BGException ex) {
                    ClientUtils.showErrorMessageDialog(ex);
                }
            }
        }

        setData();
    }

    /**
     * Диалоговая форма установки компонентов к биллингу
     */
    class ComponentInstallDialog
            extends BGEditorDialog<String> {
        // Список выбранных компонентов
        private BGUList<KeyValue> selectedComponent = new BGUList<>();

        // Список доступных компонентов
        private BGUList<KeyValue> availableComponent = new BGUList<>();

        // Информация о компоненте
        private JTextArea data = new JTextArea(30, 40);

        public ComponentInstallDialog(String title, String data) {
            super(title, data);
        }

        /**
         * The local list named data hides the text area field of the same name inside this method.
         */
        @Override
        public void doDialogPanel() {
            try {
                List<KeyValue> data = new ArrayList<>();
                // строки вида "ключ:значение", разделённые табуляцией
                getModuleService().componentAvailable().stream().forEach(l->{
                    String[] keyValues = l.split("\t");
                    String name = null;
                    String zipName = null;
                    String type = null;
                    for (int i = 0; i < keyValues.length; i++) {
                        if (keyValues[i].startsWith("type:")) {
                            type = keyValues[i].substring(5);
                            // Returning from the lambda drops the whole line, whatever field order
                            // it has, since the type check runs whenever the type field is
                            // reached.
                            if("app".equals(type)){ // компоненты типа app в список доступных не попадают
                                return;
                            }
                        } else if (keyValues[i].startsWith("name:")) {
                            name = keyValues[i].substring(5);
                        } else if (keyValues[i].startsWith("zipName:")) {
                            zipName = keyValues[i].substring(8);
                        }
                    }
                    // Lines without a name field are skipped. Entries are keyed by archive name
                    // and shown as the bracketed type plus name, so a line with type module and
                    // name abc displays as "[module] abc"; a missing type appears as "[null]".
                    if (name!=null) {
                        data.add(new KeyValue(zipName, "["+type+"] "+name));
                    }
                });
                // If the service call fails, the error is shown and the dialog is still laid out,
                // with an empty available list.
                availableComponent.setData(data);
            } catch (BGException e) {
                ClientUtils.showErrorMessageDialog(e);
            }

            // Each panel takes the next column of row 0, so the order of these calls fixes the
            // left-to-right order: selected list, move buttons, available list, info area.
            panel.add(getSelectedComponentPanel(), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 1.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            panel.add(getManageButtonPanel(),
                    new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(10, 3, 0, 3), 0, 0));
            panel.add(getAvailableComponentPanel(), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0,
                    1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            panel.add(getComponentInfoPanel(), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 1.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
        }

        private JPanel getSelectedComponentPanel() {
            JPanel panel = new JPanel(new GridBagLayout());
            panel.add(new JLabel("Выбранные компоненты:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1,
                    1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            panel.add(getJScrollPane(selectedComponent),
                    new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            return panel;
        }

        private JPanel getManageButtonPanel() {
            JButton aButton = new JButton("<<<");
            // The selected list sits to the left of the available one, so the left arrows move
            // picks into the selection and the right arrows move them back.
            aButton.addActionListener(e -> componentMove(availableComponent, selectedComponent));

            JButton dButton = new JButton(">>>");
            dButton.addActionListener(e -> componentMove(selectedComponent, availableComponent));

            JPanel panel = new JPanel(new GridBagLayout());
            panel.add(aButton, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
            panel.add(dButton, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
            // The glue takes all spare vertical space, keeping both buttons packed at the top of
            // their column.
            panel.add(Box.createGlue(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

            return panel;
        }

        private JPanel getAvailableComponentPanel() {
            JPanel panel = new JPanel(new GridBagLayout());

            panel.add(new JLabel("Доступные компоненты:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1,
                    1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            panel.add(getJScrollPane(availableComponent),
                    new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            return panel;
        }

        private JPanel getComponentInfoPanel() {
            // The area is read-only and wraps on word boundaries, so long descriptions stay within
            // the fixed column width.
            data.setMargin(new Insets(3, 3, 3, 3));
            data.setLineWrap(true);
            data.setWrapStyleWord(true);
            data.setEditable(false);

            JPanel panel = new JPanel(new GridBagLayout());

            panel.add(new JLabel("Информация о компоненте:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1,
                    1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0,
                    0));
            panel.add(new JScrollPane(data), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            return panel;
        }

        /**
         * The selected values are read into a list before the loop, so removing elements from the
         * source model does not disturb the iteration. Each entry is added to the target before
         * leaving the source, so it is never absent from both lists.
         */
        private void componentMove(BGUList<KeyValue> from, BGUList<KeyValue> to) {
            for (KeyValue keyValue : from.getSelectedValuesList()) {
                to.getModel().addElement(keyValue);
                from.getModel().removeElement(keyValue);
            }
        }

        /**
         * Setting the minimum as well as the preferred size stops GridBagLayout from shrinking a
         * list to nothing when the dialog is small, and keeps both lists the same 350 by 300 size.
         */
        private JScrollPane getJScrollPane(Component component) {
            Dimension dimension = new Dimension(350, 300);
            JScrollPane panel = new JScrollPane(component);
            panel.setMinimumSize(dimension);
            panel.setPreferredSize(dimension);

            return panel;
        }

        /**
         * The whole selected list is installed, not just highlighted entries. With an empty list
         * an error is shown and false is returned before any service call. Entries are installed
         * in list order; an exception from one install leaves doApply at once, so later entries
         * are not attempted and those already installed stay installed.
         */
        @Override
        public boolean doApply() throws Exception {
            List<KeyValue> keyValues = new ArrayList<>();

            for (int i = 0; i < selectedComponent.getModel().getSize(); i++) {
                keyValues.add(selectedComponent.getModel().getElementAt(i));
            }

            if (keyValues.isEmpty()) {
                ClientUtils.showErrorMessageDialog("Не выбранны компоненты");
                return false;
            }

            for (KeyValue keyValue : keyValues) {
                // установка выбранного компонента по имени архива
                getModuleService().componentInstall(keyValue.getKey());
            }

            return true;
        }
    }
}
