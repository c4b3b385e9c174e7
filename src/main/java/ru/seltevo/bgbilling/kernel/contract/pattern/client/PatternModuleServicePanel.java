/*
 * A check list of the services of one module, set by mid. setData loads the module's services from
 * ModuleService and checks those listed for that mid in a pattern's XML. The serialise methods
 * write the checked ids either into a pattern's modules element or into a string list. After
 * setMid, setData must run again, since the rows still belong to the old module.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.module.common.bean.Service;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * The services of a module to check: those a pattern allows (kept in the pattern's data as
 * modules/module[@mid]/addServices/item[@sid]), or those of a group operation.
 */
public class PatternModuleServicePanel
    extends JPanel
{
    /**
     * A mid of 0 or less means no module: setData then leaves the table empty.
     */
    private int mid;

    private final DefaultTableModel services = PatternBaseTabPanel.newCheckModel( "Услуга" );

    public PatternModuleServicePanel( int mid )
    {
        this.mid = mid;
        setLayout( new GridBagLayout() );
        add( new JScrollPane( PatternBaseTabPanel.newCheckTable( services ) ), new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
    }

    public int getMid()
    {
        return mid;
    }

    public void setMid( int mid )
    {
        this.mid = mid;
    }

    /**
     * Lists the module's services, those of the pattern checked (none when pattern is null).
     */
    public void setData( Element pattern )
    {
        // Rows are cleared before the mid check, so an invalid mid also empties the table.
        services.setRowCount( 0 );
        if( mid <= 0 )
        {
            return;
        }
        try
        {
            for( Service service : ClientContext.getKernelContext().getWebService( ModuleService.class, 0 ).moduleServiceList( mid ) )
            {
                services.addRow( new Object[] { Boolean.FALSE, service.getTitle(), service.getId() } );
            }
        }
        catch( Exception e )
        {
            // After a failed load there are no rows, so the pattern's ids below check nothing.
            ClientUtils.showErrorMessageDialog( e );
        }
        if( pattern != null )
        {
            List<Integer> sids = new ArrayList<>();
            // For mid 5 the path is data/modules/module[@mid='5']/addServices/item; sids with no
            // matching row are ignored by check.
            for( Element item : XMLUtils.selectElements( pattern, "data/modules/module[@mid='" + mid + "']/addServices/item" ) )
            {
                sids.add( Utils.parseInt( item.getAttribute( "sid" ) ) );
            }
            PatternBaseTabPanel.check( services, sids );
        }
    }

    public void reset()
    {
        // Unchecks every row but keeps the service rows.
        PatternBaseTabPanel.check( services, new ArrayList<>() );
    }

    /**
     * Adds the services checked to the module's element of modules (made when missing).
     */
    public void serialise( Element modules )
    {
        // An existing module element for this mid is reused, so what it already holds is kept.
        Element module = XMLUtils.selectElement( modules, "module[@mid='" + mid + "']" );
        if( module == null )
        {
            module = XMLUtils.createElement( modules, "module" );
            module.setAttribute( "mid", String.valueOf( mid ) );
        }
        // An addServices element is appended on every call, and is left empty when nothing is
        // checked.
        Element addServices = XMLUtils.createElement( module, "addServices" );
        for( Integer sid : PatternBaseTabPanel.checked( services ) )
        {
            XMLUtils.createElement( addServices, "item" ).setAttribute( "sid", String.valueOf( sid ) );
        }
    }

    /**
     * Adds the ids of the services checked to list.
     */
    public void serialise( List<String> list )
    {
        // Appends ids as decimal strings in row order, without clearing what the list already
        // holds.
        PatternBaseTabPanel.checked( services ).forEach( sid -> list.add( String.valueOf( sid ) ) );
    }
}
