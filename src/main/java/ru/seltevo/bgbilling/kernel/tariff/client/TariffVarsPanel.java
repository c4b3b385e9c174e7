/*
 * Shows the tariff variables of one tariff plan in a single-selection table and lets the user add,
 * edit or delete them through a toolbar, with a modal editor dialog for add and edit. Call
 * setTariffPlanId before loadTariffVars. loadTariffVars fetches the plan's variables through the
 * supplied TariffService and, while the shared module list is still empty, fills it from
 * ModuleService. That module list feeds the table's module column and the editor's module and type
 * choices. Every add, edit and delete calls the service and then reloads the table, even when the
 * call failed and an error was shown.
 */
package ru.seltevo.bgbilling.kernel.tariff.client;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGToolBar;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVar;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVarType;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGOptionPane;
import ru.seltevo.common.client.BGUAction;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.IdTitle;

/**
 * Панель для управления переменными тарифных планов.
 */
public class TariffVarsPanel extends BGUPanel {
    /**
     * Stamped on new variables and used as the only plan id when loading; it stays 0 until
     * setTariffPlanId is called.
     */
    private int tariffPlanId = 0;
    /**
     * get() is called anew for each service request, so every action works with whatever service
     * the supplier returns at that moment.
     */
    private Supplier<TariffService> tariffServiceSupplier;
    private VarsTableModel tableModel = new VarsTableModel();
    /**
     * Filled lazily by loadTariffVars. While it is empty, every row's module column shows "любой"
     * and the editor offers only the "Любой" entry.
     */
    private List<BGModule> modules = new ArrayList<>();

    /**
     * Конструктор панели для управления переменными тарифных планов.
     *
     * @param tariffServiceSupplier {@link Supplier<TariffService>}
     */
    public TariffVarsPanel(Supplier<TariffService> tariffServiceSupplier) {
        this.tariffServiceSupplier = tariffServiceSupplier;
    }

    /**
     * Инициализация пользовательского интерфейса.
     */
    @Override
    protected void jbInit() throws Exception {
        BGUTable table = new BGUTable(tableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A left-button double-click reuses editAction. The null event is harmless because
        // editAction never reads its argument.
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                    editAction.actionPerformed(null);
                }
            }
        });

        // панель инструментов и таблица переменных
        setLayout(new GridBagLayout());
        // Weight-y 0 keeps the toolbar at its natural height in the first row, anchored west.
        add(getToolBar(), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
        // RELATIVE places the table below the toolbar; weights 1/1 with BOTH give it all remaining
        // space.
        add(new JScrollPane(table), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
    }

    /**
     * Возвращает панель инструментов.
     */
    private BGToolBar getToolBar() {
        BGToolBar toolBar = new BGToolBar(true);
        toolBar.setFloatable(false);

        /* Создание новой переменной */
        toolBar.add(new BGUAction("add", "Новая тарифная переменной", ClientUtils.getIcon("add")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A fresh variable has no id, so VarEditor treats it as new and leaves the module
                // and type combos enabled.
                TariffVar tariffVar = new TariffVar();
                tariffVar.setTariffPlanId(tariffPlanId);

                VarEditor editor = new VarEditor("Новая тарифная переменной", tariffVar);
                editor.open();

                // The service is called only when the dialog reports it was applied; a cancelled
                // dialog changes nothing.
                if (editor.isDoApply()) {
                    try {
                        tariffServiceSupplier.get().tariffVarUpdate(editor.getData());
                    } catch (BGException ex) {
                        ClientUtils.showErrorMessageDialog(ex);
                    }
                    // The reload happens even after an error, so the table always shows the
                    // server's current state.
                    loadTariffVars();
                }
            }
        });

        toolBar.add(Box.createHorizontalStrut(5));

        /* Действие Редактировать переменную */
        toolBar.add(editAction);

        toolBar.add(Box.createHorizontalStrut(5));

        /* Действие удаления переменной */
        toolBar.add(new BGUAction("delete", "Удаление тарифной переменной", ClientUtils.getIcon("delete")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // getSelectedRow yields null when no row is selected; the check below relies on
                // that.
                TariffVar tariffVar = tableModel.getSelectedRow();
                if (tariffVar == null) {
                    ClientUtils.showErrorMessageDialog("Выберите строку для удаления");
                    return;
                }

                // Variables with a positive top id cannot be deleted from here; the message points
                // to the parent tariff instead.
                if (tariffVar.getTopId() > 0) {
                    ClientUtils.showErrorMessageDialog("Удаление запрещено (удаляется через родительский тариф)");
                    return;
                }

                // Deletion proceeds only after the user confirms, with the variable's title shown
                // in the prompt.
                if (ClientUtils.confirmDelete(tariffVar.getTitle())) {
                    try {
                        tariffServiceSupplier.get().tariffVarDelete(tariffVar.getId());
                    } catch (BGException ex) {
                        ClientUtils.showErrorMessageDialog(ex);
                    }
                    loadTariffVars();
                }
            }
        });

        return toolBar;
    }

    /**
     * Устанавливает данные в таблицу.
     *
     * @param tatiffVars Список тарифных переменных
     */
    public void setData(List<TariffVar> tatiffVars) {
        tableModel.setData(tatiffVars);
    }

    /**
     * Выполняет загрузку тарифных переменных тарифных планов.
     */
    public void loadTariffVars() {
        try {
            // Requests the variables of exactly one plan, the current tariffPlanId, passing null
            // as the first argument.
            setData(tariffServiceSupplier.get().tariffVars(null, Arrays.asList(tariffPlanId)));
            // The module list is fetched from ModuleService port 0 only while it is empty, so
            // normally it is loaded once per panel.
            if (modules.isEmpty()) {
                modules.addAll(getContext().getPort(ModuleService.class, 0).moduleList());
            }
        } catch (BGException ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    /**
     * Модель отображения списка переменных.
     */
    class VarsTableModel extends BGTableModel<TariffVar> {

        /**
         * Конструктор.
         */
        public VarsTableModel() {
            // The model's identifier is the class name, giving one per-class key for this table
            // model.
            super(VarsTableModel.class.getName());
        }

        /**
         * Инициализация заголовков столбцов таблицы.
         */
        @Override
        protected void initColumns() {
            // Each column's last string is the identifier that getValue switches on. "upId" is
            // declared Boolean so the inherited flag renders as a checkbox.
            addColumn("Наслед.", Boolean.class, 80, 80, 80, "upId", true);
            addColumn("Модуль", 100, 200, 300, "moduleId", true, HorizontalAlignmentTableCellRenderer.CENTER());
            addColumn("Тип", 100, 150, 200, "type", true, HorizontalAlignmentTableCellRenderer.CENTER());
            addColumn("Название", 100, 150, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Значение по умолчанию", 150, 200, -1, "defaultValue", true, HorizontalAlignmentTableCellRenderer.LEFT());
        }

        /**
         * Получение отображаемых данных столбов таблицы.
         */
        @Override
        public Object getValue(TariffVar tariffVar, int column) throws BGException {
            String identifier = getIdentifier(column);

            if ("moduleId".equals(identifier)) {
                // Looks up the module title by id. An id with no match, for example 0, shows
                // "любой".
                return modules.stream().filter(bgModule -> bgModule.getId() == tariffVar.getModuleId()).findAny().map(bgModule -> bgModule.getTitle()).orElse("любой");
            } else if ("upId".equals(identifier)) {
                // Any positive upId marks the row as inherited.
                return tariffVar.getUpId() > 0;
            } else if ("type".equals(identifier)) {
                return tariffVar.getType() != null ? tariffVar.getType().getTitle() : "";
            } else if ("defaultValue".equals(identifier)) {
                // getDefaultValue must not be null here, because isEmpty is called on it directly.
                String value = tariffVar.getDefaultValue();
                // An inherited variable whose own default is empty shows its parent's default
                // instead.
                if(tariffVar.getUpId() > 0 && value.isEmpty()) {
                    value = tariffVar.getParentDefaultValue();
                }
                // List-type defaults are stored as "id:title" and shown as "title [#id]", for
                // example "12:Gold" becomes "Gold [#12]". Values without a leading digits-colon
                // prefix are shown unchanged.
                return tariffVar.getType() != null && "list".equals(tariffVar.getType().getType())
                        ? value.replaceFirst("^(\\d+):(.*)", "$2 [#$1]")
                        : value;
            }

            // Columns not handled above, such as "title", are resolved by the base model from the
            // identifier.
            return super.getValue(tariffVar, column);
        }
    }

    /**
     * Действие Редактировать переменную
     */
    BGUAction editAction = new BGUAction("edit", "Редактировнаие тарифной переменной", ClientUtils.getIcon("edit")) {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Shared by the toolbar button and the table double-click. It opens the editor on the
            // selected variable, and because that variable has an id, the module and type stay
            // locked.
            TariffVar tariffVar = tableModel.getSelectedRow();
            if (tariffVar == null) {
                ClientUtils.showErrorMessageDialog("Выберите строку для редактирования");
                return;
            }

            VarEditor editor = new VarEditor("Редактирование тарифной переменной", tariffVar);
            editor.open();

            if (editor.isDoApply()) {
                try {
                    tariffServiceSupplier.get().tariffVarUpdate(editor.getData());
                } catch (BGException ex) {
                    ClientUtils.showErrorMessageDialog(ex);
                }
                loadTariffVars();
            }
        }
    };

    /**
     * Only stores the id. The caller must call loadTariffVars afterwards to refresh the table.
     */
    public void setTariffPlanId(int tariffPlanId) {
        this.tariffPlanId = tariffPlanId;
    }

    /**
     * диалог редактирования тарифной переменной.
     */
    private class VarEditor extends BGEditorDialog<TariffVar> {
        /**
         * Модуль.
         */
        private BGUComboBox<IdTitle> module = new BGUComboBox<>();
        /**
         * Тип переменной.
         */
        private BGUComboBox<TariffVarType> varType = new BGUComboBox<>();
        /**
         * Комбобокс для выбора значения по умолчанию из списка,
         * если тип переменной - LIST
         */
        private BGUComboBox<IdTitle> varListDefault = new BGUComboBox<>();
        /**
         * Текстовое поле наименования переменной.
         */
        private JTextField varTitle = new JTextField(30);
        /**
         * Текстовое поле значения по умолчанию, если тип переменной отличается от LIST
         */
        private JTextField varDefault = new JTextField(30);
        /**
         * Список идентификатор-наименование модулей.
         */
        private List<IdTitle> moduleItems = new ArrayList<>();
        /**
         * Список идентификатор-наименование значений по умолчанию,
         * если тип переменной LIST.
         */
        private List<IdTitle> varListItems = new ArrayList<>();

        /**
         * Конструктор диалога редактирования тарифной переменной.
         *
         * @param title   Наименование диалога
         * @param tariffVar Редактируемая переменная.
         */
        public VarEditor(String title, TariffVar tariffVar) {
            super(title, tariffVar);
            // "Любой" with id 0 always comes first; it is the fallback selection and matches
            // variables whose module id is 0.
            moduleItems.addAll(Arrays.asList(new IdTitle(0, "Любой")));
            // Takes a snapshot of the panel's module list as it is when the dialog is built.
            modules.forEach(bgModule -> moduleItems.add(new IdTitle(bgModule.getId(), bgModule.getTitle())));

            // Both default-value widgets start hidden; the varType listener's cardLayout.show call
            // is what makes one of them visible.
            varDefault.setVisible(false);
            varListDefault.setVisible(false);
        }

        /**
         * Создает диалоговые компоненты и размещает их в диалоге.
         */
        @Override
        public void doDialogPanel() {
            CardLayout cardLayout = new CardLayout();
            JPanel varDefaultPanel = new JPanel(cardLayout);
            // The card names "text" and "list" must match the names passed to cardLayout.show
            // below.
            varDefaultPanel.add(varDefault, "text");
            varDefaultPanel.add(varListDefault, "list");

            // gridy moves to the next row only after each row's field is added, so each label and
            // its field share a row.
            int gridy = 0;
            panel.add(new JLabel("Модуль:"), new GridBagConstraints(0, gridy, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            panel.add(module, new GridBagConstraints(1, gridy++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            panel.add(new JLabel("Тип:"), new GridBagConstraints(0, gridy, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            panel.add(varType, new GridBagConstraints(1, gridy++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            panel.add(new JLabel("Имя:"), new GridBagConstraints(0, gridy, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            panel.add(varTitle, new GridBagConstraints(1, gridy++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
            panel.add(new JLabel("Значение по умолчанию:"), new GridBagConstraints(0, gridy, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            panel.add(varDefaultPanel, new GridBagConstraints(1, gridy++, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

            // Despite its name, this flag is true only for a new variable (id below 1). Module and
            // type can be changed only then.
            boolean edit = data.getId() < 1;
            module.setData(moduleItems);
            module.setEnabled(edit);
            // Registered before the initial selection below, so that selection also fills the type
            // combo for the chosen module.
            module.addItemListener(e -> {
                if(e.getStateChange() == ItemEvent.SELECTED) {

                    setVarTypeItems();
                }
            });
            // Clearing the selection first ensures the following setSelectedItem is a real change,
            // so SELECTED fires even if that item was already selected.
            module.setSelectedIndex(-1);
            // Falls back to "Любой" when the variable's module id is not among the items.
            module.setSelectedItem(moduleItems.stream()
                    .filter(item -> item.getId() == data.getModuleId())
                    .findFirst()
                    .orElse(moduleItems.get(0)));

            varType.setEnabled(edit);
            // The "list" card is shown for list types and the "text" card for every other
            // type. The list items are fetched only when the list card is
            // shown.
            varType.addItemListener(e -> {
                if(e.getStateChange() == ItemEvent.SELECTED) {
                    String type = varType.getSelectedItem().getType();
                    cardLayout.show(varDefaultPanel, "list".equals(type) ? "list" : "text");
                    if("list".equals(type)) {
                        setVarListItems();
                    }
                }
            });
            // A new variable without a type skips preselection, which leaves the choice to the
            // user.
            if(data.getType() != null) {
                varType.setSelectedItem(data.getType());
            }
            varTitle.setText(data.getTitle());
            // The title can be edited only for non-inherited variables (upId 0).
            varTitle.setEnabled(data.getUpId() == 0);
            // Uses the same parent-default fallback as the table, for inherited variables with an
            // empty own default.
            varDefault.setText(data.getUpId() > 0 && data.getDefaultValue().isEmpty()
                    ? data.getParentDefaultValue()
                    : data.getDefaultValue());
        }

        /**
         * Выполняет установку данных в список значения по умолчанию,
         * если тип переменной - Список.
         */
        private void setVarListItems() {
            // Both combos must have a selection, because their items are dereferenced directly.
            // The list items are fetched from the service each time the list card is shown.
            int moduleId = module.getSelectedItem().getId();
            String varTypeCode = varType.getSelectedItem().getCode();
            try {
                varListItems = tariffServiceSupplier.get().tariffVarListItems(moduleId, varTypeCode);

                varListDefault.setData(varListItems);
                // Prefers the parent default for inherited variables with an empty own default,
                // matching the table and text field.
                String value = data.getUpId() > 0 && data.getDefaultValue().isEmpty()
                        ? data.getParentDefaultValue()
                        : data.getDefaultValue();
                // Only values of the stored "id:title" form drive the preselection. For example
                // "7:Basic" selects the item with id 7, or the first item if id 7 is absent.
                if(value.matches("^\\d+:.*$")) {
                    int id = Utils.parseInt(value.substring(0, value.indexOf(":")));
                    varListDefault.setSelectedItem(
                            varListItems.stream().filter(item -> item.getId() == id)
                                    .findFirst().orElse(varListItems.get(0)));
                }
            } catch (Exception ex) {
                // Any failure, including the service call, is shown in an error dialog and leaves
                // the combo as it is.
                ClientUtils.showErrorMessageDialog(ex);
            }
        }

        /**
         * Выполняет установку типов переменнных для выбранного модуля.
         */
        private void setVarTypeItems() {
            // Keeps every type with no module restriction, plus types whose module names include
            // the selected module's name. For "Любой" (id 0) no module matches, so the name used
            // is null.
            int moduleId = module.getSelectedItem().getId();
            List<TariffVarType> tariffVarTypes = new ArrayList<>();
            Arrays.asList(TariffVarType.values()).forEach(type -> {
                BGModule bgModule = modules.stream()
                        .filter(m -> m.getId() == moduleId)
                        .findFirst().orElse(null);
                String moduleName = bgModule != null ? bgModule.getName() : null;
                if (type.getModuleName() == null || Arrays.asList(type.getModuleName()).contains(moduleName)) {
                    tariffVarTypes.add(type);
                }
            });
            // Replacing the type items can change the type selection, which in turn switches the
            // default-value card through the varType listener.
            varType.setData(tariffVarTypes);
        }

        /**
         * Выполняет проверку введенных данных и установку значений в объект {@link TariffVar}.
         */
        @Override
        public boolean doApply() throws Exception {
            // проверка значения по умолчанию для переменной типа COST
            if (varType.getSelectedItem().equals(TariffVarType.COST)) {
                // COST accepts only text equal to its own 2-decimal or 0-decimal rendering. "10"
                // and "10.50" pass, while "10.5", "1e2" and empty text fail.
                try {
                    String text = varDefault.getText();
                    BigDecimal bigDecimal = new BigDecimal(text);
                    if (!bigDecimal.setScale(2, RoundingMode.HALF_UP).toString().equals(text)
                            && !bigDecimal.setScale(0, RoundingMode.HALF_UP).toString().equals(text)) {
                        // The exception only routes control into the catch below, which shows the
                        // shared error message.
                        throw new BGException("");
                    }
                } catch (Exception e) {
                    ClientUtils.showErrorMessageDialog("Ошибка при вводе значения по умолчанию");
                    return false;
                }
            } else if ("long".equals(varType.getSelectedItem().getType())) {
                // For "long" types only digits are accepted. Empty text passes because \d* matches
                // it, and a minus sign is rejected.
                String text = varDefault.getText();
                if (!text.matches("^\\d*$")) {
                    ClientUtils.showErrorMessageDialog("Ошибка при вводе значения по умолчанию, должно быть число");
                    return false;
                }
            }

            // The fields are written to data only after validation has passed, so a rejected input
            // leaves the variable untouched.
            data.setType(varType.getSelectedItem());
            data.setModuleId(module.getSelectedItem().getId());
            data.setTitle(varTitle.getText().trim());
            if("list".equals(varType.getSelectedItem().getType())) {
                IdTitle selectedItem = varListDefault.getSelectedItem();
                // A list default is stored as "id:title", the form that the table and
                // setVarListItems parse.
                data.setDefaultValue(selectedItem.getId() + ":" + selectedItem.getTitle());
            } else {
                data.setDefaultValue(varDefault.getText().trim());
            }

            // The base class decides the final result after the fields have been copied.
            return super.doApply();
        }

        /**
         * При отмене диалога редактируемые данные сбрасываются.
         */
        @Override
        protected BGOptionPane getBGOptionPane() {
            // Cancelling replaces the default cancel handling by setting the edited object to
            // null.
            return new BGOptionPane(panel, title) {
                @Override
                protected void doCancel() {
                    VarEditor.this.data = null;
                }
            };
        }
    }
}
