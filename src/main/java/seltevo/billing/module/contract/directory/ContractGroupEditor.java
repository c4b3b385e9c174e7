/*
 * Shows the server's list of contract groups in a table and lets the user edit a group, remove a
 * group from all contracts, start two label/group synchronisations and copy a bit mask built from
 * the selected group IDs. jbInit builds the widgets and listeners. initActions creates the
 * "refresh" and "editItem" actions that those listeners start by name through performAction.
 * Refresh sends GetContractGroupList and loads each returned XML row element into the table model.
 * Selection changes recompute the mask. A double click opens ContractGroupEditorDialog, whose
 * apply sends UpdateContractGroup and then runs refresh again.
 */
package seltevo.billing.module.contract.directory;

import seltevo.billing.module.admin.TransferManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.bushe.swing.event.EventBus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGToolTip;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.event.UpdateContractTreeEvent;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.contract.label.common.service.ContractLabelService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.table.BGTableModel;

public class ContractGroupEditor extends BGUPanel {
    /**
     * Both sync buttons call the ContractLabelService port directly from their click handlers
     * rather than going through a named action.
     */
    private BGButton syncDirectoryContractLabelAngGroup = new BGButton("Синхронизировать справочники меток и групп");
    private BGButton syncContractLabelAngGroup = new BGButton("Синхронизировать метки и группы договоров");
    /**
     * Its state is sent as the "contracts" attribute of the list request, and toggling it reloads
     * the list.
     */
    private JCheckBox contractsBox = new JCheckBox("рассчитывать количество договоров");

    private BGUTable table;
    private ContractGroupTableModel tableModel;
    private JLabel groupMaskLabel = new JLabel();
    private JButton copyToClipboardButton = new JButton("Скопировать в буфер обмена");
    /**
     * Holds the mask from the most recent selection change; the copy button reads it, so it always
     * matches the label text.
     */
    private long groupMask = 0;

    public ContractGroupEditor() {
        // The model is created here, before jbInit runs, because jbInit passes it to the table and
        // the listeners read it.
        tableModel = new ContractGroupTableModel(ContractGroupEditor.class.getName());
    }

    @Override
    protected void jbInit() throws Exception {
        JPanel groupMaskPanel = new JPanel();
        groupMaskPanel.add(groupMaskLabel);
        groupMaskPanel.add(copyToClipboardButton);
        // Kept hidden until the first selection change, so no mask is shown before the user picks
        // a row.
        groupMaskPanel.setVisible(false);

        table = new BGUTable(tableModel);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                List<Element> selected = tableModel.getSelectedRows();
                // Attribute f0 is the group ID column. Integer.valueOf throws
                // NumberFormatException if a selected row's f0 is empty or not numeric.
                List<Integer> selectedGroupIds = selected.stream().map(elem -> Integer.valueOf(elem.getAttribute("f0"))).collect(Collectors.toList());
                // The IDs are joined into one string by Utils.toString, and Utils.enumToMask turns
                // that string into the long mask.
                groupMask = Utils.enumToMask(Utils.toString(selectedGroupIds));
                groupMaskLabel.setText("Битовая маска выбранных групп договоров равна " + groupMask);

                // Once shown, the panel is never hidden again, so clearing the selection still
                // shows a recomputed mask.
                groupMaskPanel.setVisible(true);
            }
        });

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                // A left double click runs editItem. That action uses the model's selected row and
                // shows an error if there is none.
                if (SwingUtilities.isLeftMouseButton(event) && event.getClickCount() == 2) {
                    performAction("editItem");
                }
            }

            @Override
            public void mousePressed(MouseEvent event) {
                if (SwingUtilities.isRightMouseButton(event)) {
                    // The popup opens only when the right click lands on the row that
                    // getSelectedRow reports, which is the first selected index under
                    // multi-selection. Deletion acts on the model's selected row, so clicks on any
                    // other row are ignored.
                    if (table.getSelectedRow() == table.rowAtPoint(event.getPoint())) {
                        // A new popup is built on every qualifying press.
                        getPopupMenu().show(table, event.getX(), event.getY());
                    }
                }
            }
        });

        table.enableSearchField();

        copyToClipboardButton.addActionListener(e -> {
            // Puts the decimal text of the current mask on the system clipboard.
            StringSelection selection = new StringSelection(String.valueOf(groupMask));
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(selection, null);
            BGToolTip.showMessage(copyToClipboardButton, "Битовая маска групп скопирована в буфер обмена!");
        });

        contractsBox.addChangeListener(e -> {
                    // A refresh is started only while the table is enabled, so a state change at
                    // any other time does not reload the list.
                    if (table.isEnabled()) {
                        performAction("refresh");
                    }
                }
        );

        syncContractLabelAngGroup.addActionListener(e -> {
                    try {
                        final ContractLabelService port = getContext().getPort(ContractLabelService.class);
                        // Runs synchronously in the click handler. Any exception is shown in an
                        // error dialog and the table is not reloaded.
                        port.syncLabelAndGroupContract(0);
                    } catch (Exception ex) {
                        ClientUtils.showErrorMessageDialog(ex);
                    }
                }
        );

        syncDirectoryContractLabelAngGroup.addActionListener(e -> {
                    try {
                        final ContractLabelService port = getContext().getPort(ContractLabelService.class);
                        port.syncLabelAndGroupDirectory();
                    } catch (Exception ex) {
                        ClientUtils.showErrorMessageDialog(ex);
                    }
                }
        );
        // Buttons and checkbox sit in one row above the table. The table's scroll pane alone has
        // weights 1,1, so it takes all extra space, and the mask panel sits below it.
        JPanel controlPanel = new JPanel(new GridBagLayout());
        controlPanel.add(syncContractLabelAngGroup, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        controlPanel.add(syncDirectoryContractLabelAngGroup, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        controlPanel.add(contractsBox, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));

        JPanel groupListPanel = new JPanel(new GridBagLayout());
        groupListPanel.setBorder(new BGTitleBorder(" Группы договоров "));
        groupListPanel.add(controlPanel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        groupListPanel.add(new JScrollPane(table), new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        groupListPanel.add(groupMaskPanel, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        setLayout(new GridBagLayout());
        add(groupListPanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    @Override
    protected void initActions() {
        new AbstractBGUPanel.BGActionRefresh(e -> {
            Request request = new Request();
            request.setModule(getContext().getModule());
            request.setAction("GetContractGroupList");
            // The checkbox state goes to the server as the "contracts" attribute.
            request.setAttribute("contracts", contractsBox.isSelected());
            Document doc = TransferManager.getDocument(request);
            if (ClientUtils.checkStatus(doc)) {
                // The row index is saved before the data is replaced and the same index is
                // selected again afterwards. An index is kept rather than a group, so if rows
                // move, a different group ends up selected.
                int row = table.getSelectedRow();
                List<Element> list = new ArrayList<>();
                // Each //table/data/row element becomes one table row. Its attributes f0 to f5
                // feed the columns declared in initColumns.
                for (Element element : XMLUtils.selectElements(doc, "//table/data/row")) {
                    list.add(element);
                }
                tableModel.setData(list, true);
                if (row > -1) {
                    table.setRowSelectionInterval(row, row);
                }
            }

        });

        new AbstractBGUPanel.BGDefaultAction("editItem", "Редактировать", e -> {
            // The dialog edits the selected row's element. With no selection an error dialog
            // appears instead.
            tableModel.optSelectedRow().ifPresentOrElse(
                    rowElement -> new ContractGroupEditorDialog("Редактор группы", rowElement).open(),
                    () -> ClientUtils.showErrorMessageDialog("Выберите строку для редактирования!")
            );
        });
    }

    private JPopupMenu getPopupMenu() {
        final JPopupMenu popupMenu = new JPopupMenu();
        final JMenuItem addItem = new JMenuItem("Удалить у договоров");
        addItem.addActionListener(e -> deleteItem());
        popupMenu.add(addItem);
        return popupMenu;
    }

    public void deleteItem() {
        // The confirmation dialog appears only when a row is selected, and only a YES answer sends
        // the request.
        if (tableModel.getSelectedRow() == null) {
            ClientUtils.showErrorMessageDialog("Выберите строку!");
        } else if (JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Группа будет удалена из всех договоров. Удалить?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            Request request = new Request();
            request.setModule(getContext().getModule());
            request.setAction("DeleteContractGroup");
            // Only the f0 of the model's single selected row is sent as "groups", even when
            // several rows are selected.
            request.setAttribute("groups", tableModel.getSelectedRow().getAttribute("f0"));

            Document doc = TransferManager.getDocument(request);
            // The status check result is not used, and the list is not reloaded here.
            ClientUtils.checkStatus(doc);
        }
    }

    class ContractGroupEditorDialog extends BGEditorDialog<Element> {
        private String id;
        private JTextField groupTitle;
        private JTextField groupComment;
        private JCheckBox editableBox;
        private JCheckBox usedBox;

        public ContractGroupEditorDialog(String title, Element data) {
            super(title, data);
            // "0" is the placeholder ID until doDialogPanel copies f0 from the row element.
            this.id = "0";
            this.groupTitle = new JTextField(30);
            this.groupComment = new JTextField(30);
            this.editableBox = new JCheckBox("правка");
            this.usedBox = new JCheckBox("активна");
        }

        @Override
        public void doDialogPanel() {
            // index is the grid row, advanced after each label/field pair. top is the shared upper
            // inset.
            int index = 0;
            int top = 5;
            panel.add(new JLabel("Наименование:"), new GridBagConstraints(0, index, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(top, 0, 0, 0), 0, 0));
            panel.add(groupTitle, new GridBagConstraints(1, index++, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(top, 5, 0, 0), 0, 0));

            panel.add(new JLabel("Комментарий:"), new GridBagConstraints(0, index, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(top, 0, 0, 0), 0, 0));
            panel.add(groupComment, new GridBagConstraints(1, index++, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(top, 5, 0, 0), 0, 0));

            panel.add(getUseEditPanel(), new GridBagConstraints(1, index++, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(top, 5, 20, 0), 0, 0));

            // The fields are filled from the row attributes after the layout is built: f0 ID, f2
            // title, f4 comment, f3 editable, f1 active.
            id = data.getAttribute("f0");
            groupTitle.setText(data.getAttribute("f2"));
            groupComment.setText(data.getAttribute("f4"));
            // Boolean.valueOf yields true only for "true" in any letter case, so any other value
            // leaves the box unchecked.
            editableBox.setSelected(Boolean.valueOf(data.getAttribute("f3")));
            usedBox.setSelected(Boolean.valueOf(data.getAttribute("f1")));
        }

        private JPanel getUseEditPanel() {
            JPanel panel = new JPanel(new GridBagLayout());
            panel.add(usedBox, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
            panel.add(editableBox, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
            return panel;
        }

        @Override
        public boolean doApply() throws Exception {
            // A title that is empty or only whitespace is rejected with a tooltip and false is
            // returned before any request is sent.
            if (groupTitle.getText().trim().length() == 0) {
                BGToolTip.showErrorMessage(groupTitle, "Введите наименование");
                return false;
            }

            Request request = new Request();
            request.setModule(ContractGroupEditor.this.getContext().getModule());
            request.setAction("UpdateContractGroup");
            request.setAttribute("id", id);
            request.setAttribute("title", groupTitle.getText().trim());
            // Both checkboxes are sent as 1 or 0, not as the true/false text the list rows carry.
            request.setAttribute("enable", usedBox.isSelected() ? 1 : 0);
            request.setAttribute("editable", editableBox.isSelected() ? 1 : 0);
            request.setAttribute("comment", groupComment.getText().trim());

            Document doc = TransferManager.getDocument(request);
            // If the status check passes, the table is reloaded and an UpdateContractTreeEvent
            // with the module and contract IDs is published on the EventBus.
            if (ClientUtils.checkStatus(doc)) {
                ContractGroupEditor.this.performAction("refresh");
                EventBus.publish(new UpdateContractTreeEvent(ContractGroupEditor.this.getContext().getModuleId(), ContractGroupEditor.this.getContext().getContractId()));
            }
            // Returns true whether or not the status check passed. Only a blank title returns
            // false.
            return true;
        }
    }

    class ContractGroupTableModel extends BGTableModel<Element> {
        public ContractGroupTableModel(String name) {
            super(name);
        }

        @Override
        protected void initColumns() {
            // Each column's identifier names the row attribute it shows; getValue converts some of
            // these attributes to typed values.
            addColumn("ID", 50, 50, 50, "f0", true, DecimalTableCellRenderer.INTEGER());
            addColumn("Активна", Boolean.class, 80, 80, 80, "f1", true);
            addColumn("Правка", Boolean.class, 80, 80, 80, "f3", true);
            addColumn("Наименование", 200, 250, 500, "f2", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Комментарий", -1, -1, -1, "f4", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Договоров", 100, 100, 100, "f5", true, DecimalTableCellRenderer.INTEGER());
        }

        @Override
        public Object getValue(Element value, int column) throws BGException {
            String identifier = getIdentifier(column);
            if ("f0".equals(identifier)) {
                return Integer.valueOf(value.getAttribute("f0"));
            } else if ("f1".equals(identifier)) {
                return Boolean.valueOf(value.getAttribute("f1"));
            } else if ("f3".equals(identifier)) {
                return Boolean.valueOf(value.getAttribute("f3"));
            } else if ("f5".equals(identifier)) {
                return Integer.valueOf(value.getAttribute("f5"));
            }
            return super.getValue(value, column);
        }
    }
}
