/*
 * Base class for the utility cards shown by LoaderPanel: it supplies lazily fetched service ports,
 * a cached list of contract parameter attributes, and builders for the sub-panels most utilities
 * share. A subclass assembles its form from these builders and overrides doUtil and doClearForm,
 * which the OK/Cancel panel calls; both default to doing nothing. Input text reaches the subclass
 * through an AtomicReference it passes to getFilePanel and getDataPanel. Those panels fill it when
 * a file is chosen or when the text area loses focus. importResult is protected, so subclasses can
 * write results into the area that getImportResultPanel wraps.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.client;

import seltevo.billing.module.common.BGSelectFilePanel;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.bgbilling.kernel.contract.loader.common.service.LoaderService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.IdTitle;

public abstract class UtilPanel extends BGUPanel {

    /**
     * Both ports are fetched from the context on first use and kept, so every later call returns
     * the same instance.
     */
    private LoaderService loaderService = null;
    private ContractParameterService contractParameterService = null;

    /**
     * Filled once by getContractParameterList and never rebuilt; null means it has not been loaded
     * yet.
     */
    private List<ContractParameterGroupAttr> contractParameterList = null;

    /**
     * Shared result area that subclasses write into; getImportResultPanel makes it read-only and
     * places it in a scroll pane.
     */
    protected JTextArea importResult = new JTextArea();

    /**
     * LoaderPanel refreshes the card it shows; a card with nothing to reload answers with nothing.
     */
    @Override
    protected void initActions() {
        new BGActionRefresh(e -> {});
    }

    protected LoaderService getLoaderService() {
        if (loaderService == null) {
            loaderService = getContext().getPort(LoaderService.class);
        }

        return loaderService;
    }

    protected ContractParameterService getContractParameterService() {
        if (contractParameterService == null) {
            contractParameterService = getContext().getPort(ContractParameterService.class);
        }

        return contractParameterService;
    }

    /**
     * On the first call, fetches all contract parameter group attributes from the service and
     * keeps those whose type is in typeIds; an empty typeIds keeps them all. For example, typeIds
     * {1, 5} keeps attributes of type 1 or 5. Later calls return that same list whatever typeIds
     * they pass.
     */
    protected List<ContractParameterGroupAttr> getContractParameterList(int[] typeIds) {
        if (contractParameterList == null) {
            contractParameterList = new ArrayList<>();

            try {
                // Boxed copy of typeIds, so contains can be checked for each attribute.
                List<Integer> typeIdList = new ArrayList<>();
                for (int typeId : typeIds) {
                    typeIdList.add(typeId);
                }

                for (ContractParameterGroupAttr attr : getContractParameterService().contractParameterGroupAttrList()) {
                    if (typeIds.length == 0 || typeIdList.contains(attr.getType())) {
                        contractParameterList.add(attr);
                    }
                }
            } catch (BGException e) {
                e.printStackTrace();
            }
        }

        return contractParameterList;
    }

    /**
     * Получить содержимое файла.
     * При ошибке чтения результат - null
     *
     * @param file файл с данными
     */
    protected byte[] getDataFromFile(File file) {
        byte[] result = null;
        try {
            // Any failure, including a missing file, is shown in an error dialog and the method
            // returns null.
            result = Utils.readByBlock(new FileInputStream(file));
        } catch (Exception ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }

        return result;
    }

    /**
     * Получить панель выбора параметра договора
     *
     * @param labelText the label text
     * @return the contract parameter panel
     */
    protected PanelContractParameter getContractParameterPanel(String labelText, int... typeIds) {
        // Fills the single-selection list with each cached attribute converted by toIdTitle, in
        // the order the service returned them.
        PanelContractParameter panel = new PanelContractParameter(labelText);

        panel.getList().setData(
                getContractParameterList(typeIds).stream()
                        .map(attr -> attr.toIdTitle())
                        .toList());

        return panel;
    }

    protected PanelContractParameters getPanelContractParameters(int... typeIds) {
        PanelContractParameters panel = new PanelContractParameters();
        // Puts the cached attributes directly into the table model, one row per attribute.
        panel.model.setData(getContractParameterList(typeIds));
        return panel;
    }

    /**
     * Получить панель с заданным текстом и BGTextField под ним.
     *
     * @param text the text
     * @param bgTextField the bg text field
     * @return the text panel
     */
    protected JPanel getTextPanel(String text, BGTextField bgTextField) {
        int gridy = 0;
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JLabel(text), new GridBagConstraints(0, gridy++, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 2, 5), 0, 0));
        panel.add(bgTextField, new GridBagConstraints(0, gridy++, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 2, 5), 0, 0));

        return panel;
    }

    /**
     * Получить панель с помощью к пользованию утилитой.
     * Текст справки выводится под заголовком label.
     *
     * @param label the label
     * @param helpText the help text
     * @return the help panel
     */
    protected JPanel getHelpPanel(String label, String helpText) {
        JTextArea jaHelp = new JTextArea(5, 5);
        jaHelp.setMargin(new Insets(3, 3, 3, 3));
        jaHelp.setLineWrap(true);
        jaHelp.setWrapStyleWord(true);
        jaHelp.setText(helpText);
        jaHelp.setEditable(false);

        int gridy = 0;
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JLabel(label), new GridBagConstraints(0, gridy++, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 2, 5), 0, 0));
        panel.add(new JScrollPane(jaHelp), new GridBagConstraints(0, gridy++, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 2, 5), 0, 0));

        return panel;
    }

    /**
     * Получить панель с кнопками ok и cancel.
     */
    protected JPanel getButtonPanel() {
        BGButtonPanelOkCancel okCancelPanel = new BGButtonPanelOkCancel();
        // Any command other than "ok" is treated as cancel and clears the form.
        okCancelPanel.addActionListener(actionEvent -> {
            if (actionEvent.getActionCommand().equals("ok")) {
                doUtil();
            } else {
                doClearForm();
            }
        });

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(okCancelPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        return panel;
    }

    /**
     * Получить панель выбора файла - для загрузки данных из csv файла.
     *
     * @param data the data
     * @return the file panel
     */
    protected JPanel getFilePanel(AtomicReference<String> data) {
        BGSelectFilePanel selectFilePanel = new BGSelectFilePanel();
        selectFilePanel.setDialogTitle("Выберите файл с данными для импорта");
        selectFilePanel.setShowPath(true);
        // Uses the default background of a plain JTextField so the path field looks like an
        // ordinary input field.
        selectFilePanel.setFileFieldBackground(new JTextField().getBackground());
        selectFilePanel.setFileFilter("csv", "Text CSV");
        selectFilePanel.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
                // Only the "fileSelected" property change is handled; other property changes from
                // the panel are ignored.
                if ("fileSelected".equals(propertyChangeEvent.getPropertyName())) {
                    File file = selectFilePanel.getSelectedFile();
                    if (file != null) {
                        Path path = file.toPath();
                        // Missing paths and paths that are not regular files, such as directories,
                        // are ignored, and data keeps its previous value.
                        if (Files.exists(path) && Files.isRegularFile(path)) {
                            try {
                                // The whole file is read as one string by Files.readString, which
                                // decodes UTF-8. Undecodable bytes or I/O errors throw and go to
                                // the error dialog, leaving data unchanged.
                                data.set(Files.readString(path));
                            } catch (Exception e) {
                                ClientUtils.showErrorMessageDialog(e);
                            }
                        }
                    }
                }
            }
        });

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new BGTitleBorder("Загрузить данные из файла"));
        panel.add(selectFilePanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        return panel;
    }

    /**
     * Получить панель с информацией о формате данных.
     *
     * @param info the info
     * @return the info panel
     */
    protected JPanel getInfoPanel(JTextArea info) {
        // A null label makes the two-argument version use its default "record format" heading.
        return getInfoPanel(info, null);
    }

    protected JPanel getInfoPanel(JTextArea info, String label) {
        // Changes the caller's own area in place: word wrap on and editing off.
        info.setMargin(new Insets(3, 3, 3, 3));
        info.setWrapStyleWord(true);
        info.setLineWrap(true);
        info.setEditable(false);

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JLabel(label != null ? label : "Формат записей:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        panel.add(new JScrollPane(info), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 5, 5, 5), 0, 0));

        return panel;
    }

    /**
     * Получить панель ввода данных для обработки.
     * Введенный текст попадает в переменную data после потери фокуса.
     *
     * @param data the data
     * @return the data panel
     */
    protected JPanel getDataPanel(AtomicReference<String> data) {
        JTextArea textData = new JTextArea(10, 50);
        textData.setMargin(new Insets(3, 3, 3, 3));
        textData.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent focusEvent) {
            }

            @Override
            public void focusLost(FocusEvent focusEvent) {
                // data is updated only when the area loses focus, so text typed while it keeps
                // focus is not in data yet. If the same reference is also given to getFilePanel,
                // the later of the two events sets its value.
                data.set(textData.getText());
            }
        });

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JLabel("Данные для импорта (можно редактировать):"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
        panel.add(new JScrollPane(textData), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        return panel;
    }

    /**
     * Получить панель отображения результатов импорта
     *
     * @return the import result panel
     */
    protected JPanel getImportResultPanel() {
        // Users cannot edit the results; only code writes into importResult.
        importResult.setMargin(new Insets(3, 3, 3, 3));
        importResult.setEditable(false);

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JLabel("Результаты импорта:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        panel.add(new JScrollPane(importResult), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 5, 5, 5), 0, 0));

        return panel;
    }

    /**
     * Выполнить действие после нажатия кнопки ok.
     */
    protected void doUtil() {
    }

    /**
     * Очистить форму после нажатия кнопки cancel.
     */
    protected void doClearForm() {
    }

    /* ********************************************************************** */
    /* ************************** Inner classes ***************************** */
    /* ********************************************************************** */

    /**
     * Inner class - панель выбора параметра договора.
     */
    public class PanelContractParameter extends JPanel {

        /**
         * Package-private, so code in the enclosing class can reach it directly; getList returns
         * this same list.
         */
        BGUList<IdTitle> list = new BGUList<>();

        public PanelContractParameter() {
            this(null);
        }

        /**
         * A null labelText shows the default "choose a contract parameter" prompt, which is how
         * the no-argument constructor behaves.
         */
        public PanelContractParameter(String labelText) {
            super(new GridBagLayout());
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            int gridy = 0;
            add(new JLabel(labelText == null ? "Выберите параметр договора:" : labelText), new GridBagConstraints(0, gridy++, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 2, 5), 0, 0));
            add(new JScrollPane(list), new GridBagConstraints(0, gridy++, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 2, 5), 0, 0));
        }

        public BGUList<IdTitle> getList() {
            return list;
        }
    }

    /**
     * Inner class - панель с таблицей параметров договора.
     */
    public class PanelContractParameters extends JPanel {

        /**
         * The enclosing class's getPanelContractParameters sets this model's data directly.
         */
        ContractParameterTableModel model = new ContractParameterTableModel(ContractParameterTableModel.class.getName());
        BGUTable table = new BGUTable(model);

        public PanelContractParameters() {
            super(new GridBagLayout());

            int gridy = 0;
            add(new JLabel("Параметры договора:"), new GridBagConstraints(0, gridy++, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 2, 5), 0, 0));
            add(new JScrollPane(table), new GridBagConstraints(0, gridy++, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 2, 5), 0, 0));
        }
    }

    /**
     * Inner class - модель таблицы для типов параметров договора.
     */
    public class ContractParameterTableModel extends BGTableModel<ContractParameterGroupAttr> {

        public ContractParameterTableModel(String id) {
            super(id);
        }

        @Override
        protected void initColumns() {
            // An id column followed by a left-aligned parameter title column.
            addColumnId();
            addColumn("Название параметра", -1, -1, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
        }
    }

    /**
     * Inner class - заголовок панели.
     */
    public class PanelTitleLabel extends JLabel {

        public PanelTitleLabel(String text) {
            super(text);
            // Bold 15-point Dialog font, so panel headings stand out from ordinary labels.
            this.setFont(new Font("Dialog", Font.BOLD, 15));
        }
    }

}
