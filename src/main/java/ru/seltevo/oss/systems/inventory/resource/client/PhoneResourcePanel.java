/*
 * Shows phone number ranges ("resources") grouped into a tree of categories: the left tree-table
 * lists categories, and the right side holds a table of the selected category's ranges plus a
 * subscription form. Selecting a category runs "resource.refresh", which loads that category's
 * ranges into the table. The "refresh" action reloads the whole category tree and puts back the
 * previous selection. Toolbar actions create, edit, delete and import ranges, and category actions
 * create, edit and delete tree nodes. Every dialog writes through one PhoneResourceService,
 * fetched lazily from the client context, and after a save a refresh is requested so both models
 * show server state.
 */
package ru.seltevo.oss.systems.inventory.resource.client;

import seltevo.billing.module.common.IntTextField;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import ru.seltevo.bgbilling.client.common.BGControlPanelPeriodNoB;
import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGEditor;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.BGUTreeTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.voice.common.bean.VoiceAccount;
import ru.seltevo.bgbilling.modules.voice.common.service.VoiceAccountService;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.client.treetable.BGTreeTableModel;
import ru.seltevo.common.model.Period;
import ru.seltevo.oss.systems.inventory.resource.common.bean.PhoneCategory;
import ru.seltevo.oss.systems.inventory.resource.common.bean.PhoneResource;
import ru.seltevo.oss.systems.inventory.resource.common.bean.PhoneResourceSubscription;
import ru.seltevo.oss.systems.inventory.resource.common.service.PhoneResourceService;

public class PhoneResourcePanel extends BGUPanel {

    /**
     * Table model for the ranges of the currently selected category; its contents are replaced by
     * each "resource.refresh".
     */
    private PhoneResourceTableModel model = new PhoneResourceTableModel(PhoneResourceTableModel.class.getName());
    /**
     * Tree model of categories; its selected row drives which ranges the table shows and where new
     * ranges or categories are attached.
     */
    private PhoneCategoryTableModel treeModel = new PhoneCategoryTableModel(PhoneCategoryTableModel.class.getName());

    /**
     * Cached service port; read only through getPhoneResourceService(), never directly.
     */
    private PhoneResourceService resourceService;

    public PhoneResourcePanel(ClientContext ctx) {
        super(new BorderLayout(), ctx);
    }

    @Override
    protected void jbInit() throws Exception {
        // The toolbar and table share one panel named "table", which is added as the first form of
        // the main editor.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setName("table");

        BGDialogToolBar toolBar = new BGDialogToolBar();
        BGUTable table = new BGUTable(model);
        // The toolbar row takes only horizontal space (weighty 0), while the scrolled table below
        // takes all remaining space (weighty 1.0).
        panel.add(toolBar, new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 3, 3), 0, 0));
        panel.add(new JScrollPane(table), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
        initToolBar(toolBar);
        toolBar.compact();
        BGSwingUtilites.handleEdit("resource", table, this);

        BGEditor mainEditor = new BGEditor("table");
        mainEditor.addForm(panel);
        mainEditor.addForm(new PhoneResourceSubscriptionPanel());
        BGSwingUtilites.buildPopupMenu(table, mainEditor, "phoneResource");

        BGUTreeTable treeTable = new BGUTreeTable(treeModel);
        add(new BGSplitPaneNoBorder(JSplitPane.HORIZONTAL_SPLIT, BGSwingUtilites.wrapBorder(new JScrollPane(treeTable), "Категории"), mainEditor, 400L), BorderLayout.CENTER);

        // Ignoring adjusting events means a drag across several rows reloads the range table once,
        // when the selection settles, instead of once per intermediate row.
        treeTable.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                performAction("resource.refresh");
            }
        });
    }

    /**
     * Looks up the port on first use and reuses it afterwards, so no remote stub is created before
     * the panel is actually used.
     */
    private PhoneResourceService getPhoneResourceService() {
        if (resourceService == null) {
            resourceService = getContext().getPort(PhoneResourceService.class);
        }
        return resourceService;
    }

    private void initToolBar(BGDialogToolBar toolBar) {

        // Adds a range to the selected category and then selects the newly saved range by the id
        // that the dialog wrote back into the bean.
        Action resourceNew = new DefaultAction("resource.new", "Добавить ресурс", ClientUtils.getIcon("item_add")) {
            @Override
            public void actionPerformedImpl(java.awt.event.ActionEvent e) throws Exception {
                PhoneCategory category = treeModel.getSelectedRow();
                // Nothing happens without a category or with an id of zero or below, so a range is
                // never created outside a real category.
                if (category == null || category.getId() <= 0) {
                    return;
                }
                PhoneResource phoneResource = new PhoneResource();
                phoneResource.setCategoryId(category.getId());
                new PhoneResourceDialog("Новый ресурс", phoneResource).open();
                performAction("refresh");
                // PhoneResourceDialog.doApply sets the bean id from the service result, which is
                // why the id is read only after open() returns.
                model.setSelectedRow(Integer.valueOf(phoneResource.getId()));
            }
        };

        Action resourceEdit = new DefaultAction("resource.edit", "Редактировать ресурс", ClientUtils.getIcon("item_edit")) {
            @Override
            public void actionPerformedImpl(java.awt.event.ActionEvent e) throws Exception {
                // Edits the bean held by the table row in place; the dialog writes the new values
                // into that same object before saving.
                PhoneResource phoneResource = model.getSelectedRow();
                if (phoneResource == null) {
                    return;
                }
                new PhoneResourceDialog("Редактирование ресурса", phoneResource).open();
                performAction("refresh");
                model.setSelectedRow(Integer.valueOf(phoneResource.getId()));
            }
        };

        // Deletes every selected range, one service call per range, asking for a single
        // confirmation whichever path is taken.
        Action resourceDelete = new DefaultAction("resource.delete", "Удалить ресурс", ClientUtils.getIcon("item_delete")) {
            @Override
            public void actionPerformedImpl(java.awt.event.ActionEvent e) throws Exception {
                List<PhoneResource> phoneResources = model.getSelectedRows();
                if (phoneResources.isEmpty()) {
                    return;
                }
                if (phoneResources.size() == 1) {
                    PhoneResource phoneResource = phoneResources.get(0);
                    // A single row is confirmed by its range text, e.g. phoneFrom 4951000 and
                    // phoneTo 4951999 show as "4951000 - 4951999".
                    if (!BGSwingUtilites.confirmDelete("ресурс номера", phoneResource.getPhoneFrom() + " - " +  phoneResource.getPhoneTo())) {
                        return;
                    }
                    getPhoneResourceService().phoneResourceDelete(phoneResource.getId());
                    performAction("refresh");
                } else {
                    // Several rows are confirmed by count only; the tree is refreshed once after
                    // the whole loop instead of once per deleted range.
                    if (BGSwingUtilites.confirmDelete("выделенные ресурсы в количестве -> ", phoneResources.size())) {
                        for (PhoneResource phoneResource : phoneResources) {
                            getPhoneResourceService().phoneResourceDelete(phoneResource.getId());
                        }
                        performAction("refresh");
                    }
                }
            }
        };

        Action resourceImport = new DefaultAction("resource.import", "Импортировать ресурсы", ClientUtils.getIcon("import")) {
            @Override
            public void actionPerformedImpl(java.awt.event.ActionEvent e) throws Exception {
                // Unlike "resource.new", a missing or non-positive category here produces an error
                // message instead of silently returning.
                PhoneCategory phoneCategory = treeModel.getSelectedRow();
                if (phoneCategory == null || phoneCategory.getId() <= 0) {
                    ClientUtils.showErrorMessageDialog("Выберите категорию");
                    return;
                }
                // The bean only carries the target category id into the import dialog; no other
                // field of it is used there.
                PhoneResource phoneResource = new PhoneResource();
                phoneResource.setCategoryId(phoneCategory.getId());

                new PhoneResourceImportDialog("Импорт ресурсов", phoneResource).open();
                performAction("refresh");
            }
        };

        toolBar.add(resourceNew);
        toolBar.add(resourceEdit);
        toolBar.add(resourceDelete);
        toolBar.addSeparator();
        toolBar.add(resourceImport);
    }

    @Override
    protected void initActions() {

        // Keeps the current category before replacing the tree data, then selects it again, so a
        // reload leaves the user where they were.
        new BGActionRefresh(e -> {
            PhoneCategory category = treeModel.getSelectedRow();
            treeModel.setData(getPhoneResourceService().phoneCategoryRoot());
            treeModel.setSelectedRow(category);
        });

        new DefaultAction("resource.refresh", "Обновить") {
            @Override
            public void actionPerformedImpl(java.awt.event.ActionEvent e) throws Exception {
                PhoneCategory category = treeModel.getSelectedRow();
                // With no category selected, -1 is passed as the category id.
                model.setData(getPhoneResourceService().phoneResourceList(category != null ? category.getId() : -1));
            }
        };

        new MenuAction("phoneResourceSubscription.contract", "Договор") {
            @Override
            public void actionPerformedImpl(java.awt.event.ActionEvent e) throws Exception {
                // The event source is expected to be the PhoneResourceSubscription row that the
                // menu was opened on; a null source does nothing.
                PhoneResourceSubscription subscription = (PhoneResourceSubscription) e.getSource();
                if (subscription != null) {
                    // The subscription holds only a subscriber id, so the voice account is fetched
                    // to find the contract; nothing opens if no account is returned.
                    VoiceAccount account = getContext().<VoiceAccountService>getPort(VoiceAccountService.class).voiceAccountGet(subscription.getSubscriberId());
                    if (account != null) {
                        ClientUtils.openContract(account.getContractId());
                    }
                }
            }
        };

        new BGActionNew(e -> {
            // A new category becomes a child of the selected one; with nothing selected its parent
            // id is left unset.
            PhoneCategory phoneCategory = new PhoneCategory();
            PhoneCategory category = treeModel.getSelectedRow();
            if (category != null) {
                phoneCategory.setParentId(category.getId());
            }
            new PhoneCategoryResourceDialog("Новая категория", phoneCategory).open();
        });

        new BGActionEdit(e -> {
            PhoneCategory phoneCategory = treeModel.getSelectedRow();
            if (phoneCategory == null) {
                ClientUtils.showErrorMessageDialog("Выберите категорию для редактирования");
                return;
            }
            new PhoneCategoryResourceDialog("Редактор категории", phoneCategory).open();
        });

        new BGActionDelete(e -> {
            PhoneCategory phoneCategory = treeModel.getSelectedRow();
            // The service is called only when a category is selected and the user confirms the
            // deletion.
            if (phoneCategory != null && BGSwingUtilites.confirmDelete("категорию", phoneCategory)) {
                getPhoneResourceService().phoneCategoryDelete(phoneCategory.getId());
                performAction("refresh");
            }
        });
    }

    /**
     * Collects free-form text and sends it unparsed to the service for the category stored in the
     * dialog's bean; the help tab lists the accepted tab-separated formats.
     */
    class PhoneResourceImportDialog extends BGEditorDialog<PhoneResource> {

        private JTextArea importData = new JTextArea(15, 50);

        public PhoneResourceImportDialog(String title, PhoneResource data) {
            super(title, data);
        }

        @Override
        public void doDialogPanel() {

            Insets insets = new Insets(3, 3, 3, 3);

            importData.setMargin(insets);

            JTextArea help = new JTextArea(15, 50);
            help.setMargin(insets);
            help.setEditable(false);
            help.setText("Поддерживаемые форматы:\n\n " +
                    " <from><TAB><to>\n\n " +
                    " <from><TAB><to><TAB><dateFrom><TAB><dateTo>\n\n " +
                    " <from><TAB><to><TAB><dateFrom><TAB><dateTo><TAB><comment>\n\n\n" +
                    "<dateFrom> и <dateTo> в формате dd.MM.yyyy");

            JTabbedPane tabbedPane = new JTabbedPane();
            tabbedPane.add(new JScrollPane(importData), "Данные");
            tabbedPane.add(new JScrollPane(help), "Помощь");
            panel.add(tabbedPane, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        }

        @Override
        public boolean doApply() throws Exception {

            // Only a completely empty text is rejected here; any line format checking is left to
            // the service.
            if (importData.getText().isEmpty()) {
                ClientUtils.showErrorMessageDialog("Введите данные...");
                return false;
            }

            // Returning true after the call lets the caller's following "refresh" show the
            // imported ranges.
            getPhoneResourceService().phoneResourceImport(data.getCategoryId(), importData.getText());

            return true;
        }
    }

    class PhoneResourceDialog extends BGEditorDialog<PhoneResource> {

        /**
         * Inputs for the range bounds, validity period and comment; doDialogPanel fills them from
         * the bean and doApply copies them back.
         */
        private IntTextField phoneFrom = new IntTextField(20);
        private IntTextField phoneTo = new IntTextField(20);
        private BGControlPanelPeriodNoB period = new BGControlPanelPeriodNoB(false);
        private JTextArea comment = new JTextArea();

        public PhoneResourceDialog(String title, PhoneResource data) {
            super(title, data);
        }

        @Override
        public void doDialogPanel() {

            JTabbedPane tabbedPane = new JTabbedPane();
            tabbedPane.add(getDataPanel(), "Диапазон, период");
            tabbedPane.add(getCommentPanel(), "Комментарий");
            panel.add(tabbedPane, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            // String.valueOf shows the bean's numeric bounds as plain digits, so a new, empty bean
            // shows its default number in both fields.
            phoneFrom.setText(String.valueOf(data.getPhoneFrom()));
            phoneTo.setText(String.valueOf(data.getPhoneTo()));

            period.setPeriod(new Period(data.getDateFrom(), data.getDateTo()));
            comment.setText(data.getComment());
        }

        private JPanel getDataPanel() {

            JPanel panel = new JPanel(new GridBagLayout());
            Component[][] components = new Component[][]{
                    {new JLabel("Начало диапазона:"), phoneFrom},
                    {new JLabel("Конец диапазона:"), phoneTo},
                    {new JLabel("Период:"), period}
            };
            int gridy = 0;
            // Lays out the label and field pairs row by row starting at grid row 0; the returned
            // next row is not used afterwards.
            gridy = ClientUtils.addComponentToPanel(panel, gridy, components, true);
            return panel;
        }

        private JPanel getCommentPanel() {

            comment.setMargin(new Insets(3, 3, 3, 3));

            JPanel panel = new JPanel(new GridBagLayout());

            panel.add(new JScrollPane(comment), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            return panel;
        }

        @Override
        public boolean doApply() throws Exception {

            // Both bounds must be one or more ASCII digits: "4951000" passes, while "495-1000", "
            // 4951000" or an empty field are rejected before anything is saved.
            if (!phoneFrom.getText().matches("^[0-9]+$")) {
                ClientUtils.showErrorMessageDialog("Ошибка при заполнении начала диапазона");
                return false;
            }
            if (!phoneTo.getText().matches("^[0-9]+$")) {
                ClientUtils.showErrorMessageDialog("Ошибка при заполнении конца диапазона");
                return false;
            }

            // Parsed as long because phone numbers can exceed the int range.
            data.setPhoneFrom(Utils.parseLong(phoneFrom.getText()));
            data.setPhoneTo(Utils.parseLong(phoneTo.getText()));

            data.setDateFrom(period.getPeriod().getDateFrom());
            data.setDateTo(period.getPeriod().getDateTo());

            data.setComment(comment.getText());

            // The service returns the saved record's id, which is written back so a new bean gains
            // its id and callers can select it.
            data.setId(getPhoneResourceService().phoneResourceUpdate(data));

            return true;
        }
    }

    /**
     * Edits a category title; on save it also refreshes the tree and selects the saved category by
     * the id the service returns.
     */
    class PhoneCategoryResourceDialog extends BGEditorDialog<PhoneCategory> {

        private BGTextField title = new BGTextField();

        public PhoneCategoryResourceDialog(String title, PhoneCategory data) {
            super(title, data);
        }

        @Override
        public void doDialogPanel() {
            panel.add(new JLabel("Название:"), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 0), 0, 0));
            panel.add(title, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

            title.setText(data.getTitle());
        }

        @Override
        public boolean doApply() throws Exception {

            // An empty title is rejected before any service call, leaving the dialog open.
            if (Utils.isEmptyString(title.getText())) {
                ClientUtils.showErrorMessageDialog("Введите название категории");
                return false;
            }
            data.setTitle(title.getText());

            int id = getPhoneResourceService().phoneCategoryUpdate(data);

            performAction("refresh");
            // Selection is made by the returned id, so a just-created category becomes selected
            // after the tree is reloaded.
            treeModel.setSelectedRow(Integer.valueOf(id));

            return true;
        }
    }

    class PhoneResourceTableModel extends BGTableModel<PhoneResource> {

        public PhoneResourceTableModel(String name) {
            super(name);
        }

        /**
         * addColumnId comes first, so column indexes are 0 id, 1 range, 2 period, 3 comment;
         * getValue depends on this order.
         */
        @Override
        protected void initColumns() {
            addColumnId();
            addColumn("Диапазон", 400, 400, 400, null, false, HorizontalAlignmentTableCellRenderer.CENTER());
            addColumn("Период", 200, 200, 200, null, false, HorizontalAlignmentTableCellRenderer.CENTER());
            addColumn("Комментарий", -1, -1, -1, "comment", false, HorizontalAlignmentTableCellRenderer.LEFT());
        }

        @Override
        public Object getValue(PhoneResource val, int column) throws BGException {
            switch (column) {
                case 1:
                    // Shown as "from-to", e.g. 4951000-4951999, for the range column.
                    return val.getPhoneFrom() + "-" + val.getPhoneTo();
                case 2:
                    return TimeUtils.formatPeriod(val.getDateFrom(), val.getDateTo());
            }
            // The id and comment columns are handed to the base model, the comment through its
            // "comment" property name.
            return super.getValue(val, column);
        }
    }

    class PhoneCategoryTableModel extends BGTreeTableModel<PhoneCategory> {

        public PhoneCategoryTableModel(String name) {
            super(name);
        }

        @Override
        protected void initColumns() {
            // The title column is declared with the PhoneCategory class, and the id column follows
            // it.
            addColumn("Название", PhoneCategory.class, -1, 300, -1, "title", false);
            addColumnId();
        }
    }
}
