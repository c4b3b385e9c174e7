/*
 * Swing panel that shows a paged history of autopayment mode changes for the contract in the panel
 * context. Any property change on the pager runs the refresh action, which asks
 * contractAutopaymentMethods for the page and passes the returned page and rows to the table
 * model. The model fills the day column from the row's mode data text: week modes show a weekday
 * name and month modes the day number.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JScrollPane;

import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.Autopayment;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.AutopaymentMode;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.SearchResult;

public class ContractAutopaymantLogPanel extends BGUPanel
{
    /**
     * Set once by the constructor and used only by the refresh action.
     */
    private ContractAutopaymentMethods contractAutopaymentMethods = null;
    private BGControlPanelPages pagePanel = new BGControlPanelPages();
    private ModeLogTableModel modeLogTableModel = new ModeLogTableModel();
    private BGUTable modeLogTable = new BGUTable( modeLogTableModel );

    public ContractAutopaymantLogPanel(ContractAutopaymentMethods contractAutopaymenhods)
    {
        this.contractAutopaymentMethods = contractAutopaymenhods;
    }

    @Override
    protected void jbInit()
        throws Exception
    {
        // Every property change on the pager triggers a refresh, not only page changes.
        pagePanel.addPropertyChangeListener( new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                performAction( "refresh" );
            }
        } );

        setLayout( new GridBagLayout() );
        setBorder( new BGTitleBorder( "История изменений режима" ) );
        // Row 0 holds the pager at the right and never grows vertically; row 1 gives the table all
        // remaining space.
        add( pagePanel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        add( new JScrollPane( modeLogTable ), new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
    }

    @Override
    protected void initActions()
    {
        new AbstractBGUPanel.BGActionRefresh( e -> {
            // The request uses the pager's current page, and the page returned in the result is
            // written back to the pager; a null result leaves the pager and table unchanged.
            SearchResult<Autopayment> searchResult = contractAutopaymentMethods.searchAutopaymentList( getContext().getContractId(), pagePanel.getPage() );
            if( searchResult != null )
            {
                pagePanel.setPage( searchResult.getPage() );
                modeLogTableModel.setData( searchResult.getList() );
            }
        } );
    }

    class ModeLogTableModel
        extends BGTableModel<Autopayment>
    {
        /**
         * Passed as the second argument to Utils.parseInt when reading the day; they stay 0 unless
         * the setters below are called.
         */
        private int weekDay;
        private int monthDay;

        public ModeLogTableModel()
        {
            super( ModeLogTableModel.class.getName() );
        }

        @Override
        protected void initColumns()
        {
            addColumnId();
            addColumn("Период", 300, 300, 300, "period", true, HorizontalAlignmentTableCellRenderer.CENTER());
            addColumn("Режим", 200, 200, -1, "mode", true, HorizontalAlignmentTableCellRenderer.CENTER());
            // modeDay is computed in getValue below, while every other column goes through
            // super.getValue by its identifier.
            addColumn("День", 100, 100, 100, "modeDay", false, HorizontalAlignmentTableCellRenderer.RIGHT());
            addColumn("Сумма", 100, 100, 100, "sum", true, DecimalTableCellRenderer.DEFAULT());
            addColumn("BindingId", 200, 200, -1, "accessToken", true, HorizontalAlignmentTableCellRenderer.CENTER());
        }

        @Override
        public Object getValue( Autopayment value, int column )
            throws BGException
        {
            String identifier = getIdentifier( column );
            if( "modeDay".equals( identifier ))
            {
                // Modes are compared by code, so any mode that has the week or month code takes
                // that branch; other modes show an empty cell.
                if(value.getMode().getCode() == AutopaymentMode.WEEK.getCode())
                {
                    // The parsed number is used as a java.util.Calendar weekday, so 2 is
                    // Calendar.MONDAY and is shown by its full name through the "EEEE" pattern;
                    // only the weekday of the current week matters.
                    int day = Utils.parseInt( getParameter( value.getModeData(), "autopayment.mode.week.day" ), this.weekDay );
                    Calendar calendar = new GregorianCalendar();
                    calendar.set( Calendar.DAY_OF_WEEK, day );
                    return TimeUtils.format( calendar, "EEEE" );
                }
                else if(value.getMode().getCode() == AutopaymentMode.MONTH.getCode())
                {
                    // Month mode returns an Integer, not a formatted string like week mode.
                    return Utils.parseInt( getParameter( value.getModeData(), "autopayment.mode.month.day" ), this.monthDay );
                }
                else
                    return "";
            }
            return super.getValue( value, column );
        }

        // Reads the value of the first line starting with the key, skipping the separator after it
        protected String getParameter( String parameters, String key )
        {
            // Null parameters or no matching line give an empty string.
            String value = "";
            if( parameters != null )
            {
                // startsWith also matches lines whose key only begins with the given key, and the
                // first such line wins.
                for( String pair : parameters.split( "\n" ) )
                    if( pair.startsWith( key ) )
                    {
                         // Skips the key plus one separator character, so
                         // "autopayment.mode.month.day=15" gives "15"; a line holding only the key
                         // makes substring throw StringIndexOutOfBoundsException.
                         value = pair.substring( key.length() + 1 ).trim();
                         break;
                    }
            }

            return value;
        }

        /**
         * Changes the second argument passed to Utils.parseInt for week-mode rows.
         */
        public void setWeekDay( int weekDay )
        {
            this.weekDay = weekDay;
        }

        /**
         * Changes the second argument passed to Utils.parseInt for month-mode rows.
         */
        public void setMonthDay( int monthDay )
        {
            this.monthDay = monthDay;
        }
    }
}
