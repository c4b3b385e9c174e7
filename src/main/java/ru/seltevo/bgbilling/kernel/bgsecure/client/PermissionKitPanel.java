/*
 * Manages permission kits in a Swing panel: a single-selection table lists kit summaries from
 * RoleService, and a KitEditor below it is shown only while a kit is being edited. Refresh, new,
 * edit and delete actions drive the flow: edit fetches the full kit by id, delete first counts the
 * roles that use the kit, and both delete and save refresh the table and publish a
 * PermissionKitUpdateEvent on the EventBus. The editor builds its tabs once, in the background,
 * and openEditor waits for that build before it fills the controls from a kit; save copies the
 * controls back into the kit and sends it to the service.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.client;

import seltevo.billing.module.admin.TransferManager;
import seltevo.billing.module.admin.bgsecure.ActionsPanel;
import seltevo.billing.module.common.BGControlPanelListSelect;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.bushe.swing.event.EventBus;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.PermissionKitItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService;
import ru.seltevo.bgbilling.kernel.contract.label.client.ContractLabelTree;
import ru.seltevo.bgbilling.kernel.contract.label.common.service.ContractLabelService;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGSActionGroup;
import ru.seltevo.bgbilling.kernel.module.common.bean.PermissionKit;
import ru.seltevo.bgbilling.kernel.module.common.event.PermissionKitUpdateEvent;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.client.tree.BGCheckTreeModel;
import ru.seltevo.common.client.tree.BGUCheckTree;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.model.Id;
import ru.seltevo.oss.kernel.directories.domain.common.bean.Domain;
import ru.seltevo.oss.kernel.directories.domain.common.service.DomainService;

public class PermissionKitPanel extends BGUPanel {
    private static final String TABLE_PANEL = "tablePanel";
    private static final String EDITOR_PANEL = "editorPanel";

    /**
     * Service behind every server call here: listing kit items, loading a kit by id, counting the
     * roles that use a kit, deleting, saving, and listing action groups.
     */
    private RoleService roleService;

    private KitTableModel tableModel;

    private KitEditor kitEditor;

    public PermissionKitPanel(RoleService roleService) {
        this.roleService = roleService;
    }

    @Override
    protected void jbInit() throws Exception {
        // The editor is created before the table so it exists when the panel adds it and when the
        // new and edit actions call openEditor.
        kitEditor = new KitEditor();

        setLayout(new GridBagLayout());

        tableModel = new KitTableModel();
        BGUTable kitTable = new BGUTable(tableModel);
        kitTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // A left double-click performs the action registered as edit, so it behaves the same as
        // the edit action.
        kitTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
                    performAction("edit");
            }
        });

        // One constraints object is reused for both children; the relative row puts the editor
        // below the table in the same column, and both have weight 1.0, so the table takes the
        // full area whenever the editor is hidden.
        GridBagConstraints constraints = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 3, 3);
        add(new JScrollPane(kitTable), constraints);
        add(kitEditor, constraints);

        // Starts with only the table showing.
        switchVisiblePanel(TABLE_PANEL);
    }

    /**
     * Only the editor's visibility is toggled; the table is never hidden, so TABLE_PANEL simply
     * means that the editor is not shown.
     */
    private void switchVisiblePanel(String panel) {
        kitEditor.setVisible(EDITOR_PANEL.equals(panel));
    }

    @Override
    protected void initActions() {
        new BGActionRefresh(e -> {
            // Guards against refresh running before jbInit has created the model.
            if (tableModel != null) {
                tableModel.setData(roleService.getPermissionKitItems());
            }
        });

        // A null kit tells openEditor to clear every control and start a new kit.
        new BGActionNew(e -> kitEditor.openEditor(null));

        new BGActionEdit(e -> {
            final PermissionKitItem kit = tableModel.getSelectedRow();
            if (kit != null) {
                try {
                    // The list row holds only summary fields, so the full kit is fetched by id; if
                    // the service returns null, the editor stays closed, and any exception is
                    // shown in a dialog.
                    Optional.ofNullable(roleService.getByKitId(kit.getId())).ifPresent(permissionKit -> kitEditor.openEditor(permissionKit));
                } catch (Exception ex) {
                    ClientUtils.showErrorMessageDialog(ex);
                }
            }
        });

        new BGActionDelete(e -> {
            final PermissionKitItem selectedKit = tableModel.getSelectedRow();
            if (selectedKit != null && ClientUtils.confirmDelete(selectedKit.getTitle())) {
                // Number of roles that contain the kit; a positive count triggers a second
                // confirmation naming that count, and declining it aborts before anything is
                // deleted.
                int rolesContainsThisKit = roleService.checkRoleContainsKit(selectedKit.getId());
                if (rolesContainsThisKit > 0) {
                    if (!ClientUtils.confirm("Данный набор присутствует в ролях [" + rolesContainsThisKit + "]. Удалить?", "Удаление используемого набора")) {
                        return;
                    }
                }
                roleService.deletePermissionKit(selectedKit.getId());
                performAction("refresh");
                // The event carries the deleted kit's id, 0 and the DELETE type, so other
                // listeners can drop the kit after the table has been reloaded.
                EventBus.publish(new PermissionKitUpdateEvent(selectedKit.getId(), 0, PermissionKitUpdateEvent.EventType.DELETE));
            }
        });
    }

    /**
     * Table model of kit summaries; after the id column come the title, the description and three
     * read-only integer counts (actions, action groups, roles that use the kit).
     */
    public final class KitTableModel extends BGTableModel<PermissionKitItem> {

        public KitTableModel() {
            super(KitTableModel.class.getName());
        }

        @Override
        protected void initColumns() {
            addColumnId();
            addColumn("Название", -1, 500, 800, "title", false, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Описание", -1, -1, -1, "description", false, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Действий", 120, 120, 120, "actionCount", true, DecimalTableCellRenderer.INTEGER());
            addColumn("Групп действий", 120, 120, 120, "actionGroupCount", true, DecimalTableCellRenderer.INTEGER());
            addColumn("Испол. в ролях", 120, 120, 120, "roleCount", true, DecimalTableCellRenderer.INTEGER());
        }
    }

    /**
     * Form for one kit, with title, description and six tabs. Its components are built by
     * editorAsyncLoader, and its controls are filled by openEditor and read back by save.
     */
    private final class KitEditor extends JPanel {
        JTextField title;
        JTextArea description;

        ActionsPanel actionsPanel;
        JPanel actionGroupPanel;
        BGControlPanelListSelect listGroupActions;

        ContractParameterTableModel objectParameterTableModel;
        ContractParameterTableModel contractParameterTableModel;

        ContractLabelTree contractLabelTree;
        BGUCheckTree<Domain> domains;

        /**
         * Action groups loaded by getActionGroupPanel; save uses them to turn the ids selected in
         * listGroupActions back into group objects.
         */
        List<BGSActionGroup> bgsActionGroups;

        // the access level is stored as the index of the selected combo box item
        JComboBox<String> cellEditorComboBox = new JComboBox<>();
        /**
         * Shared by columns 1 and 2 of both parameter tables. Example: a cell value of 2 selects
         * combo item 2, and after editing the cell receives the chosen index, not its text.
         */
        DefaultCellEditor cellEditor = new DefaultCellEditor(cellEditorComboBox) {
            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                cellEditorComboBox.setSelectedIndex(Utils.parseInt(String.valueOf(value)));
                return super.getTableCellEditorComponent(table, value, isSelected, row, column);
            }

            @Override
            public Object getCellEditorValue() {
                return cellEditorComboBox.getSelectedIndex();
            }
        };

        /**
         * Kit being edited. openEditor always sets it to a non-null value, and save writes every
         * field into it before sending it.
         */
        private PermissionKit currentKit;

        private Async<Void> editorAsyncLoader;

        KitEditor() {
            title = new JTextField();
            description = new JTextArea();

            actionsPanel = new ActionsPanel();

            setLayout(new GridBagLayout());
            BGSwingUtilites.wrapBorder(this, "Редактирование набора ограничений и разрешений");

            // initAsync runs first and creates the models and the label tree that init needs; init
            // then builds the layout. openEditor blocks on this chain.
            editorAsyncLoader = Async.of(this::initAsync).thenAccept(t -> init());
        }

        private void initAsync() throws BGException {
            // Loads the action tree for the current module before any kit is shown, so
            // setSelectedActions has actions to mark.
            actionsPanel.init(getContext().getModule(), 0);
            actionsPanel.setData();
            objectParameterTableModel = new ContractParameterTableModel("userObjectParameterAccess");
            contractParameterTableModel = new ContractParameterTableModel("userContractParameterAccess");
            contractLabelTree = new ContractLabelTree();
            contractLabelTree.loadLabels(getContext().getPort(ContractLabelService.class, 0));
        }

        private void init() throws BGException {
            // Redraws the action tree loaded in initAsync.
            actionsPanel.repaintTree();

            // Must come before getTabbedPanel, which adds actionGroupPanel as a tab, and before
            // openEditor, which uses listGroupActions.
            actionGroupPanel = getActionGroupPanel();

            // Creates the domains tree, which must exist before setData and before getTabbedPanel
            // adds it.
            loadDomainTree();

            Domain root = getContext().getPort(DomainService.class, 0).domainTree();
            // A null root is passed to setData unchanged, with no title set.
            if (root != null) {
                root.setTitle("Домены");
            }
            domains.setData(root);
            domains.expand();

            BGButtonPanelOkCancel okCancel = new BGButtonPanelOkCancel();
            okCancel.getButtonOk().addActionListener(e -> save());
            okCancel.getButton("cancel").addActionListener(e -> switchVisiblePanel(TABLE_PANEL));

            // The general panel and the tabs sit side by side in row 0, and only the tabs take
            // extra width; the OK/Cancel bar spans both columns on the next row.
            add(getGeneralPanel(), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 0, 3), 0, 0));
            add(getTabbedPanel(), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 0, 3), 0, 0));
            add(okCancel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 3), 0, 0));

            // Runs last because it fills the parameter table models that getTabbedPanel has just
            // wired to tables.
            loadTableData();
        }

        private JPanel getGeneralPanel() {
            description.setLineWrap(true);
            description.setMargin(new Insets(3, 3, 3, 3));

            Dimension dimension = new Dimension(400, 150);
            JScrollPane descriptionScroll = new JScrollPane(description);
            descriptionScroll.setPreferredSize(dimension);
            descriptionScroll.setMinimumSize(dimension);


            GridBagConstraints constraints = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 3), 0, 0);

            JPanel panel = new JPanel(new GridBagLayout());
            panel.add(new JLabel("Название набора"), constraints);
            panel.add(title, constraints);
            panel.add(new JLabel("Описание набора"), constraints);
            panel.add(descriptionScroll, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 0, 3), 0, 0));

            return panel;
        }

        private JPanel getTabbedPanel() {
            // Both tables use combo items taken from the contract parameter model, because they
            // share one editor.
            cellEditorComboBox.setModel(new DefaultComboBoxModel<>(contractParameterTableModel.getUserEditerItems()));
            BGUTable contractParameterTable = new BGUTable(contractParameterTableModel);
            contractParameterTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            contractParameterTable.getColumnModel().getColumn(1).setCellEditor(cellEditor);
            contractParameterTable.getColumnModel().getColumn(2).setCellEditor(cellEditor);

            BGUTable objectParameterTable = new BGUTable(objectParameterTableModel);
            objectParameterTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            objectParameterTable.getColumnModel().getColumn(1).setCellEditor(cellEditor);
            objectParameterTable.getColumnModel().getColumn(2).setCellEditor(cellEditor);

            JTabbedPane tabbedPanel = new JTabbedPane();
            tabbedPanel.add(actionsPanel, "Действия");
            tabbedPanel.add(actionGroupPanel, "Группы действий");
            tabbedPanel.add(new JScrollPane(contractParameterTable), "Доступ к параметрам договоров");
            tabbedPanel.add(new JScrollPane(objectParameterTable), "Доступ к параметрам объектов");
            tabbedPanel.add(new JScrollPane(contractLabelTree), "Метки договора");
            tabbedPanel.add(new JScrollPane(domains), "Домены");


            JPanel panel = new JPanel(new GridBagLayout());
            panel.add(new JLabel("Выберите составляющие набора на вкладках ниже"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 0, 3), 0, 0));
            panel.add(tabbedPanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 0, 3), 0, 0));

            return panel;
        }

        /**
         * A null kit means a new kit: every control is cleared and a fresh PermissionKit is used.
         * Otherwise each control is loaded from the kit's fields, and nothing is sent to the
         * server until save.
         */
        void openEditor(PermissionKit kit) {
            // wait until the editor components are loaded
            editorAsyncLoader.get();
            currentKit = kit;

            if (currentKit == null)
                currentKit = new PermissionKit();

            if (kit == null) {
                title.setText("");
                description.setText("");
                contractLabelTree.setSelectedIds(Collections.emptyList());
                domains.setChecked(new HashSet<>());
                actionsPanel.setSelectedActions(Collections.emptyList());
                contractParameterTableModel.setValues(Collections.emptyList());
                objectParameterTableModel.setValues(Collections.emptyList());
                listGroupActions.setListValues("");
            } else {
                title.setText(currentKit.getTitle());
                description.setText(currentKit.getDescription());
                contractLabelTree.setSelectedIds(currentKit.getContractLabels());
                domains.setChecked(new HashSet<>(currentKit.getDomenIds()));
                actionsPanel.setSelectedActions(currentKit.getActions());
                contractParameterTableModel.setValues(currentKit.getPids());
                objectParameterTableModel.setValues(currentKit.getContractObjects());
                // Action group ids are turned into the text form that listGroupActions takes; save
                // parses that text back with Utils.toIntegerList.
                listGroupActions.setListValues(Utils.toString(currentKit.getActionGroups().stream().mapToInt(Id::getId).boxed().collect(Collectors.toList())));
            }
            switchVisiblePanel(EDITOR_PANEL);
        }

        void save() {
            // Covers a save that runs while no kit has been opened; in that case a new kit is
            // sent.
            if (currentKit == null) {
                currentKit = new PermissionKit();
            }

            // A blank title stops the save before any field of currentKit changes, so the kit
            // keeps its earlier values.
            if (Utils.isBlankString(title.getText())) {
                ClientUtils.showErrorMessageDialog("Укажите имя набора!");
                return;
            }

            currentKit.setTitle(title.getText());
            currentKit.setDescription(description.getText());
            currentKit.setContractLabels(contractLabelTree.getSelectedIds());
            currentKit.setDomenIds(new ArrayList<>(domains.getChecked()));
            currentKit.setActions(actionsPanel.getSelectedActions());
            currentKit.setContractObjects(Utils.toList(objectParameterTableModel.getValues()));
            currentKit.setPids(Utils.toList(contractParameterTableModel.getValues()));

            List<Integer> items = Utils.toIntegerList(listGroupActions.getListValues());
            List<BGSActionGroup> selectedGroups = new ArrayList<>();

            // Matches each selected id against the loaded groups. An id with no loaded group is
            // dropped, and an id that appears twice is added twice.
            for (Integer groupId : items) {
                for (BGSActionGroup group : bgsActionGroups) {
                    if (groupId == group.getId()) {
                        selectedGroups.add(group);
                    }
                }
            }

            currentKit.setActionGroups(selectedGroups);

            // When the update throws, the error is shown and the editor stays open with the
            // user's edits; no refresh or event follows.
            try {
                int newId = roleService.updatePermissionKit(currentKit);
                // Stores the id the service returns, so the published event names the saved kit
                // even when it was new.
                currentKit.setId(newId);
            } catch (BGException ex) {
                ClientUtils.showErrorMessageDialog(ex);
                return;
            }

            // Runs only after a successful update: the table is reloaded, listeners are told, and
            // the editor is closed.
            performAction("refresh");
            EventBus.publish(new PermissionKitUpdateEvent(currentKit.getId(), 0, PermissionKitUpdateEvent.EventType.UPDATE));
            switchVisiblePanel(TABLE_PANEL);
        }

        private void loadDomainTree() {
            // Each domain gets the leaf icon if the model reports it as a leaf, and the tree icon
            // otherwise.
            domains = new BGUCheckTree<>(new BGCheckTreeModel<Domain>("domains", Domain.class) {
                private Icon folder = ClientUtils.getIcon("fugue/tree");
                private Icon leaf = ClientUtils.getIcon("fugue/leaf");

                @Override
                public Icon getIcon(Domain value) {
                    return isLeaf(value) ? leaf : folder;
                }
            });
        }

        private void loadTableData() {
            // Reads contract parameters and their default read and write levels, with 1 passed as
            // the fallback when either value can't be parsed; a BGException is shown in a dialog
            // and leaves the model unfilled.
            Async.of(() -> {
                try {
                    JSONObject parameters = getContext().getPort(UserService.class).contractParameters(0);
                    contractParameterTableModel.setDefault(Utils.parseInteger(parameters.getString("userDefaultRead"), 1), Utils.parseInteger(parameters.getString("userDefaultWrite"), 1));
                    contractParameterTableModel.setData(parameters.getJSONArray("contractParameters"));
                } catch (BGException e) {
                    ClientUtils.showErrorMessageDialog(e);
                }
            });

            // Object parameters come from an XML request; when checkStatus fails, the model is
            // left unfilled. Otherwise the defaults come from the attributes of the first table
            // element and the rows from its data/row children.
            Async.of(() -> {
                Request request = new Request();
                request.setModule("contract.object");
                request.setAction("ParamTable");

                Document doc = TransferManager.getDocument(request);

                if (ClientUtils.checkStatus(doc)) {
                    Element tableElement = XMLUtils.selectElement(doc, "//table");

                    objectParameterTableModel.setDefault(Utils.parseInteger(tableElement.getAttribute("groupDefaultRead"), 1), Utils.parseInteger(tableElement.getAttribute("groupDefaultWrite"), 1));
                    objectParameterTableModel.setData(XMLUtils.selectElements(tableElement, "data/row"));
                }
            });
        }

        private JPanel getActionGroupPanel() throws BGException {
            JPanel panel = new JPanel(new GridBagLayout());

            listGroupActions = new BGControlPanelListSelect();
            // Keeps the fetched groups in bgsActionGroups, because save maps the selected ids back
            // to these objects.
            bgsActionGroups = roleService.getBGSActionGroups();
            ClientUtils.buildList(listGroupActions.getList(), bgsActionGroups);
            panel.add(listGroupActions, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            return panel;
        }
    }
}
