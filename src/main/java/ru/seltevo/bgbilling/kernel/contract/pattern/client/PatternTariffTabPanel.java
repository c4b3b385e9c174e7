/*
 * Shows two check tables, tariff groups and tariff plans with a position for each, and moves their
 * state between a pattern element and a request. setData fills both tables unchecked from the
 * document and the tariff service. setPatternData then marks the rows the pattern names, and
 * setRequestData writes the marked rows back. planTails is filled by setPatternData and read by
 * setRequestData, so a plan's stored fields after its position survive only while both run between
 * resets. A pattern entry whose plan id has no row is never marked, so it is not written back.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.model.IdTitle;

/**
 * The tariff groups and the tariff plans (with their positions) that a contract made from the
 * pattern gets. A plan is kept in the pattern as "plan:position[:group:from:offset:to:offset]";
 * the fields after the position are kept as they were.
 */
public class PatternTariffTabPanel
    extends PatternBaseTabPanel
{
    private final DefaultTableModel groups = newCheckModel( "Группа тарифов" );

    /**
     * Columns are check, title, position and plan id. Columns 2 and 3 report Integer, so the
     * position cell edits as a number. Only the check and position cells are editable, and every
     * method reads the plan id from model index 3.
     */
    private final DefaultTableModel plans = new DefaultTableModel( new Object[] { "", "Тарифный план", "Позиция", "id" }, 0 )
    {
        @Override
        public Class<?> getColumnClass( int column )
        {
            return column == 0 ? Boolean.class : column == 1 ? String.class : Integer.class;
        }

        @Override
        public boolean isCellEditable( int row, int column )
        {
            return column == 0 || column == 2;
        }
    };

    /** the fields after the position of each plan of the pattern, by plan */
    private final Map<Integer, String> planTails = new HashMap<>();

    public PatternTariffTabPanel( Document moduleDoc )
    {
    }

    @Override
    protected void jbInit()
    {
        JTable planTable = new JTable( plans );
        // This hides the id from the view only; the model keeps it, so getValueAt( row, 3 ) still
        // returns the plan id.
        planTable.removeColumn( planTable.getColumnModel().getColumn( 3 ) );
        planTable.getColumnModel().getColumn( 0 ).setMaxWidth( 30 );

        setLayout( new GridBagLayout() );
        add( new JLabel( "Группы тарифов" ), new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
        add( new JScrollPane( newCheckTable( groups ) ), new GridBagConstraints( 0, 1, 1, 1, 1, 0.4, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 2, 5, 5, 5 ), 0, 0 ) );
        add( new JLabel( "Тарифные планы" ), new GridBagConstraints( 0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
        add( new JScrollPane( planTable ), new GridBagConstraints( 0, 3, 1, 1, 1, 0.6, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 2, 5, 5, 5 ), 0, 0 ) );
    }

    @Override
    public void setData( Document doc )
    {
        groups.setRowCount( 0 );
        // Only rows with a positive id are listed; each group row holds check, title and id.
        for( Element row : XMLUtils.selectElements( doc, "//tariff_groups/data/row" ) )
        {
            int id = Utils.parseInt( row.getAttribute( "id" ) );
            if( id > 0 )
            {
                groups.addRow( new Object[] { Boolean.FALSE, row.getAttribute( "title" ), id } );
            }
        }
        plans.setRowCount( 0 );
        // If the service call fails, the error dialog is shown and the plan table keeps only the
        // rows added before the failure, possibly none.
        try
        {
            for( IdTitle plan : getContext().getWebService( TariffService.class, 0 ).tariffPlanTitles() )
            {
                plans.addRow( new Object[] { Boolean.FALSE, plan.getTitle(), 0, plan.getId() } );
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
        check( groups, Utils.toIntegerList( pattern.getAttribute( "tariff_group" ) ) );

        Map<Integer, Integer> positions = new HashMap<>();
        planTails.clear();
        for( String item : Utils.toList( pattern.getAttribute( "tariff" ) ) )
        {
            // The limit of 3 keeps everything after the second colon in one piece: "7:2:5:a:b"
            // gives id 7, position 2 and tail "5:a:b", while "7" alone gives position 0 and no
            // tail. A plan listed twice keeps its last position and tail.
            String[] parts = item.split( ":", 3 );
            int planId = Utils.parseInt( parts[0] );
            positions.put( planId, parts.length > 1 ? Utils.parseInt( parts[1] ) : 0 );
            if( parts.length > 2 )
            {
                planTails.put( planId, parts[2] );
            }
        }
        // A row is checked exactly when its id was in the pattern; rows not named get position 0.
        for( int row = 0; row < plans.getRowCount(); row++ )
        {
            Integer position = positions.get( (Integer)plans.getValueAt( row, 3 ) );
            plans.setValueAt( position != null, row, 0 );
            plans.setValueAt( position != null ? position : 0, row, 2 );
        }
    }

    @Override
    public void resetData()
    {
        check( groups, new ArrayList<>() );
        // Tails are cleared, so after a reset the plans are written without their stored fields.
        planTails.clear();
        for( int row = 0; row < plans.getRowCount(); row++ )
        {
            plans.setValueAt( Boolean.FALSE, row, 0 );
            plans.setValueAt( 0, row, 2 );
        }
    }

    @Override
    public boolean setRequestData( Request request )
    {
        List<String> tariff = new ArrayList<>();
        for( int row = 0; row < plans.getRowCount(); row++ )
        {
            if( Boolean.TRUE.equals( plans.getValueAt( row, 0 ) ) )
            {
                Integer planId = (Integer)plans.getValueAt( row, 3 );
                String tail = planTails.get( planId );
                // For example, row id 7 with position 2 and tail "5:a:b" gives "7:2:5:a:b"; with
                // no tail it gives "7:2". Unchecked rows are left out whatever their position.
                tariff.add( planId + ":" + plans.getValueAt( row, 2 ) + ( tail != null ? ":" + tail : "" ) );
            }
        }
        request.setAttribute( "tariff", Utils.toString( tariff ) );
        // Group ids are sent under tgid, although setPatternData reads them from tariff_group; the
        // method returns true in every case.
        request.setAttribute( "tgid", Utils.toString( checked( groups ) ) );
        return true;
    }
}
