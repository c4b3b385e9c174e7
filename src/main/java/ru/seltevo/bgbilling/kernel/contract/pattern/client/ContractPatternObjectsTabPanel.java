/*
 * Edits the count of objects per object type for a contract pattern. setData fetches the object
 * types and makes one row each with amount 0. setPatternData puts the pattern's amounts onto the
 * matching rows, and setRequestData sends back every positive amount. Amounts are matched to rows
 * that already exist, so setData must run before setPatternData.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.contract.object.common.service.ContractObjectService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.model.IdTitle;

/**
 * How many objects of each type a contract made from the pattern gets; kept in the pattern as
 * "type:amount,type:amount".
 */
public class ContractPatternObjectsTabPanel
    extends PatternBaseTabPanel
{
    /**
     * Column 2 holds the type id and is hidden from view in jbInit, but code still reads it by
     * model index. The Integer class of the amount column makes JTable use its number editor; only
     * that column can be edited.
     */
    private final DefaultTableModel objects = new DefaultTableModel( new Object[] { "Тип объекта", "Количество", "id" }, 0 )
    {
        @Override
        public Class<?> getColumnClass( int column )
        {
            return column == 0 ? String.class : Integer.class;
        }

        @Override
        public boolean isCellEditable( int row, int column )
        {
            return column == 1;
        }
    };

    public ContractPatternObjectsTabPanel( Document moduleDoc )
    {
    }

    @Override
    protected void jbInit()
    {
        JTable table = new JTable( objects );
        // removeColumn only takes the column out of the view; model indexes stay 0 to 2, so
        // getValueAt(row, 2) still returns the id.
        table.removeColumn( table.getColumnModel().getColumn( 2 ) );
        setLayout( new GridBagLayout() );
        add( new JScrollPane( table ), new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
    }

    @Override
    public void setData( Document doc )
    {
        // Rows are cleared first so repeated calls don't duplicate types; if the service call
        // fails, the error is shown and the table keeps what was added so far.
        objects.setRowCount( 0 );
        try
        {
            for( IdTitle type : getContext().getWebService( ContractObjectService.class ).objectTypeTitles( false ) )
            {
                objects.addRow( new Object[] { type.getTitle(), 0, type.getId() } );
            }
        }
        catch( Exception e )
        {
            ClientUtils.showErrorMessageDialog( e );
        }
    }

    @Override
    public void setPatternData( Element pattern )
    {
        // Zeroes all amounts first, so a type missing from this pattern shows 0 rather than the
        // amount of a pattern shown before.
        resetData();
        for( Element object : XMLUtils.selectElements( pattern, "data/general/objects/object" ) )
        {
            int type = Utils.parseInt( object.getAttribute( "type" ) );
            // A type with no row is dropped; if a type appears twice in the pattern, the later
            // amount wins.
            for( int row = 0; row < objects.getRowCount(); row++ )
            {
                if( objects.getValueAt( row, 2 ).equals( type ) )
                {
                    objects.setValueAt( Utils.parseInt( object.getAttribute( "amount" ) ), row, 1 );
                }
            }
        }
    }

    @Override
    public void resetData()
    {
        for( int row = 0; row < objects.getRowCount(); row++ )
        {
            objects.setValueAt( 0, row, 1 );
        }
    }

    @Override
    public boolean setRequestData( Request request )
    {
        List<String> items = new ArrayList<>();
        for( int row = 0; row < objects.getRowCount(); row++ )
        {
            Object amount = objects.getValueAt( row, 1 );
            // The instanceof test also skips a null cell; zero and negative amounts are left out.
            // Rows of type 3 amount 2, type 5 amount 0 and type 7 amount 1 give the items "3:2"
            // and "7:1".
            if( amount instanceof Integer && (Integer)amount > 0 )
            {
                items.add( objects.getValueAt( row, 2 ) + ":" + amount );
            }
        }
        request.setAttribute( "objects", Utils.toString( items ) );
        // Always true: nothing in this tab can block the save.
        return true;
    }
}
