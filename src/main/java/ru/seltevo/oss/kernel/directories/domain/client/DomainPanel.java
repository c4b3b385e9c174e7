/*
 * Swing panel that shows the domain hierarchy in a tree table and edits it through DomainService.
 * The refresh action loads domainTree into the shared model, and the other actions read the
 * selected rows from that model. Cut records the ids of the selected domains in cutSet, and paste
 * sends them to domainMove under the selected row, then clears the set and refreshes. New and edit
 * open the Editor dialog, which saves with domainUpdate, refreshes and reselects the saved row.
 * Delete asks for confirmation before calling domainDelete. performAction maps the item-style
 * action names onto the panel's own names.
 */
package ru.seltevo.oss.kernel.directories.domain.client;

import seltevo.billing.module.common.BGTextArea;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTreeTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.treetable.BGTreeTableModel;
import ru.seltevo.common.function.Async;
import ru.seltevo.oss.kernel.directories.domain.common.bean.Domain;
import ru.seltevo.oss.kernel.directories.domain.common.service.DomainService;

public class DomainPanel
    extends BGUPanel
{
    /**
     * Ids marked by the cut action and waiting for paste; being a set, a domain selected twice is
     * moved once.
     */
    private final Set<Integer> cutSet = new HashSet<Integer>();
    private DomainTreeTableModel model = new DomainTreeTableModel();

    public DomainPanel()
    {
        super(new BorderLayout());
    }

    @Override
    protected void jbInit()
    {
        BGUTreeTable table = new BGUTreeTable(model);
        // The BorderLayout given to the constructor is replaced here; the table is the only
        // component.
        setLayout(new GridBagLayout());

        add(BGSwingUtilites.wrapEmptyBorder(new JScrollPane(table)),
            new GridBagConstraints(0, 0, 1, 1, 1.0, 0.7, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));

        BGSwingUtilites.handleEdit(table, this);
    }

    @Override
    protected void initActions()
    {
        // рефреш
        new AbstractBGUPanel.BGActionRefresh(e -> Async.of(() -> {
            // Replaces the whole model contents with the tree returned by the service.
            model.setData(getContext().getPort(DomainService.class).domainTree());
        }));

        new AbstractBGUPanel<ClientContext, BGUPanel>.MenuAction("domain.cut", "Вырезать", ClientUtils.getIcon("cut"))
        {
            @Override
            public void actionPerformedImpl(ActionEvent e)
                throws Exception
            {
                // Cleared first, so each cut replaces the previous marks, even when nothing is
                // selected.
                cutSet.clear();
                List<Domain> selectedRows = model.getSelectedRows();
                // With no selection the set stays empty, and a later paste does nothing.
                if(selectedRows == null) {
                    return;
                }

                for(Domain d : selectedRows) {
                    cutSet.add(d.getId());
                }
            }
        };

        new AbstractBGUPanel<ClientContext, BGUPanel>.MenuAction("domain.paste", "Вставить", ClientUtils.getIcon("paste"))
        {
            @Override
            public void actionPerformedImpl(ActionEvent e)
                throws Exception
            {
                Domain parent = model.getSelectedRow();
                // Paste needs both a target row and at least one marked id.
                if(parent == null || cutSet.size() <= 0) {
                    return;
                }
                DomainPanel.this.getContext().getPort(DomainService.class).domainMove(parent.getId(), cutSet);
                // Cleared after the move, so a second paste does not send the same ids again.
                cutSet.clear();
                DomainPanel.this.performAction("refresh");
            }
        };

        // новый
        new AbstractBGUPanel.BGActionNew(e -> {
            Domain current = new Domain();
            Domain parent = model.getSelectedRow();
            // With no selected row, parentId is left as a new Domain has it.
            if(parent != null) {
                current.setParentId(parent.getId());
            }
            new Editor("Новый домен", current).open();
        });

        // редактирование
        new AbstractBGUPanel.BGActionEdit(e -> {
            Domain current = model.getSelectedRow();
            // Id 0 is skipped; it is the id given to rootDomain in initColumns.
            if(current == null || current.getId() == 0) {
                return;
            }
            // The dialog gets the domain as returned by domainGet, not the tree row object.
            current = getContext().getWebService(DomainService.class).domainGet(current.getId());
            new Editor("Редактирование домена", current).getDialog().setVisible(true);
        });

        // удаление
        new AbstractBGUPanel.BGActionDelete(e -> {
            Domain current = model.getSelectedRow();
            if(current == null || current.getId() == 0) {
                return;
            }
            if(BGSwingUtilites.confirmDelete("домен", current)) {
                getContext().getPort(DomainService.class).domainDelete(current.getId());
                performAction("refresh");
            }
        });
    }

    // перевод имён действий newItem/editItem/deleteItem в new/edit/delete
    @Override
    public boolean performAction(String action)
    {
        if("newItem".equals(action)) {
            action = "new";
        }
        else if("editItem".equals(action)) {
            action = "edit";
        }
        else if("deleteItem".equals(action)) {
            action = "delete";
        }

        // Other names, null included, pass through unchanged, because equals is called on the
        // literals.
        return super.performAction(action);
    }

    // диалог редактирования домена
    class Editor
        extends BGEditorDialog<Domain>
    {
        private BGTextField title = new BGTextField(40);
        private BGTextArea comment = new BGTextArea(3, 40);

        public Editor(String title, Domain data)
        {
            super(title, data);
        }

        @Override
        public void doDialogPanel()
        {
            // RELATIVE rows stack each component under the previous one in a single column; only
            // the comment scroll pane has weighty 1.0, so it takes the extra height.
            panel.add(new JLabel("Название"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
            panel.add(title, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));

            panel.add(new JLabel("Комментарий"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
            panel.add(new JScrollPane(comment), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(2, 0, 0, 0), 0, 0));

            // The fields are filled from data after the layout is built.
            title.setText(data.getTitle());
            comment.setText(data.getComment());
        }

        @Override
        public boolean doApply()
            throws Exception
        {
            // A title that is empty or only whitespace is rejected without saving, although the
            // untrimmed text is what gets stored.
            if(title.getText().trim().length() == 0) {
                ClientUtils.showErrorMessageDialog("Введите наименование");
                return false;
            }

            data.setTitle(title.getText());
            data.setComment(comment.getText());

            // The returned id is used to select the saved row, which also covers a new domain.
            int id = DomainPanel.this.getContext().getPort(DomainService.class).domainUpdate(data);
            // Refresh is requested first, then the row with that id is selected.
            DomainPanel.this.performAction("refresh");
            model.setSelectedRow(Integer.valueOf(id));

            return true;
        }
    }

    class DomainTreeTableModel
        extends BGTreeTableModel<Domain>
    {
        /**
         * Root and domains with children get the tree icon; childless domains get the leaf icon.
         */
        private Icon folder2 = ClientUtils.getIcon("fugue/tree");
        private Icon leaf = ClientUtils.getIcon("fugue/leaf");

        private Domain rootDomain;

        public DomainTreeTableModel()
        {
            super(DomainTreeTableModel.class.getName());
        }

        @Override
        protected void initColumns()
        {
            // rootDomain only supplies the title shown on the root node, "Домены", with id 0.
            rootDomain = new Domain();
            rootDomain.setId(0);
            rootDomain.setTitle("Домены");

            // Three columns: title, comment and id; column 0 is rendered by getValue below.
            addColumn("Название", Domain.class, false);
            addColumn("Комментарий", "comment", false);

            addColumnId();
        }

        @Override
        public Object getValue(final Domain val, final int column)
            throws BGException
        {
            switch(column) {
                case 0:
                    // The model's root node is not a loaded domain, so its title is taken from
                    // rootDomain.
                    return (val == root ? rootDomain : val).getTitle();

                default:
                    return super.getValue(val, column);
            }
        }

        @Override
        public Icon getIcon(final Domain value)
        {
            if(value == root) {
                return folder2;
            }
            // A null or empty child list both count as a leaf; for example, a domain with zero
            // children shows the leaf icon.
            if(value.getChildren() == null || value.getChildren().size() == 0) {
                return leaf;
            }
            return folder2;
        }
    }
}
