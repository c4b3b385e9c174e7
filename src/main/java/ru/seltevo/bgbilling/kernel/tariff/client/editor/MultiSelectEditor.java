/*
 * Swing panel for choosing a subset of IdTitle items. The left list holds the chosen items, the
 * right list holds the rest, and arrow buttons between them move the highlighted entries across.
 * Each move inserts into the receiving list so that it stays ordered by title. The selection is
 * exchanged as a string of ids: setSelect splits the full item list by that string, and getSelect
 * reads the ids back from the chosen list in display order.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.editor;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.model.IdTitle;

public class MultiSelectEditor<T extends IdTitle> extends JPanel
{
    /**
     * Full set passed to the constructor; setSelect rebuilds both sides from it, so only these
     * items can ever appear in either list.
     */
    private List<T> items;
    /**
     * Backing lists for the two widgets; moveIdTitle edits them in place and then hands them to
     * the widgets again.
     */
    private List<T> selectItems;
    private List<T> availableItems;
    private BGUList<T> selectList;
    private BGUList<T> availableList;

    public MultiSelectEditor( List<T> items )
    {
        super( new GridBagLayout() );
        this.items = items;

        selectItems = new ArrayList<T>();
        selectList = new BGUList<T>();

        availableItems = new ArrayList<T>();
        // Until setSelect is called, every item starts as available and nothing is chosen.
        availableItems.addAll( items );
        availableList = new BGUList<T>();
        availableList.setData( availableItems );

        add( new JLabel( "Выбранные:" ), new GridBagConstraints( 0, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        // Column 0 holds the chosen list, column 1 the arrow buttons and column 2 the available
        // list; row 0 carries the two captions.
        add( BGSwingUtilites.wrapScrollPane( selectList, 300, 200 ), new GridBagConstraints( 0, 1, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        add( getAddDeletePanel(), new GridBagConstraints( 1, 1, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
        add( new JLabel( "Доступные:" ), new GridBagConstraints( 2, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        add( BGSwingUtilites.wrapScrollPane( availableList, 300, 200 ), new GridBagConstraints( 2, 1, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    }

    private JPanel getAddDeletePanel()
    {
        JButton addButton = new JButton( ClientUtils.getIcon( "arrow_left" ) );
        addButton.addActionListener( e -> {
            // The left arrow moves whatever is highlighted in the available list into the chosen
            // list.
            moveIdTitle( true, availableItems, selectItems, availableList.getSelectedValuesList() );
        } );

        JButton deleteButton = new JButton( ClientUtils.getIcon( "arrow_right" ) );
        deleteButton.addActionListener( e -> {
            // The right arrow moves entries highlighted in the chosen list back to the available
            // list.
            moveIdTitle( false, selectItems, availableItems, selectList.getSelectedValuesList() );
        } );

        JPanel panel = new JPanel( new GridBagLayout() );
        panel.add( addButton, new GridBagConstraints( 0, 0, 1, 1, 0.0d, 0.0d, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        panel.add( deleteButton, new GridBagConstraints( 0, 1, 1, 1, 0.0d, 1.0d, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets( 5, 0, 0, 0 ), 0, 0 ) );
        return panel;
    }

    /**
     * The add flag only decides which widget receives which list at the end: when add is true, the
     * target list is the chosen side.
     */
    private void moveIdTitle( boolean add, List<T> from, List<T> to, List<T> selectList )
    {
        for( T idTitle : selectList )
        {
            // insert keeping the target list ordered by title
            boolean add1 = false;
            for( int index = 0; index < to.size(); index++ )
            {
                T toIdTitle = to.get( index );
                // Example: moving "Beta" into [Alpha, Gamma] stops at Gamma, because "Gamma"
                // compares greater, and inserts at index 1 to give [Alpha, Beta, Gamma]. An empty
                // target, or a title greater than every other, falls through and is appended.
                // String.compareTo is case-sensitive.
                if( toIdTitle.getTitle().compareTo( idTitle.getTitle() ) > 0 )
                {
                    to.add( index, idTitle );
                    add1 = true;
                    break;
                }
            }
            if( !add1 )
            {
                to.add( idTitle );
            }
            // remove uses equals and drops only the first matching element.
            from.remove( idTitle );
        }

        this.selectList.setData( add ? to : from );
        availableList.setData( add ? from : to );
    }

    public void setSelect( String zone )
    {
        // Clearing first makes repeated calls replace the previous split instead of adding to it.
        selectItems.clear();
        availableItems.clear();

        // Items whose id is in the parsed list become chosen and all others become available; both
        // sides keep the order of items rather than sorting by title.
        List<Integer> zones = Utils.toIntegerList( zone );
        for( T idTitle : items )
        {
            if( zones.contains( idTitle.getId() ) )
            {
                selectItems.add( idTitle );
            }
            else
            {
                availableItems.add( idTitle );
            }
        }
        selectList.setData( selectItems );
        availableList.setData( availableItems );
    }

    public String getSelect()
    {
        List<Integer> ids = new ArrayList<Integer>();
        // Reads the widget's model rather than selectItems, so the result follows exactly what the
        // chosen list currently shows.
        Enumeration<T> enumeration = selectList.getModel().elements();
        while( enumeration.hasMoreElements() )
        {
            ids.add( enumeration.nextElement().getId() );
        }
        return Utils.toString( ids );
    }
}
