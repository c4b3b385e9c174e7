/*
 * Lists entity specification attributes of list type and lets the user edit the values of each
 * list. The refresh action loads the attributes asynchronously. The form opened from the table
 * loads the selected attribute's items, and a nested form adds, renames or deletes single items
 * through the entity service. After each item change, the item list is reloaded through the middle
 * form's edit action. Closing the list editor saves the attribute, then refreshes the top table
 * and selects the attribute again. The nested forms share the outer model and service port.
 */
package ru.seltevo.oss.kernel.entity.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGEditor;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.function.Async;
import ru.seltevo.oss.kernel.entity.client.model.EntitySpecAttrListItemTableModel;
import ru.seltevo.oss.kernel.entity.client.model.EntitySpecAttrTableModel;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttrListItem;
import ru.seltevo.oss.kernel.entity.common.service.EntityService;

public class EntitySpecAttrLinkPanel
    extends BGUPanel
{
    private EntitySpecAttrTableModel model = new EntitySpecAttrTableModel(EntitySpecAttrTableModel.class.getName());
    private BGEditor editor = new BGEditor();
    /**
     * Obtained during field initialisation, after the superclass constructor has run; this one
     * port serves the panel and both nested forms.
     */
    private EntityService wsEntity = getContext().getPort(EntityService.class);

    public EntitySpecAttrLinkPanel()
    {
        super(new GridBagLayout());
    }

    @Override
    protected void shownNotify()
    {
        // Moves keyboard focus to the component after this panel each time it is shown.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(this);
    }

    @Override
    protected void jbInit()
    {
        BGUTable table = new BGUTable(model);
        // The editor starts hidden until a row is edited.
        editor.setVisible(false);
        editor.addForm(new EntitySpecAttrListForm());

        add(new JScrollPane(table), new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3,3,3,3), 0, 0));
        // A vertical weight of 0 leaves the extra height to the table above, so the editor keeps
        // its preferred height.
        add(editor, new GridBagConstraints(0, 3, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));

        BGSwingUtilites.handleEdit(table, editor);
    }

    @Override
    protected void initActions()
    {
        // attributes of type 3 (list)
        new BGActionRefresh(e ->
                Async.of(() -> model.setData(wsEntity.entitySpecAttrListByType(3)))
        );
    }

    /**
     * Edits the items of the attribute selected in the outer table. It keeps that attribute in
     * current, which both the close action and item saves rely on.
     */
    class EntitySpecAttrListForm
        extends BGUPanel
    {
        private EntitySpecAttrListItemTableModel listModel = new EntitySpecAttrListItemTableModel();
        private BGEditor listEditor = new BGEditor();
        private EntitySpecAttr current;

        public EntitySpecAttrListForm()
        {
            super(new GridBagLayout());
        }

        @Override
        protected void jbInit()
        {
            BGSwingUtilites.wrapBorder(this, " Редактор списка ");
            listEditor.setVisible(false);
            setPreferredSize(new Dimension(300,300));
            BGUTable table = new BGUTable(listModel);
            BGDialogToolBar toolBar = new BGDialogToolBar();

            add(toolBar, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,3,0), 0, 0));
            add(new JScrollPane(table), new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
            add(listEditor, new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));

            listEditor.addForm(new ListForm());
            BGSwingUtilites.buildToolBar(toolBar, listEditor);
            toolBar.compact();
            BGSwingUtilites.handleEdit(table, listEditor);
        }

        @Override
        protected void initActions()
        {
            new BGActionEdit(e -> {
                // With no outer selection nothing happens, and the previously kept attribute stays
                // in current.
                if ((current = EntitySpecAttrLinkPanel.this.model.getSelectedRow()) != null)
                {
                    // The item editor is hidden before the items are reloaded for the newly
                    // selected attribute.
                    listEditor.setVisible(false);
                    listModel.setData(wsEntity.entitySpecAttrListItemList(current.getId()));
                    performActionOpen();
                }
            });

            new DefaultAction("close", "Закрыть")
            {
                @Override
                public void actionPerformedImpl(ActionEvent e)
                        throws Exception
                {
                    // Saves the attribute; the returned id is then used to select its row again
                    // after the outer refresh.
                    int id = wsEntity.entitySpecAttrUpdate(current);
                    EntitySpecAttrListForm.this.performActionClose();
                    EntitySpecAttrLinkPanel.this.performAction("refresh");
                    EntitySpecAttrLinkPanel.this.model.setSelectedRow(id);
                }
            };
        }

        /**
         * Edits one item's title. Its own current field hides the enclosing form's current
         * attribute, which is why the code below qualifies every current it uses.
         */
        class ListForm
            extends BGUPanel
        {
            private BGTextField title;
            private EntitySpecAttrListItem current;

            public ListForm()
            {
                super(new BorderLayout(0, 3));
            }

            @Override
            protected void jbInit()
            {
                BGSwingUtilites.wrapBorder(this, " Редактор значения ");
                title = new BGTextField();
                add(new JLabel("Название:"), BorderLayout.NORTH);
                add(title, BorderLayout.CENTER);
            }

            @Override
            protected void initActions()
            {
                new BGActionNew(e -> {
                    current = new EntitySpecAttrListItem();
                    // A new item carries id -1 until it is first saved.
                    current.setId(-1);
                    title.setText("");
                    performActionOpen();
                });

                new BGActionEdit(e -> {
                    current = listModel.getSelectedRow();
                    if (current != null)
                    {
                        title.setText(current.getTitle());
                        performActionOpen();
                    }
                });

                new DefaultAction("ok", "Ok")
                {
                    @Override
                    public void actionPerformedImpl(ActionEvent e)
                            throws Exception
                    {
                        ListForm.this.current.setTitle(title.getText());
                        // The item is saved under the enclosing attribute's id. Re-running the
                        // middle form's edit action reloads the item list before the saved item is
                        // selected by its returned id.
                        int id = wsEntity.entitySpecAttrListItemUpdate(EntitySpecAttrListForm.this.current.getId(), ListForm.this.current);
                        EntitySpecAttrListForm.this.performAction("edit");
                        listModel.setSelectedRow(id);
                        ListForm.this.performActionClose();
                    }
                };

                new BGActionDelete(e -> {
                    current = listModel.getSelectedRow();
                    // Deletion happens only after the user confirms, and the service receives both
                    // the attribute id and the item id.
                    if(current != null && BGSwingUtilites.confirmDelete("значение списка", current))
                    {
                        wsEntity.entitySpecAttrListItemDelete(EntitySpecAttrListForm.this.current.getId(), current.getId());
                        EntitySpecAttrListForm.this.performAction("edit");
                        // The value editor closes after the item list has been reloaded.
                        performActionClose();
                    }
                });
            }
        }
    }
}
