/*
 * Builds an abstract service-configuration tab that lists cost maps in a table and lets the user
 * create, rename and delete them through the phone web service. The outer editor holds two forms:
 * the table panel and a tree editor built from the subclass's getCostMapTree. Subclasses supply
 * the rows through getCostMapList, and every reload goes through CostMapTable.setData. The inner
 * editor's "edit" property ties the parts together: the table is disabled while a cost map is
 * being edited, and the list is reloaded when editing ends. The tab's new, edit and delete
 * commands are forwarded to the outer editor by action name.
 */
package ru.seltevo.bgbilling.kernel.base.phone.client;

import seltevo.billing.module.services.ServiceConfigTabbedPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.common.BGEditor;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.CostMap;
import ru.seltevo.bgbilling.modules.phone.common.service.PhoneService;
import ru.seltevo.common.client.table.BGTableModel;

public abstract class ServiceConfigCostMap extends ServiceConfigTabbedPanel
{
    /**
     * Outer editor; the "table" passed here is the same name CostMapTable gives itself with
     * setName.
     */
    private BGEditor bgEditor;
    /**
     * Package-private so CostMapEditor can read the selected row from table.model.
     */
    CostMapTable table;
    /**
     * Assigned in jbInit and used by the table's double-click listener.
     */
    private CostMapTreeEditor costMapTreeEditor;

    /**
     * If jbInit throws, the exception is only printed and the panel is left partly built.
     */
    public ServiceConfigCostMap()
    {
        try
        {
            jbInit();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * getCostMapTree is called here, during the superclass constructor, so an implementation runs
     * before the subclass's own field initializers and must not depend on them.
     */
    protected void jbInit()
    {
        bgEditor = new BGEditor( "table" );

        this.setLayout( new BorderLayout() );
        this.add( bgEditor, BorderLayout.CENTER );

        bgEditor.addPropertyChangeListener( "edit", new PropertyChangeListener()
        {
            @Override
            public void propertyChange( PropertyChangeEvent evt )
            {
                // Reloads only when the new value is exactly FALSE, that is, after a form leaves
                // edit mode; a null or TRUE value does nothing.
                if( Boolean.FALSE.equals( evt.getNewValue() ) )
                    setData();
            }
        } );

        // The table form is added before the tree editor, and the table field is set here, before
        // any listener can call setData.
        bgEditor.addForm( table = new CostMapTable() );
        bgEditor.addForm( costMapTreeEditor = new CostMapTreeEditor( this, getCostMapTree() ) );
    }

    @Override
    public void setData()
    {
        table.setData();
    }

    /**
     * Each of the three tab commands just names an action on the outer editor.
     */
    @Override
    public void deleteItem()
    {
        bgEditor.performAction( "delete" );
    }

    @Override
    public void editItem()
    {
        bgEditor.performAction( "edit" );
    }

    @Override
    public void newItem()
    {
        bgEditor.performAction( "new" );
    }
    
    /**
     * Called on every reload; any exception it throws is caught in CostMapTable.setData and shown
     * in a dialog.
     */
    protected abstract List<CostMap> getCostMapList();

    /**
     * Called once, from jbInit during construction.
     */
    protected abstract CostMapTree getCostMapTree();
    
    /**
     * Single-field form for a cost map's title; currentId holds the id being edited, or -1 after
     * the new action.
     */
    private class CostMapEditor extends BGUPanel
    {
        private int currentId;
        private BGTextField title;

        @Override
        protected void jbInit()
        {
            title = new BGTextField();

            this.setLayout( new GridBagLayout() );
            this.add( new JLabel( "Название" ), new GridBagConstraints( 0, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets( 3, 3, 3, 5 ), 0, 0 ) );
            this.add( title, new GridBagConstraints( 1, 0, 1, 1, 1.0d, 0.0d, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets( 3, 0, 3, 3 ), 0, 0 ) );
        }
        
        @Override
        protected void initActions()
        {
            // The form is closed only after costMapUpdate succeeds; on failure an error dialog is
            // shown and the form stays open with its text intact.
            new DefaultAction( "ok", "OK" )
            {
                @Override
                public void actionPerformedImpl( ActionEvent e ) throws BGException
                {
                    try
                    {
                        ((ClientContext)getContext()).getWebService(PhoneService.class).costMapUpdate( currentId, title.getText() );
                        performActionClose();
                    }
                    catch( Exception ex )
                    {
                        ClientUtils.showErrorMessageDialog( ex );
                    }
                }
            };
            
            // A new map is sent to costMapUpdate with id -1 and the entered title.
            new BGActionNew( e->{
                currentId = -1;
                title.setText( "" );
                performActionOpen();
            } );
            
            // The map is fetched again by id so the form shows the title currently held by the
            // service rather than the table's copy; if the service returns null, the form is not
            // opened, although currentId has already been changed.
            new BGActionEdit( e ->{
                CostMap costMap = table.model.getSelectedRow();
                if( costMap != null )
                {
                    currentId = costMap.getId();
                    try
                    {
                        costMap = ((ClientContext)getContext()).getWebService(PhoneService.class).costMapGet( currentId );
                        
                        if( costMap != null )
                        {
                            title.setText( costMap.getTitle() );
                            performActionOpen();
                        }
                    }
                    catch( Exception ex )
                    {
                        ClientUtils.showErrorMessageDialog( ex );
                    }
                }
            } );
            
            // Nothing happens unless a row is selected and the user answers Yes; after a
            // successful delete the whole list is reloaded, and after a failure it is not.
            new BGActionDelete( e -> {
                CostMap costMap = table.model.getSelectedRow();
                if( costMap != null && JOptionPane.showConfirmDialog( JOptionPane.getRootFrame(), "Вы уверены, что хотите удалить карту цен?", "Подтверждение удаления", JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION )
                {
                    try
                    {
                        ((ClientContext)getContext()).getWebService(PhoneService.class).costMapDelete( costMap.getId() );
                        ServiceConfigCostMap.this.setData();
                    }
                    catch( Exception ex )
                    {
                        ClientUtils.showErrorMessageDialog( ex );
                    }
                }
            } );
        }

    }

    /**
     * Panel with the cost map table on top and a hidden inline editor below it.
     */
    class CostMapTable extends BGUPanel
    {
        BGTableModel<CostMap> model;

        private BGUTable table;
        private BGEditor bgEditor;
        private CostMapEditor costMapEditor;

        public CostMapTable()
        {
            super( new GridBagLayout() );
            this.setName( "table" );
            build();
        }

        @Override
        protected void jbInit()
        {
            // Two columns: the id column and the title column.
            this.model = new BGTableModel<CostMap>( "costMap" )
            {

                @Override
                protected void initColumns()
                {
                    addColumnId();
                    addColumn( "Карта цен", -1, 150, -1, "title", true);
                }
            };

            table = new BGUTable( model );
            table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
            table.addMouseListener( new MouseAdapter()
            {
                @Override
                public void mouseClicked( MouseEvent e )
                {
                    // A double click only calls the tree editor's setData; no row is passed to it.
                    if( e.getClickCount() == 2 )
                    {
                        costMapTreeEditor.setData();
                    }
                }
            });

            costMapEditor = new CostMapEditor();

            // The inner editor starts hidden and holds CostMapEditor under the form name "editor".
            bgEditor = new BGEditor();
            bgEditor.setBorder( new BGTitleBorder( " Редактор " ) );
            bgEditor.addForm( costMapEditor, "editor" );
            bgEditor.setVisible( false );

            bgEditor.addPropertyChangeListener( "edit", new PropertyChangeListener()
            {
                @Override
                public void propertyChange( PropertyChangeEvent evt )
                {
                    // The table's enabled state follows the old edit value: going from false to
                    // true disables the table while the form is open, and going from true to false
                    // enables it again and reloads the list.
                    table.setEnabled( (Boolean)evt.getOldValue() ) ;
                    if( Boolean.FALSE.equals( evt.getNewValue() ) )
                        ServiceConfigCostMap.this.setData(); 
                }
            } );

            // The table gets all extra space (weights 1,1, fill BOTH), while the editor row below
            // only stretches horizontally.
            this.add( new JScrollPane( table ), new GridBagConstraints( 0, 0, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets( 3, 3, 3, 3 ), 0, 0 ) );

            this.add( bgEditor, new GridBagConstraints( 0, 1, 1, 1, 1.0d, 0d, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets( 0, 3, 3, 3 ), 0, 0 ) );
        }

        /**
         * If getCostMapList throws, the error is shown and the model keeps its previous rows.
         */
        public void setData()
        {
            try
            {
                model.setData( getCostMapList() );
            }
            catch( Exception ex )
            {
                ClientUtils.showErrorMessageDialog( ex );
            }
        }
    }
}
