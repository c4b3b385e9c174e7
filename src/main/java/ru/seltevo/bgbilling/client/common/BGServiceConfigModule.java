/*
 * Lists a module's configurations in a table and lets the user create, edit, delete and activate
 * them, switching one card layout between the table, a pattern view and a text editor.
 * getMainPanel builds the three cards and a button bar, and every button reports to one listener
 * that dispatches on its action command. The edited flag and the enabled states kept in buttonMap
 * form the editing mode: while it is on, save, cancel and pattern are enabled, set is disabled,
 * and the new, edit and delete actions do nothing. Each service call that takes a module id maps a
 * negative context id to 0. The last state of the pattern toggle is stored in the user config
 * under "isPattern" and read back when a config is opened.
 */
package ru.seltevo.bgbilling.client.common;

import seltevo.billing.module.common.BGToggleButton;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import ru.seltevo.bgbilling.client.common.table.renderer.DatetimeTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.config.common.bean.ConfigData;
import ru.seltevo.bgbilling.kernel.config.common.bean.ConfigDataDto;
import ru.seltevo.bgbilling.kernel.config.common.service.ConfigService;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.GroupParent;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.function.Async;

/**
 * Панель для работы с конфигурациями модуля.
 */
public class BGServiceConfigModule extends BGUTabPanel implements GroupParent {
    private static final String BUTTON_SAVE = "save";
    private static final String BUTTON_CANCEL = "cancel";
    private static final String BUTTON_SET = "set";
    private static final String BUTTON_PATTERN = "pattern";
    /**
     * True while the editor or pattern card holds a config; the new, edit and delete actions
     * return at once while it is set.
     */
    private boolean edited = false;
    private String module = "service";
    /**
     * The record being edited; new and edit replace it, and save fills it from the fields before
     * sending it to the service.
     */
    private ConfigData configData = null;
    /**
     * Keyed by the BUTTON_* commands: ConfigButton constructors register themselves, and the
     * pattern toggle is added by hand, so every lookup below depends on both.
     */
    private Map<String, AbstractButton> buttonMap = new HashMap<>();
    private CardLayout tableCardLayout = new CardLayout();
    private BGConfigEditorPane configEditorPane = new BGConfigEditorPane();
    protected ConfigTableModel configTableModel = new ConfigTableModel();
    private JPanel tablePanel = new JPanel(tableCardLayout);
    private BGServiceConfigModulePatternPanel patternPanel = new BGServiceConfigModulePatternPanel();
    private JTextField configTitle = new JTextField();
    private ConfigService configService = null;
    /**
     * View code compared with the stored "isPattern" setting: 0 opens the editor card, 1 opens the
     * pattern card.
     */
    private static int defaultView = 0;

    @Override
    protected void jbInit() {
        setLayout(new GridBagLayout());
        this.add(getMainPanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    }

    private JPanel getMainPanel() {
        // These card names must match the names passed to tableCardLayout.show elsewhere in the
        // class.
        tablePanel.add(getInfoPanel(), "table");
        tablePanel.add(patternPanel, "pattern");
        tablePanel.add(getNotePanel(), "editor");
        ActionListener actionListener = event -> {
            switch (event.getActionCommand()) {
                case BUTTON_SAVE:
                    saveConfigButton_actionPerformed();
                    break;
                case BUTTON_SET:
                    setConfigButton_actionPerformed();
                    break;
                case BUTTON_CANCEL:
                    cancelConfigButton_actionPerformed();
                    break;
                case BUTTON_PATTERN:
                    patternConfigButton_actionPerformed();
                    break;
                default:
                    break;
            }
        };
        // Save and cancel start disabled and set starts enabled, which matches the non-editing
        // mode.
        ConfigButton saveConfigButton = new ConfigButton("Сохранить", false, BUTTON_SAVE, actionListener);
        ConfigButton cancelConfigButton = new ConfigButton("Отменить", false, BUTTON_CANCEL, actionListener);
        ConfigButton setConfigButton = new ConfigButton("Установить", BUTTON_SET, actionListener);
        // The pattern toggle is not a ConfigButton, so it does not register itself and is put into
        // buttonMap explicitly below.
        BGToggleButton patternConfigButton = new BGToggleButton();
        patternConfigButton.setMargin(new Insets(2, 4, 2, 2));
        patternConfigButton.setText("Шаблон");
        patternConfigButton.setEnabled(false);
        patternConfigButton.setActionCommand(BUTTON_PATTERN);
        patternConfigButton.addActionListener(actionListener);
        buttonMap.put(BUTTON_PATTERN, patternConfigButton);
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.add(saveConfigButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
        buttonPanel.add(cancelConfigButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        buttonPanel.add(setConfigButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 0, 10), 0, 0));
        // Only this cell has horizontal weight, so the extra width goes to it and the buttons stay
        // packed to the left.
        buttonPanel.add(patternConfigButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new BGTitleBorder(" Конфигурация "));
        panel.add(buttonPanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
        panel.add(tablePanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(10, 5, 5, 5), 0, 0));
        return panel;
    }

    private JPanel getInfoPanel() {
        BGUTable table = new BGUTable(configTableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A double left click opens the selected row, as the edit action does.
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                    performAction("edit");
                }
            }
        });
        JScrollPane scrollPane = new JScrollPane(table);
        // The list is reloaded through the init action each time the scroll pane gets a shown
        // event.
        scrollPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                performAction("init");
            }
        });
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        return panel;
    }

    private JPanel getNotePanel() {
        configEditorPane.setText("");
        configTitle.setMinimumSize(new Dimension(4, 24));
        configTitle.setPreferredSize(new Dimension(67, 24));
        configTitle.setText("");
        JPanel panel = new JPanel(new GridBagLayout());
        // The editor fills row 1 across both columns, below the title row and above the search
        // panel in row 2.
        panel.add(new JScrollPane(configEditorPane), new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        panel.add(new JLabel("Наименование: "), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        panel.add(configTitle, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        panel.add(getFindPanel(), new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(0, 3, 4, 3), 0, 0));
        return panel;
    }

    private JPanel getFindPanel() {
        JTextField findText = new JTextField();
        // "Find" always searches from the start; "Find next" and Enter in the field start at the
        // end of the current selection.
        BGButton find = new BGButton("Найти", "find", e -> find(findText.getText(), 0));
        ActionListener findListener = e -> find(findText.getText(), configEditorPane.getSelectionEnd());
        BGButton findNext = new BGButton("Найти далее", "findNext", findListener);
        findText.addActionListener(findListener);
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new BGTitleBorder(" Поиск по подстроке "));
        panel.add(findText, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(0, 5, 5, 0), 0, 0));
        panel.add(find, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
        panel.add(findNext, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        return panel;
    }

    /**
     * Case-insensitive search, done by lowercasing both texts, that wraps to the start. Example:
     * text "abcabc", search "bc": from offset 3 it selects 4..6; the next call passes 6, which
     * equals the length, so it restarts at 0 and selects 1..3.
     */
    private void find(String str, int offset) {
        String data = configEditorPane.getText().toLowerCase();
        str = str.toLowerCase();
        if (offset == data.length()) {
            offset = 0;
        }
        int index = data.indexOf(str, offset);
        if (index != -1) {
            configEditorPane.select(index, index + str.length());
            configEditorPane.getCaret().setSelectionVisible(true);
        } else if (offset > 0) {
            index = data.indexOf(str);
            if (index != -1) {
                configEditorPane.select(index, index + str.length());
                configEditorPane.getCaret().setSelectionVisible(true);
            }
        }
    }

    /**
     * New, edit and delete match on a command prefix, refresh only on the exact command; any other
     * command is ignored.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        final String actionCommand = actionEvent.getActionCommand();
        if (actionCommand.startsWith("new")) {
            performAction("new");
        } else if (actionCommand.startsWith("edit")) {
            performAction("edit");
        } else if (actionCommand.startsWith("delete")) {
            performAction("delete");
        } else if ("refresh".equals(actionCommand)) {
            performAction("refresh");
        }
    }

    /**
     * A negative module id is mapped to 0. The list loads asynchronously, while the pattern panel
     * is set up at once.
     */
    private void setConfigTableModelData() {
        int id = getContext().getModuleId();
        if (id < 0) {
            id = 0;
        }
        int configModuleId = id;
        // The list loads off the current thread, so the pattern panel below is set up without
        // waiting for it.
        Async.ofWithTry(() -> {
            configTableModel.setData(getConfigService().moduleConfigList(configModuleId));
        });
        patternPanel.init(module, id);
    }

    @Override
    protected void initActions() {
        // Init and refresh do the same work: they reload the list and reset the pattern panel.
        new BGActionInit(e -> setConfigTableModelData());
        new BGActionRefresh(e -> setConfigTableModelData());
        new BGActionNew(e -> {
            if (!edited) {
                edited = true;
                buttonMap.get(BUTTON_SAVE).setEnabled(true);
                buttonMap.get(BUTTON_CANCEL).setEnabled(true);
                buttonMap.get(BUTTON_SET).setEnabled(false);
                buttonMap.get(BUTTON_PATTERN).setEnabled(true);
                // A fresh record with no fields set; save fills it and passes it to
                // moduleConfigUpdate.
                configData = new ConfigData();
                configTitle.setText("");
                configEditorPane.setText("");
                tableCardLayout.show(tablePanel, "editor");
            }
        });
        new BGActionEdit(e -> {
            if (!edited) {
                ConfigDataDto configDataDto = configTableModel.getSelectedRow();
                if (configDataDto == null) {
                    ClientUtils.showErrorMessageDialog("Выберите конфиг");
                } else {
                    // If loading fails, the error is shown and the editor still opens, with an
                    // empty record.
                    try {
                        configData = getConfigService().moduleConfigGet(configDataDto.getId());
                    } catch (BGException ex) {
                        ClientUtils.showErrorMessageDialog(ex);
                        configData = new ConfigData();
                    }
                    configTitle.setText(configData.getTitle());
                    configEditorPane.setText(configData.getConfig());
                    edited = true;
                    buttonMap.get(BUTTON_SAVE).setEnabled(true);
                    buttonMap.get(BUTTON_CANCEL).setEnabled(true);
                    buttonMap.get(BUTTON_SET).setEnabled(false);
                    buttonMap.get(BUTTON_PATTERN).setEnabled(true);
                    // The pattern table is filled from the loaded text, so either card can be
                    // shown.
                    patternPanel.setDataPatternTable(configEditorPane.getText());
                    // Picks the card from the stored setting, defaulting to defaultView; for 1 the
                    // toggle is also selected, so a later save takes its text from the pattern
                    // panel.
                    switch (ClientSetup.getInstance().getUserConfig().getInt("isPattern", defaultView)) {
                        case 0:
                            tableCardLayout.show(tablePanel, "editor");
                            break;
                        case 1:
                            tableCardLayout.show(tablePanel, "pattern");
                            buttonMap.get(BUTTON_PATTERN).setSelected(true);
                            break;
                    }
                }
            }
        });
        new BGActionDelete(e -> {
            if (!edited) {
                ConfigDataDto configDataDto = configTableModel.getSelectedRow();
                if (configDataDto == null) {
                    ClientUtils.showErrorMessageDialog("Выберите конфиг");
                } else if (configDataDto.isActive()) {
                    ClientUtils.showErrorMessageDialog("Нельзя удалить активный конфиг");
                } else if (JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Удалить конфиг?", "Удаление",
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    try {
                        // The row leaves the model only after the service delete returns without
                        // an exception.
                        getConfigService().moduleConfigDelete(Math.max(getContext().getModuleId(), 0), configDataDto.getId());
                        configTableModel.deleteRow(configTableModel.getSelectedRow());
                    } catch (BGException ex) {
                        ClientUtils.showErrorMessageDialog(ex);
                    }
                }
            }
        });
    }

    void saveConfigButton_actionPerformed() {
        // A blank or whitespace-only title stops the save before any field of configData is
        // touched.
        if (configTitle.getText().trim().length() == 0) {
            ClientUtils.showErrorMessageDialog("Введите название");
            return;
        }
        // While the pattern card is active, its text is first copied into the editor so that the
        // saved config matches what the user sees.
        if (buttonMap.get(BUTTON_PATTERN).isSelected()) {
            configEditorPane.setText(patternPanel.getTextConfig());
        }
        int id = getContext().getModuleId();
        if (id < 0) {
            id = 0;
        }
        configData.setModuleId(id);
        // The edit time is taken on the client, and the title and text are trimmed before sending.
        configData.setLastEdited(new Date());
        configData.setTitle(configTitle.getText().trim());
        configData.setConfig(configEditorPane.getText().trim());
        try {
            getConfigService().moduleConfigUpdate(id, configData);
            // Editing mode ends only after a successful update; on a BGException the error is
            // shown and the editor stays open with its contents.
            performAction("refresh");
            edited = false;
            buttonMap.get(BUTTON_SAVE).setEnabled(false);
            buttonMap.get(BUTTON_CANCEL).setEnabled(false);
            buttonMap.get(BUTTON_SET).setEnabled(true);
            buttonMap.get(BUTTON_PATTERN).setEnabled(false);
            // Called before the card switch; it records the current view and also clears the
            // toggle.
            saveLastUsedView();
            tableCardLayout.show(tablePanel, "table");
        } catch (BGException ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    /**
     * Leaves the editor without saving; configData and the editor text stay as they are until the
     * next new or edit replaces them.
     */
    void cancelConfigButton_actionPerformed() {
        edited = false;
        buttonMap.get(BUTTON_SAVE).setEnabled(false);
        buttonMap.get(BUTTON_CANCEL).setEnabled(false);
        buttonMap.get(BUTTON_SET).setEnabled(true);
        buttonMap.get(BUTTON_PATTERN).setEnabled(false);
        tableCardLayout.show(tablePanel, "table");
        saveLastUsedView();
    }

    void setConfigButton_actionPerformed() {
        // Makes the selected row the active config, then refreshes so the active column is
        // updated; with no selection only an error is shown.
        configTableModel.optSelectedRow().ifPresentOrElse(configDataDto -> {
            try {
                getConfigService().moduleConfigActiveSet(Math.max(getContext().getModuleId(), 0), configDataDto.getId());
                performAction("refresh");
            } catch (BGException ex) {
                ClientUtils.showErrorMessageDialog(ex);
            }
        }, () -> ClientUtils.showErrorMessageDialog("Выберите конфиг"));
    }

    void patternConfigButton_actionPerformed() {
        // The toggle keeps both views in step: when selected, the editor text is loaded into the
        // pattern table; when cleared, the pattern's text is written back into the editor.
        if (buttonMap.get(BUTTON_PATTERN).isSelected()) {
            patternPanel.setDataPatternTable(configEditorPane.getText());
            tableCardLayout.show(tablePanel, "pattern");
        } else {
            configEditorPane.setText(patternPanel.getTextConfig());
            tableCardLayout.show(tablePanel, "editor");
        }
    }

    private void saveLastUsedView() {
        // Example: toggle selected gives 1, which differs from defaultView 0, so "1" is stored;
        // toggle cleared gives 0, so "default" is stored instead.
        int sel = buttonMap.get(BUTTON_PATTERN).isSelected() ? 1 : 0;
        if (sel != defaultView) {
            ClientSetup.getInstance().getUserConfig().set("isPattern", String.valueOf(sel));
        } else {
            ClientSetup.getInstance().getUserConfig().set("isPattern", "default");
        }
        // Cleared so that the next edit starts with the toggle off unless the stored setting
        // selects it again.
        buttonMap.get(BUTTON_PATTERN).setSelected(false);
    }

    private ConfigService getConfigService() {
        // Fetched from the context on first use and cached for the life of the panel.
        if (configService == null) {
            configService = getContext().getPort(ConfigService.class);
        }
        return configService;
    }

    class ConfigTableModel extends BGTableModel<ConfigDataDto> {
        public ConfigTableModel() {
            // The class name is passed to the base model as its identifier.
            super(ConfigTableModel.class.getName());
        }

        @Override
        protected void initColumns() {
            addColumnId();
            // Columns are bound by the property names given here, such as "active", "lastEdited",
            // "title" and "userName".
            addColumn("Активная", 80, 80, 80, "active", true);
            addColumn("Дата", 150, 160, 170, "lastEdited", true, DatetimeTableCellRenderer.DEFAULT_DDMMYYYY_HHMMSS());
            addColumn("Название", -1, -1, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Пользователь", 200, 250, 300, "userName", true, HorizontalAlignmentTableCellRenderer.CENTER());
        }
    }

    /**
     * Кнопка на панели конфигурации
     */
    class ConfigButton extends BGButton {
        /**
         * Buttons built with this constructor start enabled.
         */
        ConfigButton(String text, String actionCommand, ActionListener actionListener) {
            this(text, true, actionCommand, actionListener);
        }

        ConfigButton(String text, boolean enabled, String actionCommand, ActionListener actionListener) {
            setText(text);
            setEnabled(enabled);
            setActionCommand(actionCommand);
            setMargin(new Insets(2, 4, 2, 4));
            addActionListener(actionListener);
            //noinspection ThisEscapedInObjectConstruction
            buttonMap.put(actionCommand, this);
        }
    }
}
