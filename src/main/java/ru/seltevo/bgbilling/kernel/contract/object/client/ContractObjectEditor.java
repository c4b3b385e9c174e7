/*
 * A Swing panel that lists one contract's objects in a paged, filterable table, with an embedded
 * ObjectEditor below it in a vertical split. Filter edits, page changes and toolbar actions all
 * end in setData, which asks ContractObjectService for one page of rows and refills the table
 * model. Selecting a row copies its id into the inherited id field and loads that object into the
 * editor; an empty selection clears the editor. The status and type lists are fetched lazily and
 * kept for later calls. build must run before init or setContractId, because both use the editor
 * that build creates.
 */
package ru.seltevo.bgbilling.kernel.contract.object.client;

import seltevo.billing.module.common.BGComboBox;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.bushe.swing.event.EventBus;

import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.event.UpdateContractTreeEvent;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractStatusService;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObject;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectType;
import ru.seltevo.bgbilling.kernel.contract.object.common.service.ContractObjectService;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.Status;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.ListItem;
import ru.seltevo.common.model.SearchResult;

public class ContractObjectEditor
        extends BGPanel
        implements ActionListener {
    /**
     * Module key passed to the superclass and the editor by init, in place of whatever module name
     * the caller supplies.
     */
    private static final String module = "contract.object";

    private BGTextField filterTitle;
    private BGComboBox<ListItem> filterType;
    private BGControlPanelPages pages;
    private JLabel records;
    private ObjectEditor objectEditor;

    private final ContractObjectTableModel objectTableModel = new ContractObjectTableModel();
    /**
     * Object types, filled on the first setData or on demand by the type column; the "Тип" column
     * looks its titles up here.
     */
    private List<ObjectType> types;

    /**
     * Contract statuses, loaded once by setData; becomes an empty list if the request fails, so it
     * is not requested again.
     */
    private List<Status> statusList = null;
    private ContractObjectService contractObjectService;
    private ContractStatusService contractStatusService = null;

    private BGUTable table;
    /**
     * Row context menu, filled by initTransferContractPopup and shown by the table's right-click
     * handler.
     */
    final JPopupMenu popupMenu = new JPopupMenu();

    /**
     * Creates the editor before jbInit because the layout places it in the split pane. The
     * listener reacts to the editor's "statusUpdate" by fetching the selected object again and
     * copying only its status into the cached row. The row is reselected after
     * fireTableDataChanged so the selection and the open editor survive the refresh.
     */
    public void build() {
        objectEditor = new ObjectEditor();
        objectEditor.addPropertyChangeListener(e -> {
            if ("statusUpdate".equals(e.getPropertyName())) {
                ContractObject contractObject = objectTableModel.getSelectedRow();
                if (contractObject != null) {
                    try {
                        ContractObject contractObjectUpdate = getContractObjectService().contractObjectGet(contractObject.getContractId(), contractObject.getId());
                        if (contractObjectUpdate != null) {
                            contractObject.setStatus(contractObjectUpdate.getStatus());
                            objectTableModel.fireTableDataChanged();
                            objectTableModel.setSelectedRow(contractObject);
                        }
                    } catch (Exception ex) {
                        ClientUtils.showErrorMessageDialog(ex);
                    }
                }
            }
        });
        jbInit();
    }

    /**
     * Builds the components, wires listeners, then lays out a filter row (title, type, record
     * count, pager) above the table, with a vertical toolbar to the left, all placed over the
     * editor in a split pane.
     */
    private void jbInit() {
        filterTitle = new BGTextField(20);
        filterType = new BGComboBox<>();
        pages = new BGControlPanelPages();
        pages.init();
        records = new JLabel();

        table = new BGUTable(objectTableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        addListenersToComponets();

        initTransferContractPopup(popupMenu, table, "MoveObject", "id", "oid");

        BGDialogToolBar toolBar = new BGDialogToolBar();
        toolBar.setDefaultButtons(this);
        // The "separator" entry splits the create, copy and delete buttons from the up and down
        // ordering buttons, which actionPerformed routes to orderItem.
        toolBar.setToolBar(new String[]{"newItem", "copyItem", "deleteItem", "separator", "upItem", "downItem"});
        toolBar.setFloatable(false);
        toolBar.setOrientation(JToolBar.VERTICAL);
        toolBar.compact();

        //filter panel
        JPanel filterPanel = new JPanel(new GridBagLayout());
        filterPanel.add(new JLabel("Название: "), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        filterPanel.add(filterTitle, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        filterPanel.add(new JLabel("Тип: "), new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
        filterPanel.add(filterType, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        filterPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(4, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        filterPanel.add(records, new GridBagConstraints(5, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 20), 0, 0));
        filterPanel.add(pages, new GridBagConstraints(6, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        //table panel
        JPanel tablePanel = new JPanel(new GridBagLayout());
        tablePanel.setBorder(new BGTitleBorder(" Объекты договора "));
        tablePanel.add(toolBar, new GridBagConstraints(0, 0, 1, 2, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(30, 0, 0, 5), 0, 0));
        tablePanel.add(filterPanel, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
        tablePanel.add(new JScrollPane(table), new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));

        // this panel
        setLayout(new GridBagLayout());
        add(new BGSplitPaneNoBorder(JSplitPane.VERTICAL_SPLIT, tablePanel, objectEditor, 300L), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Every filter change resets the pager to page 1 before reloading, so a narrower filter never
     * asks for a page beyond its result.
     */
    private void addListenersToComponets() {
        filterTitle.getDocument().addDocumentListener(
                new DocumentListener() {
                    // Reloads only once the text reaches 3 characters: typing "ab" does nothing,
                    // and adding "c" reloads.
                    public void insertUpdate(DocumentEvent e) {
                        String title = filterTitle.getText();
                        if (title != null && title.length() >= 3) {
                            pages.setPageIndex(1);
                            setData();
                        }
                    }

                    // Deleting reloads only when the field becomes empty; going from "abcd" to
                    // "abc" keeps the current rows until Enter is pressed.
                    public void removeUpdate(DocumentEvent e) {
                        String title = filterTitle.getText();
                        if (title == null || title.length() == 0) {
                            pages.setPageIndex(1);
                            setData();
                        }
                    }

                    public void changedUpdate(DocumentEvent e) {
                    }
                });

        // Enter forces a reload for any filter text, including lengths 1–2 that the document
        // listener skips.
        filterTitle.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                    pages.setPageIndex(1);
                    setData();
                }
            }
        });
        filterType.addItemListener(event -> {
            if (event.getStateChange() == ItemEvent.SELECTED) {
                pages.setPageIndex(1);
                setData();
            }
        });
        // Page navigation events, whose names start with "to", reload without resetting the page
        // index.
        pages.addPropertyChangeListener(event -> {
            if (event.getPropertyName().startsWith("to")) {
                setData();
            }
        });
        table.getSelectionModel().addListSelectionListener(e -> {
            // Intermediate adjusting events are skipped, so the editor is loaded once per finished
            // selection change.
            if (!e.getValueIsAdjusting()) {
                if (objectTableModel.getSelectedRow() != null) {
                    id = String.valueOf(objectTableModel.getSelectedRow().getId());
                    openObject();
                } else {
                    resetObject();
                }
            }
        });
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Shows the popup only for a single right-click on the row that is already
                // selected, so the menu always acts on the current selection.
                if ((table.getSelectedRow() == table.rowAtPoint(e.getPoint())) && SwingUtilities.isRightMouseButton(e) && e
                        .getClickCount() == 1) {
                    popupMenu.show(table, e.getX(), e.getY());
                }
            }
        });
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        // The up and down commands are handled here; every other toolbar command goes to the
        // superclass dispatcher.
        if ("upItem".equals(actionCommand)) {
            orderItem(true);
        } else if ("downItem".equals(actionCommand)) {
            orderItem(false);
        } else {
            super.actionPerformed(e);
        }
    }

    @Override
    public void setData() {
        try {
            if (statusList == null) {
                try {
                    statusList = getContractStatusService().getStatusList(false);
                } catch (Exception ex) {
                    ClientUtils.showErrorMessageDialog(ex);
                    statusList = new ArrayList<>();
                }
                // The editor gets the status list even when the load failed and the list is empty.
                objectEditor.setStatusList(statusList);
            }

            int typeId = -1;
            if (filterType.getItemCount() == 0) {
                DefaultComboBoxModel<ListItem> model = new DefaultComboBoxModel<>();
                model.addElement(new IdTitle(-1, "Любой"));
                types = getContractObjectService().objectTypeList(false);
                for (ObjectType objectType : types) {
                    model.addElement(new IdTitle(objectType.getId(), objectType.getTitle()));
                }
                filterType.setModel(model);
            } else {
                typeId = filterType.getSelectedItem().getId();
            }

            SearchResult<ContractObject> searchResult = getContractObjectService().contractObjectTable(getContractId(), filterTitle.getText(), typeId, pages.getPage());
            // Replaces the table rows with those of the requested page.
            objectTableModel.setData(searchResult.getList(), true);
            pages.setPage(searchResult.getPage());
            records.setText("Всего записей: " + (searchResult != null ? searchResult.getPage().getRecordCount() : 0));
        } catch (BGException ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    /**
     * Asks for confirmation, deletes the selected object and asks the contract tree to refresh.
     * The list is reloaded and the editor cleared even if the delete fails, so the panel shows the
     * server's current state.
     */
    @Override
    public void deleteItem() {
        getObjectId();
        if (id != null) {
            int delete = JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(),
                "Удалить объект?",
                "Удаление",
                JOptionPane.YES_NO_OPTION);

            if (delete == JOptionPane.YES_OPTION) {
                try {
                    getContractObjectService().contractObjectDelete(getContext().getContractId(), Integer.parseInt(id));
                    EventBus.publish(new UpdateContractTreeEvent(0, getContractId()));
                } catch (BGException e) {
                    ClientUtils.showErrorMessageDialog(e);
                }
                setData();
                id = null;
                objectEditor.setId(null);
                objectEditor.setData();
            }
        }
    }

    @Override
    public void copyItem() {
        getObjectId();
        if (id != null) {
            int result = JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(),
                    "Скопировать период действия на новый объект?",
                    "Копирование объекта",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);

            boolean clonePeriod = result == JOptionPane.YES_OPTION;

            try {
                getContractObjectService().contractObjectClone(getContext().getContractId(), Integer.parseInt(id), clonePeriod);
            } catch (BGException e) {
                ClientUtils.showErrorMessageDialog(e);
            }
            setData();
        }
    }

    @Override
    public void editItem() {
        getObjectId();
        if (id != null) {
            openObject();
        }
    }

    /**
     * Opens the type picker; on OK it calls selectedTypeForNewObject with the chosen type id.
     */
    @Override
    public void newItem() {
        new ObjectTypeSelectDialog("Выбор типа нового объекта", new IdTitle()).open();
    }

    /**
     * Moves the selected object one place up or down in the contract's order. The list is reloaded
     * even when nothing is selected.
     */
    public void orderItem(boolean up) {
        try {
            getObjectId();
            if (id != null) {
                getContractObjectService().contractObjectOrder(getContext().getContractId(), Integer.parseInt(id), up);
            }
            setData();
        } catch (BGException e) {
            ClientUtils.showErrorMessageDialog(e);
        }
    }

    /**
     * Stores the selected row's id as a string in id, or null with an error message, so callers
     * only need to check id for null.
     */
    private void getObjectId() {
        ContractObject selected = objectTableModel.getSelectedRow();
        id = selected != null ? String.valueOf(selected.getId()) : null;
        if (id == null) {
            ClientUtils.showErrorMessageDialog("Выберите объект!");
        }
    }

    @Override
    public void init(String module, int mid) {
        // The passed module name is ignored, so this panel and its editor always use the
        // "contract.object" key.
        super.init(ContractObjectEditor.module, mid);

        objectEditor.init(ContractObjectEditor.module, mid);

        objectEditor.setContractObjectEditor(this);
    }

    /**
     * Keeps the editor bound to the same contract as this panel.
     */
    @Override
    public void setContractId(int id) {
        super.setContractId(id);
        objectEditor.setContractId(id);
    }

    /**
     * Does nothing when id is null, so callers can invoke it without checking.
     */
    private void openObject() {
        if (id != null) {
            objectEditor.setId(id);
            objectEditor.setData();
        }
    }

    private void resetObject() {
        objectEditor.setId(null);
        objectEditor.setData();
    }

    /**
     * Looks up the web service on first use and caches it for later calls.
     */
    private ContractStatusService getContractStatusService() {
        if (contractStatusService == null) {
            contractStatusService = getContext().getWebService(ContractStatusService.class, 0);
        }
        return contractStatusService;
    }

    /**
     * Creates an empty object of the chosen type on the server and uses the returned id as the new
     * current id. After the reload it selects the row with that id, or passes null when the new
     * object is not on the current page. Then it refreshes the contract tree and opens the object
     * in the editor.
     */
    public void selectedTypeForNewObject(int typeId) {
        try {
            ContractObject contractObject = new ContractObject();
            contractObject.setTypeId(typeId);
            contractObject.setContractId(getContractId());
            // Uses the field directly, not the getter, so it depends on an earlier setData call
            // having created the service.
            int newId = contractObjectService.contractObjectUpdate(getContext().getContractId(), contractObject);
            contractObject.setId(newId);
            this.id = String.valueOf(newId);
            setData();
            objectTableModel.setSelectedRow(objectTableModel.getRows().stream().filter(a -> a.getId() == newId).findFirst().orElse(null));
            EventBus.publish(new UpdateContractTreeEvent(0, getContractId()));
            openObject();
        } catch (BGException e) {
            ClientUtils.showErrorMessageDialog(e);
        }
    }

    public ContractObjectTableModel getObjectTableModel() {
        return objectTableModel;
    }

    private ContractObjectService getContractObjectService() {
        if (contractObjectService == null) {
            contractObjectService = getContext().getWebService(ContractObjectService.class, 0);
        }
        return contractObjectService;
    }

    /**
     * Table model for the object rows. It turns type ids and status ids into titles, and maps
     * model rows to view rows when selecting.
     */
    class ContractObjectTableModel
            extends BGTableModel<ContractObject> {

        /**
         * Placeholder status with id -1, set up in the constructor with the title shown for
         * objects that follow the contract status.
         */
        private Status contractStatus = new Status();

        public ContractObjectTableModel() {
            super(ContractObjectTableModel.class.getName());
            contractStatus.setId(-1);
            contractStatus.setTitle("Статус договора");
        }

        @Override
        protected void initColumns()
        {
            addColumnId();
            addColumn("Период", 180, 180, 180, "period", true, HorizontalAlignmentTableCellRenderer.CENTER());
            addColumn("Тип", 150, 180, 200, "typeId", true, HorizontalAlignmentTableCellRenderer.CENTER());
            addColumn("Статус", 150, 180, 200, "status", true, HorizontalAlignmentTableCellRenderer.CENTER());
            addColumn("Название", 100, -1, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
        }

        @Override
        public Object getValueAt(ContractObject contractObject, int column)
                throws BGException {

            String identifier = getIdentifier(column);

            switch (identifier) {
                case "period":
                    // An open end is shown as "...", so an object with no start date and an end
                    // date renders as "... - <end date>".
                    return (contractObject.getDateFrom() != null ? TimeUtils.formatDate(contractObject.getDateFrom()) : "...") +
                           " - " + (contractObject.getDateTo() != null ? TimeUtils.formatDate(contractObject.getDateTo()) : "...");
                case "typeId":
                    // Reloads the types if they were never loaded or came back empty; an id with
                    // no match renders as "<Не найден>".
                    if (Utils.isEmptyCollection(types)) {
                        types = getContractObjectService().objectTypeList(false);
                    }
                    return types.stream().filter(t -> t.getId() == contractObject.getTypeId()).findAny().map(IdTitle::getTitle).orElse("<Не найден>");
                case "status":
                    // Unknown statuses fall back to a marker: -1 renders as "Статус договора" and,
                    // for example, 7 with no match renders as "??? [#7]".
                    return statusList.stream().filter(a -> a.getId() == contractObject.getStatus()).findFirst().map(a -> a.getGuiTitle()).orElseGet(() -> contractObject.getStatus() == -1 ? "Статус договора" : "??? [#" + contractObject.getStatus() + "]");

                default:
                    return super.getValueAt(contractObject, column);
            }
        }

        @Override
        public void setSelectedRows(List<ContractObject> selected) {
            ListSelectionModel selectionModel = table.getSelectionModel();
            selectionModel.clearSelection();
            if (Utils.notEmptyCollection(selected)) {
                selectionModel.setValueIsAdjusting(true);
                Set<Integer> set = selected.stream().filter(Objects::nonNull).mapToInt(i -> i.getId()).boxed().collect(Collectors.toSet());
                final int size = getRowCount();
                for (int i = 0; i < size; i++) {
                    if (set.contains(getRows().get(i).getId())) {
                        if (table.getRowSorter() != null) {
                            int row = table.getRowSorter().convertRowIndexToView(i);
                            selectionModel.addSelectionInterval(row, row);
                        } else {
                            selectionModel.addSelectionInterval(i, i);
                        }
                    }
                }
                selectionModel.setValueIsAdjusting(false);
            }
        }
    }

    /**
     * Modal picker of object types for a new object; its data argument is not read by the code
     * shown.
     */
    class ObjectTypeSelectDialog
            extends BGEditorDialog<IdTitle> {
        private JCheckBox showHiddenCB = new JCheckBox("Показывать скрытые");
        private BGUList<IdTitle> typeList = new BGUList<>();

        public ObjectTypeSelectDialog(String title, IdTitle data) {
            super(title, data);
        }

        @Override
        public void doDialogPanel() {
            panel.add(BGSwingUtilites.wrapScrollPane(typeList, 500, 300), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(5, 5, 5, 5), 0, 0));
            panel.add(showHiddenCB, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
            showHiddenCB.setSelected(false);

            // A double-click clicks the dialog's first option button, so picking a type and
            // confirming takes one gesture.
            typeList.addMouseListener(
                    new MouseAdapter() {
                        public void mouseClicked(MouseEvent e) {
                            if (e.getClickCount() == 2) {
                                ((JButton) optionPane.getOptions()[0]).doClick();
                            }
                        }
                    });
            showHiddenCB.addActionListener(e -> {
                loadTypeList();
            });
            loadTypeList();
        }

        /**
         * Passes the negated checkbox state to the service, so the unchecked default sends true
         * and the checked box sends false.
         */
        private void loadTypeList() {
            try {
                typeList.setData(getContractObjectService().objectTypeTitles( !showHiddenCB.isSelected() ));
            } catch (BGException ex) {
                ClientUtils.showErrorMessageDialog(ex);
            }
        }

        @Override
        public boolean doApply()
                throws Exception {

            IdTitle idTitle = typeList.getSelectedValue();
            if (idTitle == null) {
                ClientUtils.showErrorMessageDialog("Выберите тип!");
                return false;
            }
            selectedTypeForNewObject(idTitle.getId());
            return true;
        }
    }

}
