/*
 * Lists every entity spec attribute and lets the user create, edit and delete them through a modal
 * editor. initActions registers refresh, which loads the full list through the lazily obtained
 * EntityService, new and edit, which open EntitySpecAttrEditor, and delete, which removes the
 * selected attribute after confirmation. After a delete or a save the panel runs its "refresh"
 * action, and after a save it also selects the row with the id the service returned. The attribute
 * type can be chosen only while the attribute's id is below 1.
 */
package ru.seltevo.oss.kernel.entity.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.entity.client.model.EntitySpecAttrTableModel;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;
import ru.seltevo.oss.kernel.entity.common.service.EntityService;

public class EntitySpecAttrPanel extends BGUPanel
{
    /**
     * Filled on the first getEntityService call and reused afterwards.
     */
    private EntityService entityService = null;
    private EntitySpecAttrTableModel model = new EntitySpecAttrTableModel(EntitySpecAttrTableModel.class.getName());

    public EntitySpecAttrPanel()
    {
        super(new GridBagLayout());

        setName("entitySpecAttrPanel");
    }

    private EntityService getEntityService()
    {
        if(entityService == null)
            entityService = getContext().getPort(EntityService.class);
        return entityService;
    }

    @Override
    protected void shownNotify()
    {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent(this);
    }

    @Override
    protected void jbInit()
    {
        BGUTable table = new BGUTable(model);
        // Single selection, so edit and delete each act on exactly one row.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // The table takes grid row 2 and fills both directions, with a vertical weight of 0.8.
        add(new JScrollPane(table),
            new GridBagConstraints(0, 2, 1, 1, 1.0, 0.8,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(3, 3, 3, 3), 0, 0));

        BGSwingUtilites.handleEdit(table, this);
    }

    @Override
    protected void initActions()
    {
        new BGActionRefresh(e -> Async.of(() -> {
            // Replaces the model rows with all attributes, whatever their type.
            model.setData(getEntityService().entitySpecAttrList());
        }));

        new BGActionNew(e -> {
            // A default-constructed bean is passed in, and its id decides whether the editor lets
            // the user pick a type.
            new EntitySpecAttrEditor("Новый атрибут", new EntitySpecAttr()).open();
        });
        new BGActionEdit(e -> {
            showEditDialog(model, EntitySpecAttrEditor.class, "Редактирование атрибута");
        });

        new BGActionDelete(e -> {
            // Null when nothing is selected; the action then does nothing.
            EntitySpecAttr entitySpecAttr = model.getSelectedRow();

            if(entitySpecAttr != null)
            {
                // запрос подтверждения операции
                if(BGSwingUtilites.confirmDelete("атрибут", entitySpecAttr))
                {
                    getEntityService().entitySpecAttrDelete(entitySpecAttr.getId());
                    // Runs only after the delete call returns; if that call throws, the refresh is
                    // skipped.
                    performAction("refresh");
                }
            }
        });
    }

    /**
     * Maps the combo box, title field and comment area onto the type, title and comment of the
     * edited bean.
     */
    public class EntitySpecAttrEditor extends BGEditorDialog<EntitySpecAttr>
    {
        private BGUComboBox<IdTitle> type = new BGUComboBox<>();
        private BGTextField title = new BGTextField();
        private JTextArea comment = new JTextArea(4, 50);

        public EntitySpecAttrEditor(String title, EntitySpecAttr data)
        {
            super(title, data);
        }

        @Override
        public void doDialogPanel()
        {
            // Options are built each time the panel is laid out, with the IdTitle id set to the
            // type code; data.getType() is passed to setSelectedItem below, and doApply reads
            // getSelectedItem().getId() back.
            List<IdTitle> listData = new ArrayList<>();
            listData.add(new IdTitle(EntitySpecAttrType.TEXT.getCode(), "Текст"));
            listData.add(new IdTitle(EntitySpecAttrType.INT.getCode(), "Число"));
            listData.add(new IdTitle(EntitySpecAttrType.LIST.getCode(), "Список"));
            listData.add(new IdTitle(EntitySpecAttrType.DATE.getCode(), "Дата"));
            listData.add(new IdTitle(EntitySpecAttrType.ADDRESS.getCode(), "Адрес"));
            type.setData(listData);

            comment.setMargin(new Insets(3, 3, 3, 3));

            panel.add(new JLabel("Тип:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            panel.add(type, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));

            panel.add(new JLabel("Название:"),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(5, 5, 0, 0), 0, 0));
            panel.add(title, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));

            panel.add(new JLabel("Комментарий:"),
                new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(5, 5, 0, 0), 0, 0));
            panel.add(new JScrollPane(comment), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 0, 0, 0), 0, 0));

            type.setSelectedItem(data.getType());
            // The type is locked for an attribute with id 1 or more. For example, id 0 leaves the
            // combo enabled, and id 5 disables it.
            type.setEnabled(data.getId() < 1);

            title.setText(data.getTitle());
            comment.setText(data.getComment());

        }

        @Override
        public boolean doApply() throws Exception
        {
            data.setTitle(title.getText());
            // Stores the code of the chosen option, which is the IdTitle id built above.
            data.setType(type.getSelectedItem().getId());
            data.setComment(comment.getText());
            // The service returns the saved attribute's id. "refresh" is requested first and the
            // selection after it, so the selection refers to the reloaded rows.
            int id = getEntityService().entitySpecAttrUpdate(data);
            performAction("refresh");
            model.setSelectedRow(id);
            return true;
        }
    }
}
