/*
 * Shows and edits the links between events and their handler classes. Refresh loads the event
 * types for the current mode, rebuilds the key-to-title map that the table uses to display events,
 * and loads the links of the current script id. New and edit open a dialog built from those same
 * event types, so refresh has to run first. Saving and deleting go through EventScriptService, and
 * each is followed by a refresh of the table.
 */
package ru.seltevo.bgbilling.kernel.script.client;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.dynamic.client.DynamicClassChooser;
import ru.seltevo.bgbilling.kernel.script.common.bean.EventScriptLink;
import ru.seltevo.bgbilling.kernel.script.common.bean.EventType;
import ru.seltevo.bgbilling.kernel.script.common.service.EventScriptService;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.IdTitle;

/**
 * The event scripts written as dynamic Java classes: which class handles which event, for the script chosen in the
 * parent panel (or for all contracts in the global mode).
 */
public class EventFunctionsPanel
    extends BGUPanel
{
    private final boolean global;
    private final EventScriptTabPanel parent;

    private List<EventType> eventTypes;
    /**
     * Refilled on every refresh from eventTypes, keyed by EventType.toKey().
     */
    private final Map<String, String> eventTitles = new HashMap<>();

    private final BGTableModel<EventScriptLink> model = new BGTableModel<EventScriptLink>( "eventScriptLinks" )
    {
        @Override
        protected void initColumns()
        {
            addColumnId();
            addColumn( "Название", 100, 200, -1, "title", true );
            addColumn( "Событие", 100, 250, -1, "eventKey", true );
            addColumn( "Класс", 100, 250, -1, "className", true );
        }

        @Override
        public Object getValue( EventScriptLink link, int column )
            throws BGException
        {
            // Shows the event's title instead of its stored key. A key with no matching loaded
            // type is shown as the raw key.
            if( "eventKey".equals( getIdentifier( column ) ) )
            {
                return eventTitles.getOrDefault( link.getEventKey(), link.getEventKey() );
            }
            return super.getValue( link, column );
        }
    };

    public EventFunctionsPanel( boolean global, EventScriptTabPanel parent )
    {
        super( new BorderLayout() );
        this.global = global;
        this.parent = parent;
    }

    @Override
    protected void jbInit()
    {
        BGUTable table = new BGUTable( model );
        // Single selection keeps getSelectedRow pointing at one link for edit and delete.
        table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        table.addMouseListener( new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                // A double click runs the same EDIT action as the toolbar.
                if( e.getClickCount() == 2 )
                {
                    performAction( EDIT );
                }
            }
        } );
        add( new JScrollPane( table ), BorderLayout.CENTER );
    }

    private EventScriptService getService()
    {
        return getContext().getPort( EventScriptService.class );
    }

    /**
     * -1 (every contract) in the global mode, else the script chosen in the parent panel.
     */
    private int getScriptId()
    {
        IdTitle script = parent.getScriptCombo().getSelectedItem();
        // In non-global mode with nothing chosen in the parent's combo, this also falls back to
        // -1.
        return global || script == null ? -1 : script.getId();
    }

    @Override
    protected void initActions()
    {
        new BGActionRefresh( e -> {
            // The mode passed follows the global flag.
            eventTypes = getService().getEventTypeList( global ? EventScriptService.Mode.MODE_ALL : EventScriptService.Mode.MODE_CONTRACT, true );
            // The map is cleared before refilling so titles from an earlier load do not remain.
            eventTitles.clear();
            eventTypes.forEach( type -> eventTitles.put( type.toKey(), type.getTitle() ) );
            model.setData( getService().getEventLinksByScript( getScriptId() ) );
        } );

        // A new link is an empty EventScriptLink and goes through the same dialog as an edited
        // one.
        new BGActionNew( e -> edit( new EventScriptLink() ) );

        new BGActionEdit( e -> {
            EventScriptLink link = model.getSelectedRow();
            if( link == null )
            {
                throw new BGMessageException( "Выберите скрипт!" );
            }
            edit( link );
        } );

        new BGActionDelete( e -> {
            EventScriptLink link = model.getSelectedRow();
            // With no selection, or with the confirmation declined, nothing happens. After a
            // delete the table reloads.
            if( link != null && ClientUtils.confirm( "Удалить скрипт \"" + link.getTitle() + "\"?", "Удаление" ) )
            {
                getService().deleteEventScriptLink( link.getId() );
                performAction( REFRESH );
            }
        } );
    }

    /**
     * Asks for the title, the event and the class of the link, then saves it.
     */
    private void edit( EventScriptLink link )
        throws BGException
    {
        JTextField title = new JTextField( link.getTitle(), 40 );
        BGUComboBox<EventType> event = new BGUComboBox<>();
        event.setData( eventTypes );
        // Preselects the event whose key equals the link's key. For a new link or an unknown key,
        // the combo keeps its default selection.
        eventTypes.stream().filter( type -> type.toKey().equals( link.getEventKey() ) ).findFirst().ifPresent( event::setSelectedItem );
        DynamicClassChooser chooser = new DynamicClassChooser( true );
        chooser.setIfaceName( getService().getInterfaceName() );
        chooser.setSuperclassName( getService().getSuperclassName() );

        JPanel panel = new JPanel( new GridBagLayout() );
        addField( panel, "Название:", title );
        addField( panel, "Событие:", event );
        addField( panel, "Класс:", chooser );
        // The chooser loads its classes after the interface and superclass filters are set. The
        // stored class name is selected only once that list is loaded.
        chooser.refresh( getContext() );
        chooser.setSelectedItem( link.getClassName() );

        // Cancelling or closing the dialog saves nothing and leaves the link unchanged.
        if( JOptionPane.showConfirmDialog( this, panel, "Скрипт события", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE ) != JOptionPane.OK_OPTION )
        {
            return;
        }

        link.setTitle( title.getText() );
        // With no event chosen, the key is saved as null.
        link.setEventKey( event.getSelectedItem() != null ? event.getSelectedItem().toKey() : null );
        link.setClassName( chooser.getSelectedClass() );
        // The link is bound to the script currently chosen in the parent panel, or to -1 in global
        // mode, whatever script it was loaded under.
        link.setScriptId( getScriptId() );
        getService().updateEventScriptLink( link );
        performAction( REFRESH );
    }

    private static void addField( JPanel panel, String label, JComponent field )
    {
        // Each call adds one row. The label is right-aligned in column 0 with 5 pixels before the
        // field, and the field sits in column 1 and takes all extra width. RELATIVE rows stack the
        // pairs in call order.
        panel.add( new JLabel( label ), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 3, 0, 0, 5 ), 0, 0 ) );
        panel.add( field, new GridBagConstraints( 1, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 3, 0, 0, 0 ), 0, 0 ) );
    }
}
