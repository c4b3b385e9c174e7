/*
 * Shows a product specification's activation modes in an editable table and lets the user add,
 * edit and delete them locally. The panel and its editor dialogs share one table model. setData
 * loads the model and getData hands back its live row list. Each editor dialog fills its combo box
 * from the product web service and, on apply, writes the chosen mode and period into the bean it
 * was given. It then appends that bean to the model's rows if it is new, and refreshes the table.
 */
package ru.seltevo.oss.systems.inventory.product.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.EventHandler;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

import ru.seltevo.bgbilling.client.common.BGControlPanelPeriodNoB;
import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpecActivationMode;
import ru.seltevo.oss.systems.inventory.product.common.service.ProductService;

public class ProductSpecActivationModePanel extends BGUPanel {
    /**
     * The single row store for the table, read by getData and written by the delete action and by
     * EditorDialog.doApply.
     */
    private ProductSpecActivationModePanel.ProductSpecActivationModeTableModel model = new ProductSpecActivationModePanel.ProductSpecActivationModeTableModel();

    public ProductSpecActivationModePanel() {
        super(new GridBagLayout());
    }

    protected void jbInit() {
        BGUTable table = new BGUTable(this.model);
        BGSwingUtilites.handleEdit(table, this);
        BGDialogToolBar toolBar = new BGDialogToolBar();
        toolBar.setFloatable(false);
        this.add(toolBar, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 0), 0, 0));
        this.add(new JScrollPane(table), new GridBagConstraints(0, 1, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 3, 3, 3), 0, 0));
        // Whenever the "edit" property of this panel changes, the table's enabled flag is set to
        // the event's old value, so the table follows the property's previous state rather than
        // its new one.
        this.addPropertyChangeListener("edit", EventHandler.create(PropertyChangeListener.class, table, "enabled", "oldValue"));
        BGSwingUtilites.buildToolBar(toolBar, this);
        toolBar.compact();
    }

    /**
     * Replaces the table rows with the given list; later edits act on the rows held by the model.
     */
    public void setData(List<ProductSpecActivationMode> modeList) {
        this.model.setData(modeList);
    }

    /**
     * Returns the model's own row list, the same list that doApply appends new modes to, so
     * callers see every local add, edit and delete.
     */
    public List<ProductSpecActivationMode> getData() {
        return this.model.getRows();
    }

    protected void initActions() {
        new DefaultAction("new", "Добавить режим") {
            public void actionPerformedImpl(ActionEvent e) throws BGException {
                // A new mode starts with the panel context's module id and a start date of now;
                // the editor dialog fills in id, title and dates before it reaches the table.
                ProductSpecActivationMode mode = ProductSpecActivationMode.builder()
                        .setModuleId(ProductSpecActivationModePanel.this.getContext().getModuleId())
                        .setDateFrom(new Date())
                        .build();
                (new EditorDialog("Новый режим", mode, true)).open();
            }

            // the action stays enabled regardless of the panel's state
            public void setEnabled(boolean newValue) {
                super.setEnabled(true);
            }
        };
        new DefaultAction("edit", "Редактировать режим") {
            public void actionPerformedImpl(ActionEvent e) throws BGException {
                // Edits the selected row object in place; with nothing selected the action does
                // nothing.
                ProductSpecActivationMode mode = ProductSpecActivationModePanel.this.model.getSelectedRow();
                if (mode == null) {
                    return;
                }

                (new EditorDialog("Редактировать режим", mode, false)).open();
            }

            public void setEnabled(boolean newValue) {
                super.setEnabled(true);
            }
        };
        new DefaultAction("delete", "Удалить режим") {
            public void actionPerformedImpl(ActionEvent e) throws BGException {
                // Removes the selected rows from the model only; nothing is sent to the service
                // here.
                ProductSpecActivationModePanel.this.model.deleteSelectedRows();
            }

            public void setEnabled(boolean newValue) {
                super.setEnabled(true);
            }
        };
    }

    /**
     * Maps each mode bean to the columns declared in initColumns; the string identifiers given
     * there are what getValue switches on.
     */
    private class ProductSpecActivationModeTableModel extends BGTableModel<ProductSpecActivationMode> {
        public ProductSpecActivationModeTableModel() {
            super(ProductSpecActivationModeTableModel.class.getName());
        }

        protected void initColumns() {
            this.addColumnId();
            this.addColumn("Период", 180, 180, 180, "period", false, HorizontalAlignmentTableCellRenderer.CENTER());
            this.addColumn("Название", 100, 150, -1, "title", false, HorizontalAlignmentTableCellRenderer.LEFT());
            this.addColumn("Деактивация", 300, 300, 300, "deak", false, HorizontalAlignmentTableCellRenderer.CENTER());
            this.addColumn("Реактивация", 150, 150, 150, "reak", false, HorizontalAlignmentTableCellRenderer.CENTER());
        }

        /**
         * Computes the period, deactivation and reactivation cells itself and leaves the id, title
         * and other columns to the base model.
         */
        public Object getValue(ProductSpecActivationMode productSpecActivationMode, int column) throws BGException {
            String identifier = this.getIdentifier(column);
            if ("period".equals(identifier)) {
                return TimeUtils.formatPeriod(productSpecActivationMode.getDateFrom(), productSpecActivationMode.getDateTo());
            } else if ("deak".equals(identifier)) {
                // When the mode has a nonzero period amount the cell is blank. Otherwise the
                // numeric code becomes a label: for example, code 3 with amount 0 gives "до конца
                // дня" (until end of day). Codes with no case, such as 1, yield null.
                if (productSpecActivationMode.getPeriodAmount() != 0) {
                    return "";
                } else {
                    switch (productSpecActivationMode.getDeactivationMode()) {
                        case 0:
                            return "моментально";
                        case 2:
                            return "до конца часа";
                        case 3:
                            return "до конца дня";
                        case 4:
                            return "до конца недели";
                        case 5:
                            return "до конца месяца";
                        case 10:
                            return "до конца оплаченного периода";
                        default:
                            return null;
                    }
                }
            } else if ("reak".equals(identifier)) {
                // Same blank rule as the deactivation column; code 0 means forbidden, 1 allowed,
                // and any other code gives null.
                if (productSpecActivationMode.getPeriodAmount() != 0) {
                    return "";
                } else {
                    switch (productSpecActivationMode.getReactivationMode()) {
                        case 0:
                            return "запрещена";
                        case 1:
                            return "разрешена";
                        default:
                            return null;
                    }
                }
            } else {
                return super.getValue(productSpecActivationMode, column);
            }
        }
    }

    private class EditorDialog extends BGEditorDialog<ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpecActivationMode> {
        /**
         * True when the edited bean is not yet in the table, so doApply must append it instead of
         * only refreshing.
         */
        private boolean newMode = false;
        /**
         * Starts as an empty list so the size check in doDialogPanel and the combo box stay valid
         * when loading the modes fails.
         */
        private List<IdTitle> modeData = new ArrayList();
        private BGUComboBox<IdTitle> modes = new BGUComboBox();
        private BGControlPanelPeriodNoB period = new BGControlPanelPeriodNoB();

        public EditorDialog(String title, ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpecActivationMode data, boolean newMode) {
            super(title, data);
            this.newMode = newMode;
        }

        public void doDialogPanel() {
            this.panel.add(new JLabel("Режим активации"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            this.panel.add(this.modes, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
            this.panel.add(new JLabel("Период"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
            this.panel.add(this.period, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));

            // Keeps only modes whose module id equals the edited bean's or is 0. If the service
            // call throws, an error dialog is shown and modeData stays empty, which later makes
            // doApply refuse to save.
            try {
                // modes of this module plus the common ones (module 0)
                this.modeData = ProductSpecActivationModePanel.this.getContext().getWebService(ProductService.class, 0).productSpecActivationModeList().stream()
                        .filter((mode) -> mode.getModuleId() == this.data.getModuleId() || mode.getModuleId() == 0)
                        .map(IdTitle::toIdTitle).toList();
                this.modes.setData(this.modeData);
            } catch (Exception ex) {
                ClientUtils.showErrorMessageDialog(ex);
            }

            if (this.modeData.size() > 0) {
                // Preselects the entry whose id equals the bean's id; when none matches, as for a
                // fresh mode whose id fits no entry, the first entry is chosen.
                this.modes.setSelectedItem(this.modeData.stream().filter((idTitle) -> idTitle.getId() == this.data.getId()).findFirst().orElse(this.modeData.get(0)));
            }

            this.period.setLocalDateFrom(TimeUtils.convertDateToLocalDate(this.data.getDateFrom()));
            this.period.setLocalDateTo(TimeUtils.convertDateToLocalDate(this.data.getDateTo()));
        }

        /**
         * Returns false without touching the bean when the combo box has no entries. Otherwise it
         * copies the selected entry's id and title and both period dates into the bean.
         */
        public boolean doApply() throws Exception {
            if (this.modes.getData().isEmpty()) {
                return false;
            } else {
                this.data.setId(this.modes.getSelectedItem().getId());
                this.data.setTitle(this.modes.getSelectedItem().getTitle());
                this.data.setDateFrom(TimeUtils.convertLocalDateToDate(this.period.getLocalDateFrom()));
                this.data.setDateTo(TimeUtils.convertLocalDateToDate(this.period.getLocalDateTo()));
                // Only new modes are appended; an edited mode is already a row object, so the
                // refresh below is enough to show its changes.
                if (this.newMode) {
                    ProductSpecActivationModePanel.this.model.getRows().add(this.data);
                }

                ProductSpecActivationModePanel.this.model.fireTableDataChanged();
                return true;
            }
        }
    }
}
