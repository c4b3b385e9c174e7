/*
 * Tree table that remembers column widths per component in the user config. Any column margin
 * change makes saveSize store each column's width and preferred width under a key from
 * ClientUtils.getComponentKey. addNotify reads that string back when the table is added to a
 * container. The stored form is width,preferred pairs joined by colons; for example, 120,100:80,80
 * describes two columns.
 */
package ru.seltevo.bgbilling.client.common;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;

import ru.seltevo.bgbilling.client.common.table.tree.JTreeTable;
import ru.seltevo.bgbilling.client.common.table.tree.TreeTableModel;
import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;

public class BGTreeTable extends JTreeTable
{
    public BGTreeTable( TreeTableModel treeTableModel)
    {
        super( treeTableModel);

        getColumnModel().addColumnModelListener( new TableColumnModelListener()
        {
            @Override
            public void columnSelectionChanged( ListSelectionEvent e)
            {
            }

            @Override
            public void columnRemoved( TableColumnModelEvent e)
            {
            }

            @Override
            public void columnMoved( TableColumnModelEvent e)
            {
            }

            @Override
            public void columnMarginChanged( ChangeEvent e)
            {
                // Also fires while a column is being dragged to a new size, so the config is
                // written on each change.
                saveSize();
            }

            @Override
            public void columnAdded( TableColumnModelEvent e)
            {
            }
        });
    }

    private String getKey()
    {
        return ClientUtils.getComponentKey( this, "columnWidth");
    }

    @Override
    public void addNotify()
    {
        super.addNotify();
        // Any failure ends the restore silently and leaves later columns at their defaults, for
        // example a saved entry listing more columns than the model has, or an entry without a
        // comma.
        try
        {
            String config = ClientSetup.getInstance().getUserConfig().get( getKey(), null);

            if( config != null )
            {
                String[] columnEntries = config.split( ":");
                int i = 0;
                for( String entry : columnEntries)
                {
                    String[] sizes = entry.split( ",");

                    // некорректные значения ширины из конфигурации пропускаются
                    Integer width = Utils.parseInt( sizes[0], -1);
                    if( width != -1 )
                    {
                        getColumnModel().getColumn( i).setWidth( width);
                    }

                    Integer preferredWidth = Utils.parseInt( sizes[1], -1);
                    if( preferredWidth != -1 )
                    {
                        getColumnModel().getColumn( i).setPreferredWidth( preferredWidth);
                    }
                    // Entries map to columns by position, so the saved order must match the
                    // current column order.
                    i++;
                }
            }
        }
        catch (Exception e)
        {}
    }

    private void saveSize()
    {
        StringBuilder sb = new StringBuilder();
        for( int i=0; i<getColumnModel().getColumnCount(); i++)
        {
            TableColumn tableColumn = getColumnModel().getColumn( i);
            sb.append( tableColumn.getWidth()).append( ",");
            sb.append( tableColumn.getPreferredWidth()).append( ":");
        }
        // Drops the trailing colon; with zero columns the length would be -1, which StringBuilder
        // rejects with an exception.
        sb.setLength( sb.length()-1);

        ClientSetup.getInstance().getUserConfig().set( getKey(), sb.toString());
    }
}
