/*
 * A Swing panel that edits the ranges of one range map. setData takes the map selected in the
 * parent's table, loads its items through the parent's rangeMapService and opens the panel.
 * Picking a row copies it into the form and stores its id in itemId. Saving builds an item from
 * the form fields and sends it with that id, where 0 means a new range. Each save or delete
 * reloads the list, and each reload resets itemId to 0. Closing hands control back to the parent
 * action.
 */
package ru.seltevo.bgbilling.kernel.base.phone.client;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.RangeMap;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.RangeMapItem;
import ru.seltevo.common.client.table.BGTableModel;

/**
 * Диапазоны номеров карты, выбранной в списке карт ServiceConfigRangeMap: таблица диапазонов
 * и форма диапазона (новый - id 0). Закрытие возвращает к списку карт.
 */
public class RangeMapTreeEditor
    extends BGUPanel
{
    private final ServiceConfigRangeMap config;
    private RangeMap rangeMap;
    /**
     * The id of the range being edited. It is 0 after each load and after pressing Новый, so the
     * next save creates a range instead of changing one.
     */
    private int itemId;

    private final BGTableModel<RangeMapItem> model = new BGTableModel<RangeMapItem>( "rangeMapItem" )
    {
        @Override
        protected void initColumns()
        {
            // The table shows the id, both bounds, the title and the comment; the period dates
            // appear only in the form.
            addColumnId();
            addColumn( "С", 100, 120, -1, "rangeFrom", true );
            addColumn( "По", 100, 120, -1, "rangeTo", true );
            addColumn( "Название", 150, 200, -1, "title", true );
            addColumn( "Комментарий", 150, 200, -1, "comment", true );
        }
    };

    private final JTextField rangeFrom = new JTextField( 12 );
    private final JTextField rangeTo = new JTextField( 12 );
    private final JTextField dateFrom = new JTextField( 10 );
    private final JTextField dateTo = new JTextField( 10 );
    private final JTextField title = new JTextField( 15 );
    private final JTextField comment = new JTextField( 15 );

    public RangeMapTreeEditor( ServiceConfigRangeMap config )
    {
        super( new BorderLayout() );
        this.config = config;
        setName( "tree" );
    }

    @Override
    protected void jbInit()
    {
        BGUTable table = new BGUTable( model );
        table.getSelectionModel().addListSelectionListener( e -> {
            // A selection change that leaves no row selected keeps the form as it is.
            RangeMapItem item = model.getSelectedRow();
            if( item != null )
            {
                itemId = item.getId();
                rangeFrom.setText( item.getRangeFrom() );
                rangeTo.setText( item.getRangeTo() );
                dateFrom.setText( format( item.getDateFrom() ) );
                dateTo.setText( format( item.getDateTo() ) );
                title.setText( item.getTitle() );
                comment.setText( item.getComment() );
            }
        } );
        JPanel form = new JPanel();
        form.add( new JLabel( "С:" ) );
        form.add( rangeFrom );
        form.add( new JLabel( "По:" ) );
        form.add( rangeTo );
        form.add( new JLabel( "Период (дд.мм.гггг):" ) );
        form.add( dateFrom );
        form.add( dateTo );
        form.add( new JLabel( "Название:" ) );
        form.add( title );
        form.add( new JLabel( "Комментарий:" ) );
        form.add( comment );
        JButton add = new JButton( "Новый" );
        // Only the id is reset and the form keeps its text, so saving right after this stores the
        // values on screen as a new range.
        add.addActionListener( e -> itemId = 0 );
        form.add( add );
        JButton save = new JButton( "Сохранить" );
        save.addActionListener( e -> performAction( "ok" ) );
        form.add( save );
        add( new JScrollPane( table ), BorderLayout.CENTER );
        add( form, BorderLayout.SOUTH );
    }

    @Override
    protected void initActions()
    {
        new DefaultAction( "ok", "Сохранить" )
        {
            @Override
            public void actionPerformedImpl( ActionEvent e )
                throws Exception
            {
                RangeMapItem item = new RangeMapItem();
                item.setId( itemId );
                item.setRangeFrom( rangeFrom.getText() );
                item.setRangeTo( rangeTo.getText() );
                // A blank date field becomes null. A date that does not parse throws before the
                // service is called, so nothing is saved.
                item.setDateFrom( parse( dateFrom.getText() ) );
                item.setDateTo( parse( dateTo.getText() ) );
                item.setTitle( title.getText() );
                item.setComment( comment.getText() );
                config.rangeMapService.rangeMapItemUpdate( rangeMap.getId(), item );
                loadItems();
            }
        };
        // Deletion acts on the selected row, not on itemId, and does nothing when no row is
        // selected.
        new BGActionDelete( e -> {
            RangeMapItem item = model.getSelectedRow();
            if( item != null )
            {
                config.rangeMapService.rangeMapItemDelete( rangeMap.getId(), item.getId() );
                loadItems();
            }
        } );
        new DefaultAction( "close", "Закрыть" )
        {
            @Override
            public void actionPerformedImpl( ActionEvent e )
            {
                getParentAction().actionPerformed( e );
            }
        };
    }

    /**
     * Открывает диапазоны карты, выбранной в списке карт.
     */
    public void setData()
    {
        rangeMap = config.table.model.getSelectedRow();
        if( rangeMap != null )
        {
            try
            {
                // Items are loaded before the panel opens. A failed load goes to processException
                // and leaves the panel unopened.
                loadItems();
                performActionOpen();
            }
            catch( Exception e )
            {
                processException( e );
            }
        }
    }

    private void loadItems()
        throws Exception
    {
        model.setData( config.rangeMapService.rangeMapItemList( rangeMap.getId(), null ) );
        // Reset after every load, so a save after a reload cannot rewrite an item picked earlier.
        itemId = 0;
    }

    private static String format( Date date )
    {
        // A new formatter is made for each call, because SimpleDateFormat holds mutable parsing
        // state and must not be shared between threads.
        return date == null ? "" : new SimpleDateFormat( "dd.MM.yyyy" ).format( date );
    }

    private static Date parse( String text )
        throws Exception
    {
        // Surrounding spaces are trimmed. SimpleDateFormat is lenient by default, so a day past
        // the end of the month rolls into the next month instead of failing.
        return text.isBlank() ? null : new SimpleDateFormat( "dd.MM.yyyy" ).parse( text.trim() );
    }
}
