/*
 * Builds the service-configuration tab for range maps (groups of ranges): a table listing them, an
 * inline editor for the title and a tree editor opened by double click. It follows the same layout
 * as the cost map tab, but talks to a RangeMapService port obtained when the panel is constructed.
 * Edits are sent as RangeMap beans, and the edit form takes the title straight from the selected
 * table row. The nested GeographicCodeParser is a SAX handler that turns nested "n" elements into
 * a tree of GeographicCode objects under a given parent node.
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
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ru.seltevo.bgbilling.client.common.BGEditor;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.GeographicCode;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.RangeMap;
import ru.seltevo.bgbilling.kernel.base.phone.common.service.RangeMapService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.table.BGTableModel;

public class ServiceConfigRangeMap extends ServiceConfigTabbedPanel
{    
    /**
     * Field initializers run before the constructor body, so the port is already set when jbInit
     * builds the forms and before any action can use it.
     */
    RangeMapService rangeMapService = getContext().getPort( RangeMapService.class );

    private BGEditor bgEditor;
    RangeMapTable table;
    /**
     * Assigned in jbInit and used by the table's double-click listener.
     */
    private RangeMapTreeEditor rangeMapTreeEditor;

    /**
     * Single-field form for a range map's title; currentId holds the id being edited, or -1 after
     * the new action.
     */
    private class RangeMapEditor extends BGUPanel
    {
        private int currentId;
        private BGTextField title;

        @Override
        protected void jbInit()
        {
            this.setLayout( new GridBagLayout() );
            title = new BGTextField();

            this.add( new JLabel( "Название" ), new GridBagConstraints( 0, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets( 3, 3, 3, 5 ), 0, 0 ) );
            this.add( title, new GridBagConstraints( 1, 0, 1, 1, 1.0d, 0.0d, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets( 3, 0, 3, 3 ), 0, 0 ) );
        }

        @Override
        protected void initActions()
        {
            new DefaultAction( "ok", "OK" )
            {
                @Override
                public void actionPerformedImpl( ActionEvent e ) throws BGException
                {
                    // The id is copied unchanged, so a map opened by the new action is sent with
                    // id -1.
                    RangeMap rangeMap = new RangeMap();
                    rangeMap.setId( currentId );
                    rangeMap.setTitle( title.getText() );

                    // If rangeMapUpdate throws BGException, the exception leaves
                    // actionPerformedImpl before performActionClose, so the form stays open.
                    rangeMapService.rangeMapUpdate( rangeMap );

                    performActionClose();
                }
            };

            new BGActionNew( e -> {
                currentId = -1;
                title.setText( "" );
                performActionOpen();
            } );

            // Unlike the cost map editor, the title comes from the table row's own copy, with no
            // call to the service.
            new BGActionEdit( e ->
            {
                RangeMap rangeMap = table.model.getSelectedRow();
                if( rangeMap != null )
                {
                    currentId = rangeMap.getId();
                    title.setText( rangeMap.getTitle() );
                    performActionOpen();
                }
            } );

            new BGActionDelete( e ->
            {
                RangeMap rangeMap = table.model.getSelectedRow();
                // Deletes only if a row is selected and the user confirms; the list is reloaded
                // only after rangeMapDelete returns without throwing.
                if( rangeMap != null && BGSwingUtilites.confirmDelete("группу диапазонов") )
                {
                    rangeMapService.rangeMapDelete( rangeMap.getId() );
                    ServiceConfigRangeMap.this.setData();
                }
            } );
        }
    }

    /**
     * Panel with the range map table on top and a hidden inline editor below it; its name "table"
     * matches the one passed to the outer editor.
     */
    class RangeMapTable extends BGUPanel
    {
        BGTableModel<RangeMap> model;

        private BGUTable table;
        private BGEditor bgEditor;
        private RangeMapEditor rangeMapEditor;

        public RangeMapTable()
        {
            super( new GridBagLayout() );
            this.setName( "table" );
            build();
        }

        @Override
        protected void jbInit()
        {
            this.model = new BGTableModel<RangeMap>( "rangeMap" )
            {

                @Override
                protected void initColumns()
                {
                    addColumnId();
                    addColumn( "Группа диапазонов", -1, 150, -1, "title", true );
                }
            };

            table = new BGUTable( model );
            table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

            rangeMapEditor = new RangeMapEditor();

            bgEditor = new BGEditor();
            bgEditor.setBorder( new BGTitleBorder( " Редактор " ) );
            // The inner editor starts hidden and holds RangeMapEditor under the form name
            // "editor".
            bgEditor.addForm( rangeMapEditor, "editor" );
            bgEditor.setVisible( false );

            bgEditor.addPropertyChangeListener( "edit", new PropertyChangeListener()
            {
                @Override
                public void propertyChange( PropertyChangeEvent evt )
                {
                    // The table's enabled state follows the old edit value: going from false to
                    // true disables the table while the form is open, and going from true to false
                    // enables it again and reloads the list.
                    table.setEnabled( (Boolean)evt.getOldValue() );
                    if( Boolean.FALSE.equals( evt.getNewValue() ) )
                        ServiceConfigRangeMap.this.setData();
                }
            } );

            // The table gets all extra space (weights 1,1, fill BOTH), while the editor row below
            // only stretches horizontally.
            this.add( new JScrollPane( table ), new GridBagConstraints( 0, 0, 1, 1, 1.0d, 1.0d, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets( 3, 3, 3, 3 ), 0, 0 ) );

            this.add( bgEditor, new GridBagConstraints( 0, 1, 1, 1, 1.0d, 0d, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets( 0, 3, 3, 3 ), 0, 0 ) );

            table.addMouseListener( new MouseAdapter()
            {
                @Override
                public void mouseClicked( MouseEvent e )
                {
                    // A double click only calls the tree editor's setData; no row is passed to it.
                    if( e.getClickCount() == 2 )
                    {
                        rangeMapTreeEditor.setData();
                    }
                }
            } );
        }

        public void setData()
        {
            // Stays null when the service call fails, so the null check below keeps the previous
            // rows instead of clearing the table; only BGException is caught here.
            List<RangeMap> result = null;
            try
            {
                result = rangeMapService.rangeMapList( "id" );
            }
            catch( BGException ex )
            {
                ClientUtils.showErrorMessageDialog( ex );
            }

            if( result != null )
            {
                model.setData( result );
            }
        }
    }

    /**
     * If jbInit throws, the exception is only printed and the panel is left partly built.
     */
    public ServiceConfigRangeMap()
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
                // edit mode.
                if( Boolean.FALSE.equals( evt.getNewValue() ) )
                    setData();
            }
        } );

        // The table form is added before the tree editor, and the table field is set here, before
        // any listener can call setData.
        bgEditor.addForm( table = new RangeMapTable() );
        bgEditor.addForm( rangeMapTreeEditor = new RangeMapTreeEditor( this ) );
    }

    @Override
    public void setData()
    {
        table.setData();
    }

    @Override
    public void deleteItem()
    {
        // Each of the three tab commands just names an action on the outer editor.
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
     * Keeps a stack of open nodes in path, with path[level] as the innermost one and path[0] as
     * the given parent. For example, for a "7" node containing a "71" node, the "7" start makes 7
     * a child of parent (level 1), the "71" start makes 71 a child of 7 (level 2), and the two end
     * tags bring level back to 0.
     */
    final class GeographicCodeParser extends DefaultHandler implements ContentHandler
    {
        private GeographicCode[] path;
        private int level;

        public GeographicCodeParser( GeographicCode parent )
        {
            // The fixed size of 20 allows at most 19 nested "n" levels below the parent; one more
            // would index past the array.
            this.path = new GeographicCode[20];
            this.level = 0;

            path[level] = parent;
        }

        @Override
        public void startElement( final String namespace, final String localname, final String type,
            final Attributes attributes ) throws SAXException
        {
            // Matching is on the qualified-name argument, and any element other than "n" is
            // ignored on both start and end, so it does not change the level.
            if( type.equals( "n" ) )
            {
                GeographicCode curr = new GeographicCode();
                curr.setCode( attributes.getValue( "c" ) );
                curr.setDestination( attributes.getValue( "t" ) );
                curr.setDestinationId( Utils.parseInt( attributes.getValue( "d" ) ) );
                curr.setStartLevel( Utils.parseInt( attributes.getValue( "sl" ) ) );
                curr.setEndLevel( Utils.parseInt( attributes.getValue( "el" ) ) );

                // The node is attached to the current top before being pushed, so the children
                // keep the document order.
                path[level].addChild( curr );
                path[++level] = curr;
            }
        }

        @Override
        public void endElement( final String namespace, final String localname, final String type ) throws SAXException
        {
            // Pops only for "n", matching the push in startElement.
            if( type.equals( "n" ) )
                --level;
        }
    }
}
