/*
 * Shows the spec attributes whose type is LIST in a table and edits the items of the selected
 * attribute's list. The refresh action loads those attributes through a cached EntityService port,
 * and the edit action opens a ListItemsEditor dialog for the selected attribute. That dialog loads
 * the attribute's items by its id. Its add and edit actions open a nested ListItemEditor, and its
 * delete action calls the service directly; after each change the dialog reruns its refresh
 * action. Both dialogs share the panel's service port and the ListItemsEditor's list model.
 */
package ru.seltevo.oss.kernel.entity.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.function.Async;
import ru.seltevo.oss.kernel.entity.client.model.EntitySpecAttrListItemTableModel;
import ru.seltevo.oss.kernel.entity.client.model.EntitySpecAttrTableModel;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttrListItem;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;
import ru.seltevo.oss.kernel.entity.common.service.EntityService;

public class EntitySpecAttrListPanel extends BGUPanel
{
    /**
     * Holds the loaded attribute rows; refresh replaces them and the edit action reads the
     * selected one.
     */
    private EntitySpecAttrTableModel model = new EntitySpecAttrTableModel("EntitySpecAttrTable");
    /**
     * Null until getEntityService first runs; after that every call reuses this port.
     */
    private EntityService wsEntity;

    public EntitySpecAttrListPanel()
    {
        super(new GridBagLayout());
    }

    @Override
    protected void shownNotify()
    {
        // Asks the focus manager to move keyboard focus to the component that follows this panel
        // in traversal order.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(this);
    }

    @Override
    protected void jbInit()
    {
        final BGUTable table = new BGUTable(model);

        // The table takes grid row 2 and fills both directions, with a vertical weight of 0.5 for
        // extra space.
        add(new JScrollPane(table),
            new GridBagConstraints(0, 2, 1, 1, 1.0, 0.5,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(3, 3, 3, 3), 0, 0));

        BGSwingUtilites.handleEdit(table, this);
    }

    @Override
    protected void initActions()
    {
        // The service call is wrapped in Async.of; its result replaces the whole model content
        // with the attributes whose type code equals LIST's code.
        new BGActionRefresh(e -> Async.of(() -> {
            model.setData(getEntityService().entitySpecAttrListByType(EntitySpecAttrType.LIST.getCode()));
        }));

        new BGActionEdit(e -> {
            // With no selected row the Optional is empty and no dialog opens.
            model.optSelectedRow().ifPresent(attr -> {
                new ListItemsEditor("Редактор списка", attr).open();
            });
        });

    }

    /**
     * Fetches the port from the context with argument 0 on the first call and caches it.
     */
    private EntityService getEntityService()
    {
        if(wsEntity == null)
        {
            wsEntity = getContext().getPort(EntityService.class, 0);
        }
        return wsEntity;
    }

    /**
     * Edits the item list of one attribute; data is that attribute, and its id keys every item
     * load, save and delete.
     */
    class ListItemsEditor extends BGEditorDialog<EntitySpecAttr>
    {
        /**
         * Shared by the actions below: refresh replaces its rows, edit and delete read its
         * selection, and the nested editor selects the saved item in it.
         */
        private EntitySpecAttrListItemTableModel listModel = new EntitySpecAttrListItemTableModel();


        public ListItemsEditor(String title, EntitySpecAttr data)
        {
            super(title, data);
        }

        @Override
        public void doDialogPanel()
        {
            final BGUTable table = new BGUTable(listModel);
            BGDialogToolBar toolBar = new BGDialogToolBar();

            panel.add(toolBar, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 3, 0), 0, 0));

            panel.add(BGSwingUtilites.wrapScrollPane(table, 700, 400),
                new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            // These keys are the same strings passed to buildToolBar and handleEdit below, which
            // both receive this panel, so the actions are registered before those calls.
            panel.getActionMap().put("EntitySpecAttrListItemTable.new", newAction);
            panel.getActionMap().put("EntitySpecAttrListItemTable.edit", editAction);
            panel.getActionMap().put("EntitySpecAttrListItemTable.delete", deleteAction);

            BGSwingUtilites.buildToolBar(toolBar, panel, new String[]{"EntitySpecAttrListItemTable.new",
                "EntitySpecAttrListItemTable.edit", "EntitySpecAttrListItemTable.delete"});
            toolBar.compact();

            BGSwingUtilites.handleEdit((JTable) table, panel, "EntitySpecAttrListItemTable.edit");

            // Loads the items once the layout is built, so the dialog opens with the attribute's
            // current list.
            refreshAction.perform();
        }

        /**
         * Replaces the table rows with the items stored for the edited attribute's id; delete and
         * the item editor's save also run it.
         */
        DefaultAction refreshAction = new DefaultAction("EntitySpecAttrListItemTable.refresh", "Обновить", ICON_REFRESH)
        {
            @Override
            public void actionPerformedImpl(ActionEvent e) throws Exception
            {
                listModel.setData(getEntityService().entitySpecAttrListItemList(data.getId()));
            }
        };

        DefaultAction newAction = new DefaultAction("EntitySpecAttrListItemTable.new", "Добавить", ICON_NEW)
        {
            @Override
            public void actionPerformedImpl(ActionEvent e) throws Exception
            {
                // New items start with id -1 and go through the same editor as existing ones.
                new ListItemEditor("Новое значение", new EntitySpecAttrListItem(-1)).open();
            }

            // Ignores the requested state and always enables the action; the handler itself checks
            // for a missing selection.
            @Override
            public void setEnabled(boolean enabled)
            {
                super.setEnabled(true);
            }
        };

        DefaultAction editAction = new DefaultAction("EntitySpecAttrListItemTable.edit", "Редактировать", ICON_EDIT)
        {
            @Override
            public void actionPerformedImpl(ActionEvent e) throws Exception
            {
                // Null when no row is selected, in which case nothing opens.
                EntitySpecAttrListItem current = listModel.getSelectedRow();
                if(current != null)
                {
                    new ListItemEditor("Редактирование значение", current).open();
                }
            }

            @Override
            public void setEnabled(boolean enabled)
            {
                super.setEnabled(true);
            }
        };

        DefaultAction deleteAction = new DefaultAction("EntitySpecAttrListItemTable.delete", "Удалить", ICON_DELETE)
        {
            @Override
            public void actionPerformedImpl(ActionEvent e) throws Exception
            {
                EntitySpecAttrListItem current = listModel.getSelectedRow();
                if(current != null)
                {
                    // Deletes only after the user confirms, passing both the attribute id and the
                    // item id, then reloads the list.
                    if(BGSwingUtilites.confirmDelete("значение списка", current))
                    {
                        getEntityService().entitySpecAttrListItemDelete(data.getId(), current.getId());
                        refreshAction.perform();
                    }
                }
            }

            @Override
            public void setEnabled(boolean enabled)
            {
                super.setEnabled(true);
            }
        };

        /**
         * Редактор значений списка.
         */
        class ListItemEditor extends BGEditorDialog<EntitySpecAttrListItem>
        {
            /**
             * Single text field, 40 columns wide, that holds the item's title.
             */
            private JTextField value = new JTextField(40);

            public ListItemEditor(String title, EntitySpecAttrListItem data)
            {
                super(title, data);
            }

            @Override
            public void doDialogPanel()
            {
                panel.add(new JLabel("Значение:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

                panel.add(value, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                    GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));

                // Prefills the field with the item's current title, or with whatever a new item
                // built with id -1 holds.
                value.setText(data.getTitle());
            }

            @Override
            public boolean doApply() throws Exception
            {
                data.setTitle(value.getText());
                // ListItemsEditor.this.data is the owning attribute, while plain data is the item;
                // the update is keyed by the attribute id and returns the saved item's id.
                int id = getEntityService().entitySpecAttrListItemUpdate(ListItemsEditor.this.data.getId(), data);
                // The reload call comes before the selection request so that the returned id is
                // looked up in the refreshed rows; returning true reports success to the dialog
                // base class.
                refreshAction.perform();
                listModel.setSelectedRow(id);
                return true;
            }
        }
    }
}
