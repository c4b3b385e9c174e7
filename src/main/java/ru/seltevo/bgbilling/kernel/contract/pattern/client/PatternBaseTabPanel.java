package ru.seltevo.bgbilling.kernel.contract.pattern.client;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPattern;

/**
 * A tab of the contract pattern editor. The tab builds its components (jbInit) once, as soon as it
 * is shown in the editor; it gets the editor's lists (setData), the pattern edited (setPatternData)
 * or defaults (resetData), and puts its part of the pattern into the save request (setRequestData).
 */
public abstract class PatternBaseTabPanel
    extends BGPanel
{
    /**
     * Guards jbInit so it runs once, even though addNotify runs again each time the panel is added
     * to a shown hierarchy.
     */
    private boolean uiInited;

    @Override
    public void addNotify()
    {
        super.addNotify();
        // Building the components on addNotify delays them until the tab is shown. initUI may also
        // be called directly to build them earlier.
        initUI();
    }

    public void initUI()
    {
        if( !uiInited )
        {
            // The flag is set before jbInit, so a jbInit that throws is not retried. The error is
            // shown, and the tab keeps whatever was built before the failure.
            uiInited = true;
            try
            {
                jbInit();
            }
            catch( Exception e )
            {
                ClientUtils.showErrorMessageDialog( e );
            }
        }
    }

    protected void jbInit()
        throws Exception
    {
    }

    public void setData()
    {
    }

    public void setData( Document doc )
    {
    }

    public void setPatternData( Element pattern )
    {
    }

    public void setPatternData( ContractPattern pattern )
    {
    }

    /**
     * Only resetData must be written. The other hooks do nothing by default, and setRequestData
     * adds nothing and returns true.
     */
    public abstract void resetData();

    public boolean setRequestData( Request request )
        throws BGException
    {
        return true;
    }

    /**
     * A table of items to check: the check box, the title and the hidden id.
     */
    protected static DefaultTableModel newCheckModel( String title )
    {
        // Columns are check box, title and id. Only the check box can be edited. The id column's
        // class is Integer, and check() and checked() rely on the ids being Integer.
        return new DefaultTableModel( new Object[] { "", title, "id" }, 0 )
        {
            @Override
            public Class<?> getColumnClass( int column )
            {
                return column == 0 ? Boolean.class : column == 2 ? Integer.class : String.class;
            }

            @Override
            public boolean isCellEditable( int row, int column )
            {
                return column == 0;
            }
        };
    }

    protected static JTable newCheckTable( DefaultTableModel model )
    {
        JTable table = new JTable( model );
        // The id column is hidden from the view only; model column 2 still holds it. The check box
        // column is at most 30 pixels wide.
        table.removeColumn( table.getColumnModel().getColumn( 2 ) );
        table.getColumnModel().getColumn( 0 ).setMaxWidth( 30 );
        return table;
    }

    protected static void check( DefaultTableModel model, Collection<Integer> ids )
    {
        for( int row = 0; row < model.getRowCount(); row++ )
        {
            // Every row is set, so rows whose id is not in ids are unchecked. contains uses
            // equals, so ids must hold Integer values.
            model.setValueAt( ids.contains( model.getValueAt( row, 2 ) ), row, 0 );
        }
    }

    protected static List<Integer> checked( DefaultTableModel model )
    {
        List<Integer> result = new ArrayList<>();
        for( int row = 0; row < model.getRowCount(); row++ )
        {
            if( Boolean.TRUE.equals( model.getValueAt( row, 0 ) ) )
            {
                // The cast needs column 2 to hold Integer ids; any other type throws
                // ClassCastException.
                result.add( (Integer)model.getValueAt( row, 2 ) );
            }
        }
        return result;
    }
}
