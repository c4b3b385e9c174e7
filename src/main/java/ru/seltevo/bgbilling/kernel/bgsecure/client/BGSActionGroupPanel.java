/*
 * Shows a table of action groups and lets the user create, edit and delete them through the role
 * service. jbInit builds the table, and initActions registers refresh, new, edit and delete
 * handlers that read the selection through getSelectedGroup. Both the new and edit handlers open
 * BGSActionGroupEditor. The editor loads the module's action tree in the background and saves the
 * group with updateBGSActionGroup. It can also copy actions from a finished user-action recording
 * through SelectFromRecordPanel. After every successful save or delete, the panel runs "refresh"
 * so the table reloads from the service.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.client;

import seltevo.billing.module.admin.bgsecure.ActionsPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RecordAction;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RequestRecordLog;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGSAction;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGSActionGroup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.function.Async;

public class BGSActionGroupPanel extends BGUPanel {
    private final RoleService roleService;
    private BGSActionGroupTableModel tableModel;

    public BGSActionGroupPanel(RoleService roleService) {
        this.roleService = roleService;
    }

    /**
     * The model is kept in a field because refresh and getSelectedGroup both work through it.
     * Until this method runs it is null, and those paths do nothing.
     */
    protected void jbInit() throws Exception {
        tableModel = new BGSActionGroupTableModel();
        BGUTable table = new BGUTable(tableModel);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a left-button double-click opens the editor, and it goes through
                // performAction with the "edit" key, so it behaves like the edit action.
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                    performAction("edit");
                }
            }
        });
        setLayout(new GridBagLayout());
        setLayout(new GridBagLayout());
        // Weights of 1.0 with BOTH fill let the scroll pane take all the panel's space.
        add(new JScrollPane(table), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 3, 0), 0, 0));
    }

    protected void initActions() {
        // Reloads every group from the service. The null check skips the reload when refresh fires
        // before jbInit has created the model.
        new BGActionRefresh(e -> {
            if (tableModel != null) {
                tableModel.setData(roleService.getBGSActionGroups());
            }
        });
        // A new group is edited on an empty bean and saved through the same updateBGSActionGroup
        // call as an existing one.
        new BGActionNew(e -> new BGSActionGroupEditor(new BGSActionGroup()).open());
        new BGActionEdit(e -> getSelectedGroup().ifPresent(group -> new BGSActionGroupEditor(group).open()));
        // The group is deleted only after confirmation by its title. On a BGException the error is
        // shown and the table is not refreshed.
        new BGActionDelete(e -> getSelectedGroup().ifPresent(group -> {
            if (ClientUtils.confirmDelete(group.getTitle())) {
                try {
                    roleService.deleteBGSActionGroup(group);
                    performAction("refresh");
                } catch (BGException ex) {
                    ClientUtils.showErrorMessageDialog(ex);
                }
            }
        }));
    }

    private Optional<BGSActionGroup> getSelectedGroup() {
        // Optional.map turns a null selected row into an empty Optional, so edit and delete are
        // no-ops when no row is selected or no model exists yet.
        return Optional.ofNullable(tableModel).map(a -> a.getSelectedRow());
    }

    class BGSActionGroupEditor extends BGEditorDialog<BGSActionGroup> {

        private final JTextField title = new JTextField();
        private final ActionsPanel actionsPanel = new ActionsPanel();
        private final JToggleButton selectFromRecord = new JToggleButton("Выбрать из записи действий пользователей");
        /**
         * Set only after the background load has put the group's actions into actionsPanel.
         * doApply reads it before overwriting the group's actions.
         */
        private boolean actionsLoaded;

        public BGSActionGroupEditor(BGSActionGroup data) {
            super("Редактор группы", data);
            selectFromRecord.setEnabled(false);
        }

        public void doDialogPanel() {
            // Loading the action tree runs off the event thread. Only the final step, which
            // touches Swing components, is posted back with invokeLater. The selection toggle
            // stays disabled until then, so recorded actions cannot be merged into a panel that is
            // still empty.
            Async.of(() -> {
                actionsPanel.init(getContext().getModule(),0);
                actionsPanel.setData();
                SwingUtilities.invokeLater(() -> {
                    actionsPanel.setSelectedActions(data.getActions());
                    actionsLoaded = true;
                    selectFromRecord.setEnabled(true);
                });
            });
            panel.add(new JLabel("Название группы действий"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 3, 0, 3), 0, 0));
            panel.add(title, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 3, 0, 3), 0, 0));
            panel.add(new JLabel("Выберите действия"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(3, 3, 0, 3), 0, 0));
            panel.add(actionsPanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 3, 0, 3), 0, 0));
            // If the recording lookup fails, the error is shown and the dialog still opens, just
            // without the option to select from a recording.
            try {
                initRequestRecordLogPanel();
            } catch (BGException e) {
                ClientUtils.showErrorMessageDialog(e);
            }
            title.setText(data.getTitle());
        }

        private void initRequestRecordLogPanel() throws BGException {
            // Only recordings with an end time count, so the toggle appears only when at least one
            // recording has finished.
            List<RequestRecordLog> requestRecordLogList = roleService.searchRequestRecordLogList().getList().stream().filter(rec -> rec.getEndRecordingTime() != null).collect(Collectors.toList());
            if (Utils.notEmptyCollection(requestRecordLogList)) {
                SelectFromRecordPanel selectFromRecordPanel = new SelectFromRecordPanel(actionsPanel);
                // The toggle's selected state decides whether the recording table is shown.
                selectFromRecord.addActionListener(e -> selectFromRecordPanel.setVisible(selectFromRecord.isSelected()));
                panel.add(selectFromRecord, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                        new Insets(2, 3, 0, 3), 0, 0));
                panel.add(selectFromRecordPanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                        new Insets(0, 3, 0, 3), 0, 0));
            }
        }

        @Override
        public boolean doApply() throws Exception {
            // A blank title is rejected and the dialog stays open. The stored title is trimmed.
            if (Utils.isBlankString(title.getText())) {
                ClientUtils.showErrorMessageDialog("Укажите название группы действий!");
                return false;
            }
            data.setTitle(title.getText().trim());
            // While the background load is unfinished, the panel has no real selection. Skipping
            // this step keeps the group's existing actions instead of saving an empty list.
            if (actionsLoaded) {
                data.setActions(actionsPanel.getSelectedActions());
            }

            try {
                // On success the table is refreshed and the dialog may close. On a BGException the
                // error is shown and false keeps the dialog open.
                roleService.updateBGSActionGroup(data);
                performAction("refresh");
                return true;
            } catch (BGException e) {
                ClientUtils.showErrorMessageDialog(e);
                return false;
            }
        }
    }

    /**
     * Two read-only columns: the id and the title taken from the bean's "title" property.
     */
    class BGSActionGroupTableModel extends BGTableModel<BGSActionGroup> {
        public BGSActionGroupTableModel() {
            super(BGSActionGroupTableModel.class.getName());
        }

        @Override
        protected void initColumns() {
            addColumnId();
            addColumn("Название", -1, -1, -1, "title", false,
                    HorizontalAlignmentTableCellRenderer.LEFT());
        }
    }

    /**
     * Hidden recording picker that appends the actions of one chosen recording to the editor's
     * current selection.
     */
    private final class SelectFromRecordPanel extends JPanel {
        public SelectFromRecordPanel(ActionsPanel actionsPanel) {
            setLayout(new GridBagLayout());
            RequestRecordLogTable requestRecordLogTable = new RequestRecordLogTable(getContext());
            BGButton select = new BGButton("Добавить в набор");
            select.addActionListener(e -> {
                RequestRecordLog log = requestRecordLogTable.getSelectedRequest();
                // Nothing happens if no recording row is selected.
                if (log != null) {
                    Set<RecordAction> actionsFromLog = log.getActions();
                    List<BGSAction> newActions = new ArrayList<>();
                    // Each recorded action becomes a BGSAction keyed by its module id and action
                    // id, the two fields the actions panel selects by.
                    for (RecordAction recordAction : actionsFromLog) {
                        BGSAction bgsAction = new BGSAction();
                        bgsAction.mid = recordAction.getModuleId();
                        bgsAction.actionID = recordAction.getActionId();
                        newActions.add(bgsAction);
                    }
                    // The recorded actions are appended to what is already selected rather than
                    // replacing it. No de-duplication happens here. The panel then hides itself.
                    List<BGSAction> selectedActions = actionsPanel.getSelectedActions();
                    selectedActions.addAll(newActions);
                    actionsPanel.setSelectedActions(selectedActions);
                    setVisible(false);
                }
            });
            add(new JScrollPane(requestRecordLogTable),
                    new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            add(select,
                    new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            try {
                // The table lists every recording returned by the service. A lookup error is only
                // shown, which leaves the table empty.
                requestRecordLogTable.setData(roleService.searchRequestRecordLogList().getList());
            } catch (BGException e) {
                ClientUtils.showErrorMessageDialog(e);
            }
            setVisible(false);
        }
    }
}
