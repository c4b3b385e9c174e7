/*
 * Shows and edits the general settings of a contract pattern as a two-column table of named Param
 * rows, with a master-settings panel below it. A double-click opens one of three editor dialogs,
 * chosen by which Param object the selected row is. setData fills the option lists from contract
 * services and the module XML, and loads domains and contract parameters through Async.
 * setPatternData copies a ContractPattern into the Params, resetData restores the defaults, and
 * setRequestData writes the Params and master-panel values into a Request. setData must run before
 * the table shows the domain row or an editor opens for it, because domainValues is null until
 * then.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.client;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.admin.web.common.service.BGWebService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPattern;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractStatusService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.directories.domain.common.bean.Domain;

public class PatternGeneralPanel extends PatternBaseTabPanel {
    /**
     * Request attribute name under which setRequestData stores the chosen comment-pattern id.
     */
    private static final String TITLE_PATTERN_ID = "title_pattern_id";

    /**
     * Fixed two-entry option sets for the toggle editors; index 0 and 1 become the two buttons,
     * and index 0 is the display fallback in getVal.
     */
    private List<KeyValue> faceValues = Arrays.asList(new KeyValue("0", "Физическое"), new KeyValue("1", "Юридическое"));
    private List<KeyValue> modeValues = Arrays.asList(new KeyValue("0", "Кредит"), new KeyValue("1", "Дебет"));
    private List<KeyValue> limitModeLKValues = Arrays.asList(new KeyValue("on", "Разблокировано"), new KeyValue("off", "Заблокировано"));
    private List<KeyValue> patternModeValues = Arrays.asList(new KeyValue("basic", "Базовый"), new KeyValue("master", "Мастер"));
    /**
     * Filled by setData, which clears them first; the table and the list editors read them by
     * reference, so refilling them updates both without rebinding.
     */
    private List<KeyValue> statusValues = new ArrayList<>();
    private List<KeyValue> webMenuValues = new ArrayList<>();
    private List<KeyValue> parameterValues = new ArrayList<>();
    private List<KeyValue> commentPatternValues = new ArrayList<>();

    /**
     * Set in setData; until then these are null.
     */
    private Async<List<KeyValue>> domainValues;
    private Async<List<IdTitle>> contractParameterValues;

    /**
     * Each Param carries a row label and a string value, and its constructor default matches what
     * resetData restores.
     */
    private Param paramPatternName = new Param("Шаблон имени", "");
    private Param paramLifetime = new Param("Время жизни (дни, 0 - неограничено)", "0");
    private Param paramLimit = new Param("Лимит", "0");
    private Param paramLimitModeLK = new Param("Режим управления лимитом в ЛК", "off");
    private Param paramFace = new Param("Лицо", "0");
    private Param paramMode = new Param("Режим договора", "0");
    private Param paramStatus = new Param("Статус договора", "0");
    private Param paramDomain = new Param("Домен", "0");
    private Param paramCommentPattern = new Param("Шаблон комментария договора", "0");
    private Param paramParameter = new Param("Группа параметров договора", "0");
    private Param paramWebMenu = new Param("Web-меню", "-1");
    private Param paramPatternMode = new Param("Режим шаблона", "basic");

    /**
     * The order of this list is the row order of the table.
     */
    private List<Param> params = Arrays.asList(paramPatternName, paramLifetime, paramLimit, paramLimitModeLK,
                paramFace, paramMode, paramStatus, paramCommentPattern, paramParameter, paramDomain, paramWebMenu, paramPatternMode
            );

    private PatternMasterPanel patternMasterPanel;
    private GeneralParamTableModel paramTableModel = new GeneralParamTableModel();

    public PatternGeneralPanel(Document moduleDoc) {
        patternMasterPanel = new PatternMasterPanel();

        // The table font is the look-and-feel table font enlarged by two points, and the row
        // height is that font's line height plus 3 pixels of padding.
        FontUIResource font = (FontUIResource) UIManager.get("Table.font");
        font = new FontUIResource(new Font(font.getName(), font.getStyle(), font.getSize() + 2));

        int fontHeight = getFontMetrics(font).getHeight() + 3;

        BGUTable table = new BGUTable(paramTableModel);
        table.setFont(font);
        table.setRowHeight(fontHeight);
        // Only a left-button double-click opens an editor, so single clicks still just select a
        // row.
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                    openEditor();
                }
            }
        });

        // The model holds the Param objects themselves, so any later setValue on a field shows up
        // once the table is repainted or fireTableDataChanged is called.
        paramTableModel.setData(params);

        setLayout(new GridBagLayout());
        // The table takes all extra space (weight 1,1), and the master panel below gets a fixed
        // 300x400 size with no vertical weight.
        add(new JScrollPane(table), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1d, 1d, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(BGSwingUtilites.setDimension(patternMasterPanel, 300, 400),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1d, 0d, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                        new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Picks the editor by object identity with the Param fields: two-choice settings get toggle
     * buttons, free values get a regex-checked text field, and lookup values get a combo box. A
     * row that matches none of these opens nothing.
     */
    private void openEditor() {
        Param param = paramTableModel.getSelectedRow();
        if (param == paramLimitModeLK)
            new Editor2(param.name, param, limitModeLKValues.get(0), limitModeLKValues.get(1)).open();
        else if (param == paramFace)
            new Editor2(param.name, param, faceValues.get(0), faceValues.get(1)).open();
        else if (param == paramMode)
            new Editor2(param.name, param, modeValues.get(0), modeValues.get(1)).open();
        else if (param == paramPatternMode)
            new Editor2(param.name, param, patternModeValues.get(0), patternModeValues.get(1)).open();
        else if (param == paramPatternName)
            new EditorText(param.name, param, ".*").open();
        else if (param == paramLifetime)
            new EditorText(param.name, param, "^\\d+$").open();
        else if (param == paramLimit)
            new EditorText(param.name, param, "^-?\\d+$").open();
        else if (param == paramStatus)
            new EditorList(param.name, param, statusValues).open();
        else if (param == paramDomain)
            new EditorList(param.name, param, domainValues.get()).open();
        else if (param == paramCommentPattern)
            new EditorList(param.name, param, commentPatternValues).open();
        else if (param == paramParameter)
            new EditorList(param.name, param, parameterValues).open();
        else if (param == paramWebMenu)
            new EditorList(param.name, param, webMenuValues).open();
    }

    /**
     * Rebuilds every lookup list from scratch, so repeated calls do not duplicate entries.
     */
    @Override
    public void setData(Document document) {
        statusValues.clear();
        webMenuValues.clear();
        parameterValues.clear();
        commentPatternValues.clear();

        // The default web-menu entry is added first so that it sits at index 0, which is the
        // fallback entry in getVal and EditorList and matches the "-1" default of paramWebMenu.
        webMenuValues.add(new KeyValue("-1", "По умолчанию"));

        // Both service calls share one try block: if the status list fails, the web-menu list is
        // not loaded either, an error dialog is shown, and the method carries on with the
        // remaining lists.
        try {
            getContext().getWebService(ContractStatusService.class, 0).getStatusList(false)
                    .forEach(a -> statusValues.add(new KeyValue(String.valueOf(a.getId()), a.getTitle())));

            getContext().getPort(BGWebService.class).webMenuList(false)
                    .forEach(a -> webMenuValues.add(new KeyValue(String.valueOf(a.getId()), a.getGuiTitle())));
        } catch (Exception ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }

        // Keeps only attributes whose type is above 0 and labels each one with its type name in
        // brackets, for example "Phone [text]".
        contractParameterValues = Async.of(() -> {
            List<IdTitle> values = new ArrayList<>();
            getContext().getWebService(ContractParameterService.class, 0).contractParameterGroupAttrList().stream()
                    .filter(a -> a.getType() > 0)
                    .forEach(a -> values.add(new IdTitle(a.getId(), a.getTitle() + " [" + a.getTypeName() + "]")));
            return values;
        });

        // The list starts with a "---" entry keyed "0", which matches the default domain value, so
        // an unset domain shows that entry. Every other domain gets its full ancestor path as its
        // label.
        domainValues = Async.of(() -> {
            List<Domain> domains = getContext().getDirectory(Domain.class, 0).list();
            List<KeyValue> domainsWithoutParents = new ArrayList<>(domains.size() + 1);

            KeyValue separator = new KeyValue("0", "---");
            domainsWithoutParents.add(separator);

            domains.forEach(a -> {
                KeyValue keyValue = new KeyValue(String.valueOf(a.getId()), null);
                buildDomainPath(domains, a.getId(), keyValue);
                domainsWithoutParents.add(keyValue);
            });

            return domainsWithoutParents;
        });

        // Comment patterns and parameter groups come from the module XML passed in: each row's id
        // attribute becomes the key and its radio attribute the label.
        XMLUtils.selectElements(document, "//comment_patterns/data/row").forEach(a -> commentPatternValues.add(
                new KeyValue(a.getAttribute("id"), a.getAttribute("radio"))
        ));

        XMLUtils.selectElements(document, "//parameters/data/row").forEach(a -> parameterValues.add(
                new KeyValue(a.getAttribute("id"), a.getAttribute("radio"))
        ));

        // The master panel receives the contract parameter list only here, after the other lists
        // have been filled.
        patternMasterPanel.setData(contractParameterValues.get());
    }

    /**
     * Walks up the parent chain and prepends each ancestor's title with " => ". Example: domain 5
     * "B" whose parent is 2 "A", whose parent 0 is not in the list. The first call sets "B", the
     * next call sets "A => B", and the walk stops at the id that is not found.
     */
    private void buildDomainPath(List<Domain> domains, int id, KeyValue value) {
        Domain domain = domains.stream().filter(a -> a.getId() == id).findFirst().orElse(null);
        if (domain != null) {
            value.setValue(domain.getGuiTitle() + (value.getValue() == null ? "" : " => " + value.getValue()));
            buildDomainPath(domains, domain.getParentId(), value);
        }
    }

    /**
     * Pattern values are stored as strings; int getters go through the setValue(int) overload.
     */
    @Override
    public void setPatternData(ContractPattern contractPattern) {
        paramPatternName.setValue(contractPattern.getNamePattern());
        paramLifetime.setValue(contractPattern.getDaysToLive());
        // The "####.##" pattern drops trailing zeros and keeps at most two decimals, so 1500.50
        // becomes "1500.5" and 100.0 becomes "100".
        paramLimit.setValue(new DecimalFormat("####.##").format(contractPattern.getClosesumma()));
        paramLimitModeLK.setValue(contractPattern.getLimitMode());
        paramFace.setValue(contractPattern.getFc());
        paramMode.setValue(contractPattern.getMode());
        paramStatus.setValue(contractPattern.getStatus());
        paramDomain.setValue(contractPattern.getDomainId());
        paramCommentPattern.setValue(contractPattern.getPatternId());
        paramParameter.setValue(contractPattern.getParamsGroupId());
        paramWebMenu.setValue(contractPattern.getWebMenuId());
        paramPatternMode.setValue(contractPattern.getPatternMode());

        // Needed because Param values are changed directly, and the table would otherwise keep
        // showing the old text.
        paramTableModel.fireTableDataChanged();

        // The master panel reads its own part of the same pattern.
        patternMasterPanel.setValue(contractPattern);
    }

    /**
     * Returns false, leaving the attributes already set on the request, when the comment pattern
     * or the parameter group parses below -1; an error dialog is shown in that case. Returns true
     * otherwise.
     */
    @Override
    public boolean setRequestData(Request request) {
        request.setAttribute("dtl", paramLifetime.getValue());
        request.setAttribute("name_pattern", paramPatternName.getValue());
        request.setAttribute("domainId", paramDomain.getValue());
        request.setAttribute("limit", paramLimit.getValue());
        request.setAttribute("status", paramStatus.getValue());
        request.setAttribute("limitMode", paramLimitModeLK.getValue());
        request.setAttribute("mode", paramMode.getValue());
        request.setAttribute("face", paramFace.getValue());
        request.setAttribute("patternMode", paramPatternMode.getValue());
        request.setAttribute("web_menu_id", paramWebMenu.getValue());
        request.setAttribute("pattern_mode", paramPatternMode.getValue());

        // The master panel's parameter-id collections are turned into strings with Utils.toString
        // before they are sent.
        request.setAttribute("masterHandlerClass", patternMasterPanel.getHandlerClass());
        request.setAttribute("masterRequiredParameterIds", Utils.toString(patternMasterPanel.getMasterRequiredParameterIds()));
        request.setAttribute("masterOptionalParameterIds", Utils.toString(patternMasterPanel.getMasterOptionalParameterIds()));
        request.setAttribute("masterTariffMode", patternMasterPanel.getMasterTariffMode());

        // Ids of -1 and above pass this check, so the default "0" and any id chosen from the XML
        // rows are accepted.
        int value = Utils.parseInt(paramCommentPattern.getValue());
        if (value < -1) {
            ClientUtils.showErrorMessageDialog("Не выбран шаблон комментария!");
            return false;
        }
        request.setAttribute(TITLE_PATTERN_ID, value);

        value = Utils.parseInt(paramParameter.getValue());
        if (value < -1) {
            ClientUtils.showErrorMessageDialog("Не выбрана группа параметров договора!");
            return false;
        }
        request.setAttribute("parameter", value);

        return true;
    }

    /**
     * Restores the same defaults the Param fields were built with. It does not fire a table
     * change, so the table shows them on its next repaint.
     */
    @Override
    public void resetData() {
        paramPatternName.setValue("");
        paramLifetime.setValue("0");
        paramLimit.setValue("0");
        paramLimitModeLK.setValue("off");
        paramFace.setValue("0");
        paramMode.setValue("0");
        paramStatus.setValue("0");
        paramDomain.setValue("0");
        paramCommentPattern.setValue("0");
        paramParameter.setValue("0");
        paramWebMenu.setValue("-1");
        paramPatternMode.setValue("basic");
    }

    /**
     * A mutable name/value row; the name is fixed, and the value is always kept as a string so it
     * can be compared with KeyValue keys.
     */
    public class Param {
        private final String name;
        private String value;

        public Param(String name, String value) {
            this.name = name;
            this.value = value;
        }
        public String getName() {
            return name;
        }
        public String getValue() {
            return value;
        }
        public void setValue(String value) {
            this.value = value;
        }
        public void setValue(int value) {
            this.value = String.valueOf(value);
        }
    }

    /**
     * Shows the Param name and value columns. For lookup-backed Params, the value column shows the
     * label of the matching option instead of the raw key.
     */
    class GeneralParamTableModel extends BGTableModel<Param> {
        public GeneralParamTableModel() {
            // The class name is passed to the base model as its identifier string.
            super(GeneralParamTableModel.class.getName());
        }

        @Override
        protected void initColumns() {
            // The numbers are passed to addColumn after the title, and the boolean before the
            // renderer; the strings "name" and "value" are the column identifiers that getValue
            // checks.
            addColumn("Параметр", 300, 400, 500, "name", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Значение", 200, 300, -1, "value", true, HorizontalAlignmentTableCellRenderer.LEFT());
        }

        /**
         * Only the "value" column is translated, and only for Params that have an option list. The
         * pattern name, lifetime and limit fall through to the base model, which shows the stored
         * string.
         */
        @Override
        public Object getValue(Param val, int column) throws BGException {
            String identifier = getIdentifier(column);
            if ("value".equals(identifier)) {

                if (val == paramFace) {
                    return getVal(val, faceValues);
                } else if (val == paramMode) {
                    return getVal(val, modeValues);
                } else if (val == paramLimitModeLK) {
                    return getVal(val, limitModeLKValues);
                } else if (val == paramPatternMode) {
                    return getVal(val, patternModeValues);
                } else if (val == paramStatus) {
                    return getVal(val, statusValues);
                } else if (val == paramCommentPattern) {
                    return getVal(val, commentPatternValues);
                } else if (val == paramParameter) {
                    return getVal(val, parameterValues);
                } else if (val == paramWebMenu) {
                    return getVal(val, webMenuValues);
                } else if (val == paramDomain) {
                    // Reading domainValues here needs setData to have run, since the field is null
                    // before that.
                    return getVal(val, domainValues.get());
                } else
                    return super.getValue(val, column);
            } else {
                return super.getValue(val, column);
            }
        }

        /**
         * Returns the label of the first option whose key equals the Param's value, or the label
         * of the first option when none matches. For example, an unknown status id shows the first
         * status, so the list must not be empty.
         */
        private String getVal(Param param, List<KeyValue> values) {
            return values.stream().filter(a -> a.getKey().equals(param.getValue())).findFirst().orElse(values.get(0)).getGuiTitle();
        }

    }

    /**
     * A text-field editor that writes the typed value back into the Param only if the whole text
     * matches the regex; String.matches anchors the match to the full text.
     */
    class EditorText extends BGEditorDialog<Param> {
        private String regexp = ".*";
        private BGTextField value;

        /**
         * The regex passed in replaces the ".*" field default before any dialog method uses it.
         */
        public EditorText(String title, Param data, String regexp) {
            super(title, data);
            this.regexp = regexp;
            value = new BGTextField(40);
        }

        @Override
        public void doDialogPanel() {
            value.setHorizontalAlignment(SwingConstants.CENTER);
            panel.add(value, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1d, 0d, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            // The field starts with the Param's current value.
            value.setText(data.getValue());
        }

        @Override
        public boolean doApply() throws Exception {
            // On a mismatch it shows an error and returns false, leaving the Param unchanged.
            if (!value.getText().matches(regexp)) {
                ClientUtils.showErrorMessageDialog("Некорректное значение параметра");
                return false;
            }
            data.setValue(value.getText());
            return true;
        }
    }

    /**
     * A combo-box editor over a shared option list; it stores the key of the chosen item, not its
     * label.
     */
    class EditorList extends BGEditorDialog<Param> {
        private List<KeyValue> values = new ArrayList<>();
        private BGUComboBox<KeyValue> list = new BGUComboBox<>();

        public EditorList(String title, Param data, List<KeyValue> values) {
            super(title, data);
            this.values = values;
        }

        @Override
        public void doDialogPanel() {
            panel.add(list, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1d, 0d, GridBagConstraints.CENTER,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            // Preselects the option whose key equals the current value, or the first option when
            // none matches, the same fallback the table uses. The list must therefore not be
            // empty.
            list.setData(values);
            list.setSelectedItem(values.stream()
                    .filter(a -> a.getKey().equals(data.getValue()))
                    .findFirst().orElse(values.get(0)));
        }

        @Override
        public boolean doApply() throws Exception {
            // Only the key is written back, so the table then shows its label through getVal.
            data.setValue(list.getSelectedItem().getKey());
            return true;
        }
    }

    /**
     * A two-button editor: the buttons share a ButtonGroup, so at most one is selected, and each
     * button's action command carries its option key.
     */
    class Editor2 extends BGEditorDialog<Param> {
        private KeyValue value1;
        private KeyValue value2;
        private ButtonGroup buttonGroup = new ButtonGroup();
        private JToggleButton button1 = new JToggleButton();
        private JToggleButton button2 = new JToggleButton();

        public Editor2(String title, Param data, KeyValue value1, KeyValue value2) {
            super(title, data);
            this.value1 = value1;
            this.value2 = value2;
        }

        @Override
        public void doDialogPanel() {
            button1.setText(value1.getValue());
            button1.setActionCommand(value1.getKey());
            buttonGroup.add(button1);
            button2.setText(value2.getValue());
            button2.setActionCommand(value2.getKey());
            buttonGroup.add(button2);

            panel.add(button1, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0d, 0d, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            panel.add(button2, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0d, 0d, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            // Selects the button whose key equals the current value and clears the other one; if
            // neither key matches, both start unselected.
            Enumeration<AbstractButton> enumeration = buttonGroup.getElements();
            while (enumeration.hasMoreElements()) {
                AbstractButton abstractButton = enumeration.nextElement();
                abstractButton.setSelected(abstractButton.getActionCommand().equals(data.getValue()));
            }
        }

        @Override
        public boolean doApply() throws Exception {
            // The selected button's action command, which is an option key such as "on" or "off",
            // becomes the new Param value.
            data.setValue(buttonGroup.getSelection().getActionCommand());
            return true;
        }
    }

}
