/*
 * Shows a contract's notes in a single-selection table and edits one note at a time in an editor
 * below it, which stays hidden until the split pane's divider is widened. setData loads the list
 * from the note service, which is fetched from the context on first use. newItem builds a blank
 * note and editItem reloads the selected one from the server; both store it in the shared
 * contractNote field, which the OK handler later writes back. A successful OK or a confirmed
 * delete reloads the table and publishes a contract-tree update event, and deleting is refused
 * while the editor is open.
 */
package ru.seltevo.bgbilling.kernel.contract.base.client;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Optional;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import org.bushe.swing.event.EventBus;

import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.DatetimeTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.event.UpdateContractTreeEvent;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractNote;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractNoteService;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.client.BGButtonPanelRestoreOkCancelHelp;
import ru.seltevo.common.client.table.BGTableModel;

public class ContractSubPanel_Note extends ContractSubPanel
{


    /**
     * The note in the editor, set by newItem or editItem and read by the OK handler, so OK has a
     * note to save only after one of those has run.
     */
    private ContractNote contractNote = null;

    private JPanel editPanel = new JPanel();
    private JCheckBox userVisible = new JCheckBox();
    private JTextArea noteComment = new JTextArea();
    private JSplitPane jSplitPane = new JSplitPane();
    private JTextField noteSubject = new JTextField();

    private ContractNoteService contractNoteService = null;

    /**
     * Declared before itemsTable because the next field initializer builds the table from it; its
     * constructor already looks up the user directory through this panel's context.
     */
    private TableModel tableModel = new TableModel(TableModel.class.getName());
    protected BGUTable itemsTable = new BGUTable(tableModel);
    private BGButtonPanelRestoreOkCancelHelp okCancelPanel = new BGButtonPanelRestoreOkCancelHelp();

    public ContractSubPanel_Note()
    {
        try
        {
            // Layout errors are shown in a dialog and construction goes on, so the listeners below
            // are still attached.
            jbInit();
        }
        catch(Exception e)
        {
            ClientUtils.showErrorMessageDialog(e);
        }

        itemsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        itemsTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // A left double click opens the selected note in the editor, the same as calling
                // editItem directly.
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
                {
                    editItem();
                }
            }
        });

        // The button panel's reset, ok and cancel commands all go to one handler that switches on
        // the action command.
        okCancelPanel.addActionListener(e -> BGControlPanel_102_actionPerformed(e));
    }

    private void jbInit() throws Exception
    {
        userVisible.setText("примечание доступно пользователю");

        editPanel.setLayout(new GridBagLayout());
        // The editor starts hidden, and with the divider size set to 0 below, only the table shows
        // until newItem or editItem opens it.
        editPanel.setVisible(false);
        editPanel.setBorder(new BGTitleBorder(" Редактор "));
        editPanel.add(getSubjectPanel(),
            new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
        editPanel.add(getCommentPanel(),
            new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        editPanel.add(userVisible,
            new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        editPanel.add(okCancelPanel,
            new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 10, 10), 0, 0));

        jSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jSplitPane.setAutoscrolls(false);
        jSplitPane.setBorder(null);
        jSplitPane.setDividerSize(0);
        jSplitPane.add(new JScrollPane(itemsTable), JSplitPane.LEFT);
        jSplitPane.add(editPanel, JSplitPane.RIGHT);
        jSplitPane.setDividerLocation(100);

        this.setLayout(new GridBagLayout());
        this.add(jSplitPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    private JPanel getSubjectPanel()
    {
        // The width of 4 lets the grid bag fill decide the width, while the height is pinned at 24
        // pixels.
        noteSubject.setMinimumSize(new Dimension(4, 24));
        noteSubject.setPreferredSize(new Dimension(4, 24));
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new BGTitleBorder(" Тема "));
        panel.add(noteSubject,
            new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 5, 5, 5), 0, 0));
        return panel;
    }

    private JPanel getCommentPanel()
    {
        noteComment.setMargin(new Insets(3, 3, 3, 3));
        noteComment.setWrapStyleWord(true);
        noteComment.setLineWrap(true);
        noteComment.setRows(5);
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new BGTitleBorder(" Текст "));
        panel.add(new JScrollPane(noteComment),
            new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 5, 5, 5), 0, 0));
        return panel;
    }

    public void setData()
    {
        try
        {
            // Replaces the table rows with the contract's note list; if the call fails, the old
            // rows stay and an error dialog is shown.
            tableModel.setData(getContractNoteService().contractNoteList(getContractId(), false));
        }
        catch(Exception e)
        {
            ClientUtils.showErrorMessageDialog(e);
        }
    }

    public void newItem()
    {
        // A fresh note carries only the contract ID until the OK handler fills in title, comment
        // and visibility.
        contractNote = ContractNote.builder().setContractId(getContractId()).build();

        noteComment.setText("");
        noteSubject.setText("");
        userVisible.setSelected(false);
        editPanel.setVisible(true);
        // Moving the divider to 150 and giving it a 5 pixel handle makes room for the editor under
        // the table.
        jSplitPane.setDividerLocation(150);
        jSplitPane.setDividerSize(5);
    }

    public void editItem()
    {
        // The table row is used only for its ID; the full note is fetched again from the server.
        // With no selection nothing opens.
        contractNote = tableModel.getSelectedRow();

        if (contractNote != null) {
            try {
                contractNote = getContractNoteService().contractNoteGet(getContractId(), contractNote.getId());
                // The timestamp is cleared on the edited copy, so the note sent back on OK carries
                // no date.
                contractNote.setDateTime(null);

                noteSubject.setText(contractNote.getTitle());
                noteComment.setText(contractNote.getComment());
                userVisible.setSelected(contractNote.isVisible());
                editPanel.setVisible(true);
                jSplitPane.setDividerLocation(150);
                jSplitPane.setDividerSize(5);
            } catch (Exception e) {
                ClientUtils.showErrorMessageDialog(e);
            }
        }
    }

    public void deleteItem()
    {
        // во время редактирования удаление не выполняется
        if (editPanel.isVisible() == true) {
            return;
        }

        // Nothing happens without a selected row or if the user declines the confirmation; after
        // deleting, the list is reloaded and the contract tree is told to refresh.
        tableModel.optSelectedRow()
            .ifPresent(c -> {
                if (ClientUtils.confirmDelete("примечание")) {
                    try {
                        getContractNoteService().contractNoteDelete(getContractId(), c.getId());
                        setData();
                        EventBus.publish(new UpdateContractTreeEvent(getModuleId(), getContractId()));
                    } catch (Exception e) {
                        ClientUtils.showErrorMessageDialog(e);
                    }
                }
            });

    }

    private void BGControlPanel_102_actionPerformed(ActionEvent e)
    {
        final String command = e.getActionCommand();

        // Reset only clears the fields and keeps contractNote, so a later OK still saves to the
        // same note, with empty text.
        if ("reset".equals(command)) {
            noteComment.setText("");
            noteSubject.setText("");
            userVisible.setSelected(false);
        } else if ("ok".equals(command)) {

            // Both texts are trimmed before saving, e.g. "  Call back  " is stored as "Call back".
            contractNote.setTitle(noteSubject.getText().trim());
            contractNote.setComment(noteComment.getText().trim());
            contractNote.setVisible(userVisible.isSelected());
            try {
                // If the update throws, the editor stays open with the entered text so the user
                // can retry.
                getContractNoteService().contractNoteUpdate(getContractId(), contractNote);
                jSplitPane.setDividerSize(0);
                editPanel.setVisible(false);
                setData();
                EventBus.publish(new UpdateContractTreeEvent(getModuleId(), getContractId()));
            } catch (Exception ex) {
                ClientUtils.showErrorMessageDialog(ex);
            }
        } else if ("cancel".equals(command)) {
            // Cancel sends nothing to the server and leaves contractNote as it is; the next
            // newItem or editItem replaces it.
            jSplitPane.setDividerSize(0);
            editPanel.setVisible(false);
        }
    }

    /**
     * сервис для взаимодействия примечаний договора с сервером, создаётся при первом обращении
     * @return  сервис примечаний договора
     */
    private ContractNoteService getContractNoteService()
    {
        if (contractNoteService == null)
        {
            contractNoteService = getContext().getPort(ContractNoteService.class);
        }

        return contractNoteService;
    }

    public class TableModel extends BGTableModel<ContractNote>
    {
        /**
         * Stays null if the lookup in the constructor failed, and getValue then falls back to the
         * raw ID text.
         */
        Directory<UserInfo> userInfoDirectory = null;

        public TableModel(String tableIdentifier)
        {
            super(tableIdentifier);

            try {
                userInfoDirectory = ContractSubPanel_Note.this.getContext().getDirectory(UserInfo.class, 0);
            } catch (BGException e) {
                ClientUtils.showErrorMessageDialog(e);
            }
        }

        @Override
        protected void initColumns()
        {
            // Each column's identifier string ("title", "visible", "dateTime", "userId") is what
            // getValue checks; all but userId are resolved by the base model.
            addColumn("Тема",
                150, -1, -1,
                "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("V",
                30, 30, 30,
                "visible", true);
            addColumn("Дата",
                100, 150, 200,
                "dateTime", true, DatetimeTableCellRenderer.DEFAULT_DDMMYYYY());
            addColumn("Пользователь",
                150, 170, 200,
                "userId", true, HorizontalAlignmentTableCellRenderer.CENTER());
        }

        @Override
        public Object getValue(ContractNote row, int col)
            throws BGException
        {
            final String identifier = getIdentifier(col);

            // The user ID is shown as the user's name from the directory, or as a marker when no
            // entry exists, e.g. ID 17 missing gives "??? [ID#17]".
            if ("userId".equals(identifier)) {
                return Optional.ofNullable(userInfoDirectory != null ? userInfoDirectory.get(row.getUserId()) : null)
                    .map(UserInfo::getName)
                    .orElse("??? [ID#" + row.getUserId() + ']');
            }

            return super.getValue(row, col);
        }
    }
}
