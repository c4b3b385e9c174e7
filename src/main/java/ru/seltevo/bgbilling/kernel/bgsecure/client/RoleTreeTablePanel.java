/*
 * Shows the roles as a tree table hanging from a made-up root row "Роли" with id 0. setRoles
 * builds a new root over the given list on each call, loads it into the model and expands every
 * row. getSelectedRole treats the root row as no selection, and the model blanks the menu and id
 * cells of that row.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;
import java.util.Optional;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTreeTable;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RoleItem;
import ru.seltevo.common.client.treetable.BGTreeTableModel;

/**
 * The roles as a tree table (a role with the roles it includes below it) with their menus.
 */
public class RoleTreeTablePanel
    extends BGUPanel
{
    private RoleTreeTableModel model = new RoleTreeTableModel();
    private BGUTreeTable treeTable;

    public RoleTreeTablePanel()
    {
        build();
    }

    @Override
    protected void jbInit()
    {
        treeTable = new BGUTreeTable( model );
        // Removing the row sorter stops sorting, so rows keep their tree order of parents above
        // children.
        treeTable.setRowSorter( null );
        treeTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

        setLayout( new GridBagLayout() );
        add( new JScrollPane( treeTable ), new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    }

    public BGUTreeTable getTree()
    {
        return treeTable;
    }

    public void setRoles( List<RoleItem> roles )
    {
        // A new root is built on every call, so getRoot afterwards refers to this object.
        RoleItem root = new RoleItem( 0, "Роли" );
        root.setChildren( roles );
        model.setData( root );
        treeTable.expand();
    }

    /**
     * The selected role; the root row is none.
     */
    public Optional<RoleItem> getSelectedRole()
    {
        RoleItem role = model.getSelectedRow();
        // The root is recognised by identity, not by its id 0.
        return role == null || role == model.getRoot() ? Optional.empty() : Optional.of( role );
    }

    class RoleTreeTableModel
        extends BGTreeTableModel<RoleItem>
    {
        public RoleTreeTableModel()
        {
            super( RoleTreeTableModel.class.getName() );
        }

        @Override
        protected void initColumns()
        {
            addColumn( "Роль", RoleItem.class, -1, 300, -1, "title", true );
            addColumn( "Меню", 150, 200, -1, "menuTitle", true );
            addColumnId();
        }

        @Override
        public Object getValue( RoleItem val, int column )
            throws BGException
        {
            // The root row shows only its title; its menu and id cells stay empty.
            if( val == root && column != 0 )
            {
                return "";
            }
            return super.getValue( val, column );
        }
    }
}
