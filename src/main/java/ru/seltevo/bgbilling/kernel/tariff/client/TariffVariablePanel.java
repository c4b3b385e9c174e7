/*
 * Shows the tariff variables of one contract tariff in a table and lets the user filter them by
 * scope: all, global (plan id 0) or tariff-bound (plan id above 0), optionally limited to
 * overridden values. showTariffVariables loads the full list from ContractTariffService into
 * contractTariffVars. doFilterTariffVariables rebuilds the table model from that cached list each
 * time a filter control changes. Double-clicking a row opens ContractTariffVarDialog, which saves
 * or deletes the contract's own value through the service; the panel then reloads the list. The
 * value column shows the contract's own value in bold, or the default value in the normal font
 * when none is set.
 */
package ru.seltevo.bgbilling.kernel.tariff.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.DefaultTableCellRenderer;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffVar;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractTariffService;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVarType;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.model.IdTitle;

/**
 * Панель переменных тарифных планов для договора
 */
public class TariffVariablePanel
        extends BGUPanel
{
    /**
     * The three toggle buttons share this group so only one is selected at a time;
     * doFilterTariffVariables reads the action command ("all", "global" or "tariff") of the
     * selected one.
     */
    private ButtonGroup filterAccessories = new ButtonGroup();
    /**
     * When checked, only variables whose own value is non-null stay in the table.
     */
    private JCheckBox onlyReset = new JCheckBox("только переопределенные значения");

    private TariffVariableTableModel variableTableModel = new TariffVariableTableModel();
    /**
     * Holds the unfiltered list last loaded; the model only receives filtered copies, so switching
     * filters needs no new service call.
     */
    private List<ContractTariffVar> contractTariffVars = new ArrayList<ContractTariffVar>();

    @Override
    protected void jbInit() throws Exception
    {
        // The table font is the look-and-feel "Table.font" enlarged by two points; the cast
        // expects a FontUIResource under that key.
        FontUIResource font = (FontUIResource) UIManager.get("Table.font");

        BGUTable table = new BGUTable(variableTableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setAutoRowHeight(true);
        table.setFont(new FontUIResource(new Font(font.getName(), font.getStyle(), font.getSize() + 2)));
        table.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(final MouseEvent e)
            {
                // A left double-click edits the selected row. After the open() call, the list is
                // reloaded using the edited variable's contract tariff id, so an update or
                // deletion shows in the table.
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
                {
                    variableTableModel.optSelectedRow().ifPresentOrElse(tariffVar ->
                            {
                                new ContractTariffVarDialog("Редактирование тарифной переменной", tariffVar).open();
                                showTariffVariables(tariffVar.getContractTarifffId());
                            },
                            () -> ClientUtils.showErrorMessageDialog("Выберите строку"));
                }
            }
        });

        setLayout(new GridBagLayout());

        // The filter bar sits on row 0 and the scrolling table below it; only the table has
        // weights of 1.0, so it takes all the extra space.
        add(getTariffVariableTopPanel(), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        add(new JScrollPane(table), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 0, 0), 0, 0));
    }

    private JPanel getTariffVariableTopPanel()
    {
        // All three buttons share this listener, which ignores the event and re-reads the group's
        // current selection.
        ActionListener actionListener = actionEvent -> doFilterTariffVariables();

        // allButton starts selected, so filterAccessories.getSelection() is non-null from the
        // first filter run onward.
        JToggleButton allButton = new JToggleButton("все", true);
        allButton.setActionCommand("all");
        allButton.addActionListener(actionListener);
        filterAccessories.add(allButton);

        final JToggleButton globalButton = new JToggleButton("глобальные");
        globalButton.setActionCommand("global");
        globalButton.addActionListener(actionListener);
        filterAccessories.add(globalButton);

        final JToggleButton tariffButton = new JToggleButton("тарифные");
        tariffButton.setActionCommand("tariff");
        tariffButton.addActionListener(actionListener);
        filterAccessories.add(tariffButton);

        // A change listener also fires on pressed and rollover state changes, so one click may
        // rerun the filter several times; each run rebuilds from the cached list.
        onlyReset.addChangeListener(e -> doFilterTariffVariables());

        JPanel panel = new JPanel(new GridBagLayout());

        panel.add(new JLabel("Переменные:"), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(allButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        panel.add(globalButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(tariffButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(onlyReset, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 30, 0, 0), 0, 0));

        return panel;
    }

    /**
     * Отфильтровать переменные
     */
    public void doFilterTariffVariables()
    {
        List<ContractTariffVar> data = new ArrayList<>();
        // The selected button's action command decides the scope test below; the checkbox state is
        // applied on top of it.
        String access = filterAccessories.getSelection().getActionCommand();
        boolean add;

        for (ContractTariffVar tariffVar : contractTariffVars)
        {
            // Example: under "global", a variable with plan id 0 passes and one with plan id 7
            // fails; under "tariff" the result is reversed. A negative plan id passes only under
            // "all".
            add =
                    "all".equals(access) ||
                            "global".equals(access) && tariffVar.getTariffPlanId() == 0 ||
                            "tariff".equals(access) && tariffVar.getTariffPlanId() > 0;

            // This reduces to "checkbox off, or own value non-null"; a variable that relies only
            // on its default is dropped while the box is checked.
            add = add && (!onlyReset.isSelected() || onlyReset.isSelected() && tariffVar.getValue() != null);

            if (add)
            {
                data.add(tariffVar);
            }
        }

        // The model gets a new list each time, so clearing contractTariffVars later does not empty
        // the rows already shown.
        variableTableModel.setData(data);
    }

    /**
     * Показать переменные
     */
    public void showTariffVariables(int contractTariffId)
    {
        // A positive id fetches the list and filters it inside Async.ofWithTry, so filtering
        // happens after the new list is assigned. Zero or a negative id clears the cache and shows
        // an empty table.
        if (contractTariffId > 0)
        {
            Async.ofWithTry(() ->
            {
                contractTariffVars = getContext().getWebService(ContractTariffService.class, 0).contractTariffVars(contractTariffId);
                doFilterTariffVariables();
            });
        } else
        {
            // Clears the cached list in place; the model already holds its own list from the last
            // filter run.
            contractTariffVars.clear();
            doFilterTariffVariables();
        }
    }

    /**
     * Clears only the cache; the table keeps its rows until the next filter run or reset.
     */
    public void clearContractTariffVars()
    {
        contractTariffVars.clear();
    }

    /**
     * Очистить таблицу
     */
    public void reset()
    {
        // Empties the table but keeps contractTariffVars, so a later filter change shows the
        // cached rows again.
        variableTableModel.setData(new ArrayList());
    }

    /**
     * Модель таблицы переменных
     */
    class TariffVariableTableModel
            extends BGTableModel<ContractTariffVar>
    {
        public TariffVariableTableModel()
        {
            super(TariffVariableTableModel.class.getName());
        }

        @Override
        protected void initColumns()
        {
            // Column identifiers "type", "global", "title" and "value" are what getValue switches
            // on. "title" has no branch there and is handled by the base model.
            addColumn("Тип переменной", 200, 200,
                    300, "type", true,
                    HorizontalAlignmentTableCellRenderer.CENTER());

            addColumn("Глобальная", Boolean.class, 100, 100,
                    100, "global", true);

            addColumn("Название", 300, 400,
                    500, "title", true,
                    HorizontalAlignmentTableCellRenderer.LEFT());

            addColumn("Значение", 200, 250,
                    -1, "value", true, new ValueTableCellRenderer());
        }

        @Override
        public Object getValue(ContractTariffVar tariffVar, int column)
                throws BGException
        {
            String identifier = getIdentifier(column);

            if ("type".equals(identifier))
            {
                return tariffVar.getType().getTitle();
            } else if ("global".equals(identifier))
            {
                // Global means plan id 0, the same rule the "global" filter uses.
                return tariffVar.getTariffPlanId() == 0;
            } else if ("value".equals(identifier))
            {
                // The contract's own value wins; without one, the default value is shown.
                String value = tariffVar.getValue() == null ? tariffVar.getDefaultValue() : tariffVar.getValue();

                if ("list".equals(tariffVar.getType().getType()))
                {
                    // List values are stored as "id:title". For example, "5:North" displays as
                    // "North [#5]", while a value without a leading digits-and-colon prefix is
                    // shown unchanged.
                    return value.replaceFirst("^(\\d+):(.*)", "$2 [#$1]");
                } else
                {
                    return value;
                }
            } else
            {
                return super.getValue(tariffVar, column);
            }
        }
    }

    /**
     * Рендер для значения ячейки. Если значение переопределено - оно выделяется жирным шрифтом
     */
    class ValueTableCellRenderer
            extends DefaultTableCellRenderer
    {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // The bean is fetched by the row index passed in, to check whether the contract has
            // its own value.
            ContractTariffVar tariffVar = variableTableModel.getRows().get(row);
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
            // Bold marks a value the contract overrides; rows that show only the default use the
            // table's plain font.
            setFont(tariffVar.getValue() == null ? table.getFont() : table.getFont().deriveFont(Font.BOLD));
            return this;
        }
    }

    /**
     * Диалог редактирования тарифной переменной
     */
    class ContractTariffVarDialog
            extends BGEditorDialog<ContractTariffVar>
    {
        /**
         * Shows the default value; clicking it copies the default into the active editor.
         */
        private BGButton defaultValue = new BGButton();
        private BGTextField type = new BGTextField(15);
        private BGTextField title = new BGTextField(30);
        private BGTextField value = new BGTextField(30);
        private BGUComboBox<IdTitle> listValue = new BGUComboBox<>();
        private List<IdTitle> listItems = new ArrayList<>();
        /**
         * Fixed at construction. "list" swaps the text field for the combo box in the layout, the
         * default button and doApply.
         */
        private final String tariffVarEditorType;

        public ContractTariffVarDialog(String title, ContractTariffVar tariffVar)
        {
            super(title, tariffVar);

            tariffVarEditorType = tariffVar.getType().getType();

            // For list types the allowed items are fetched once here. On failure an error is shown
            // and listItems stays empty, so the combo offers no choices and doApply rejects the
            // null selection.
            if ("list".equals(tariffVarEditorType))
            {
                try
                {
                    listItems = TariffVariablePanel.this.getContext().getWebService(TariffService.class, 0).tariffVarListItems(tariffVar.getModuleId(), tariffVar.getType().getCode());

                } catch (Exception ex)
                {
                    ClientUtils.showErrorMessageDialog(ex);
                }
            }
        }

        @Override
        public void doDialogPanel()
        {
            // All fonts are derived from the title field's font, captured before title is
            // restyled.
            Font font = title.getFont();
            Color bgColor = title.getBackground();

            title.setHorizontalAlignment(SwingConstants.CENTER);
            // With a 12pt base font, title becomes 18pt, type and the default button 14.4pt, the
            // value field 20.4pt and the combo 18pt.
            title.setFont(font.deriveFont(Font.BOLD).deriveFont(font.getSize2D() * 1.5f));
            title.setEditable(false);
            title.setBackground(bgColor);

            type.setHorizontalAlignment(SwingConstants.CENTER);
            type.setFont(font.deriveFont(Font.BOLD).deriveFont(font.getSize2D() * 1.2f));
            type.setEditable(false);
            type.setBackground(bgColor);

            defaultValue.setHorizontalAlignment(SwingConstants.CENTER);
            defaultValue.setFont(font.deriveFont(Font.BOLD).deriveFont(font.getSize2D() * 1.2f));
            // For list types, the id prefix of the default is parsed (for example "5:North" gives
            // 5) and the item with that id is selected; for other types the default text is copied
            // as is.
            defaultValue.addActionListener(event ->
            {
                if ("list".equals(tariffVarEditorType))
                {
                    settListItem(Utils.parseInt(data.getDefaultValue().replaceAll("^(\\d+):.*", "$1")));
                } else
                {
                    value.setText(data.getDefaultValue());
                }
            });

            value.setHorizontalAlignment(SwingConstants.CENTER);
            value.setFont(font.deriveFont(Font.BOLD).deriveFont(font.getSize2D() * 1.7f));

            listValue.setFont(font.deriveFont(Font.BOLD).deriveFont(font.getSize2D() * 1.5f));
            listValue.setRenderer(new DefaultListCellRenderer()
            {
                @Override
                public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
                {
                    IdTitle item = (IdTitle) value;

                    JLabel component = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                    if (item != null)
                    {
                        // Items render as "title [#id]", the same format the table's value column
                        // uses.
                        component.setText(item.getTitle() + " [#" + item.getId() + "]");
                    }

                    component.setHorizontalAlignment(SwingConstants.CENTER);

                    return component;
                }
            });

            panel.add(new JLabel("Название:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            panel.add(title, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            panel.add(getDefaultValueAndTypePanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            panel.add(new JLabel("Значение:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
            // Only one editor is added to the layout, chosen by the variable's type.
            panel.add("list".equals(tariffVarEditorType) ? listValue : value, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));

            // The raw default stays in data for the button action; only the button label is
            // reformatted below for list types.
            String text = data.getDefaultValue();

            type.setText(data.getType().getTitle());
            title.setText(data.getTitle());

            if ("list".equals(tariffVarEditorType))
            {
                listValue.setData(listItems);
                // Selects the item whose id matches the stored own value. With no own value, id 0
                // is looked up, which selects nothing unless an item has id 0.
                settListItem(Utils.parseInt(data.getValue() != null ? data.getValue().replaceAll("^(\\d+):.*", "$1") : "0"));
                text = text.replaceAll("^(\\d+):(.*)", "$2 [#$1]");
            }

            defaultValue.setText(text);
            // The text field is filled even for list types, where it is not shown; doApply reads
            // it first and then replaces the content with the combo selection.
            value.setText(data.getValue());
        }

        private void settListItem(int listVarId)
        {
            // A linear search by id; if nothing matches, the selection is set to null and the
            // combo shows no item.
            listValue.setSelectedItem(listItems.stream()
                    .filter(item -> item.getId() == listVarId).findFirst()
                    .orElse(null));
        }

        private JPanel getDefaultValueAndTypePanel()
        {
            // One row with two equal cells, default value on the left and type on the right,
            // separated by a 10-pixel gap.
            JPanel panel = new JPanel(new GridLayout(1, 2, 10, 0));

            panel.add(getDefaultValuePanel());
            panel.add(getTypePanel());

            return panel;
        }

        private JPanel getDefaultValuePanel()
        {
            JPanel panel = new JPanel(new GridBagLayout());

            panel.add(new JLabel("Значение по умолчанию:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
            panel.add(defaultValue, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            return panel;
        }

        private JPanel getTypePanel()
        {
            JPanel panel = new JPanel(new GridBagLayout());

            panel.add(new JLabel("Тип переменной:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 5, 0, 0), 0, 0));
            panel.add(type, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            return panel;
        }

        @Override
        public boolean doApply()
                throws Exception
        {
            // COST values must parse as BigDecimal and match their own rendering at 2 or 0
            // decimals. "12.50" and "12" pass; "12.5" fails because it renders as "12.50" and
            // "13"; "1e3" and text with spaces fail. Validation uses the untrimmed text, while the
            // saved value below is trimmed.
            if (data.getType().equals(TariffVarType.COST))
            {
                try
                {
                    String text = value.getText();
                    BigDecimal bd = new BigDecimal(text);

                    if (!(bd.setScale(2, RoundingMode.HALF_UP).toString().equals(text) || bd.setScale(0, RoundingMode.HALF_UP).toString().equals(text)))
                    {
                        // Throwing sends a format mismatch to the same catch as a parse error, so
                        // both show one message and return false without saving.
                        throw new BGException("");
                    }
                } catch (Exception ex)
                {
                    ClientUtils.showErrorMessageDialog("Ошибка при вводе значения");

                    return false;
                }
            }

            String content = value.getText().trim();

            if ("list".equals(data.getType().getType()))
            {
                IdTitle idTitle = listValue.getSelectedItem();

                if (idTitle == null)
                {
                    ClientUtils.showErrorMessageDialog("Ошибка при вводе значения");

                    return false;
                }

                // List values are saved as "id:title", the format the table column and the default
                // button parse.
                content = idTitle.getId() + ":" + idTitle.getTitle();
            }

            data.setValue(content);

            // An empty value, or one equal to the default, deletes the contract's override on the
            // server instead of storing it; any other value is updated. super.doApply() runs only
            // after the service call returns without throwing.
            if (data.getValue().isEmpty() || data.getValue().equals(data.getDefaultValue()))
            {
                TariffVariablePanel.this.getContext().getWebService(ContractTariffService.class, 0).contractTariffVarDelete(data);
            } else
            {
                TariffVariablePanel.this.getContext().getWebService(ContractTariffService.class, 0).contractTariffVarUpdate(data);
            }

            return super.doApply();
        }
    }
}
