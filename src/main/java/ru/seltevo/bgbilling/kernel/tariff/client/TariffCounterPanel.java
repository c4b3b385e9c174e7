/*
 * Swing panel that lists the tariff counters of one contract tariff in a read-only four-column
 * table. showTariffCounters fetches the list through the contract tariff web service and replaces
 * the counters field with it. The anonymous table model reads that field on every call. Firing a
 * data-changed event after the swap is what makes the table redraw with the new rows.
 */
package ru.seltevo.bgbilling.kernel.tariff.client;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffCounter;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractTariffService;

/**
 * Тарифные счетчики тарифа договора: узлы-диапазоны деревьев модулей тарифного плана.
 */
public class TariffCounterPanel
    extends JPanel
{
    /**
     * Column headers, indexed 0 to 3. Their order must match the column switch in getValueAt.
     */
    private static final String[] COLUMNS = { "ID", "Счетчик", "Модуль", "Тип" };

    /**
     * Replaced as a whole by showTariffCounters rather than edited in place. The model reads
     * whichever list is current.
     */
    private List<ContractTariffCounter> counters = new ArrayList<>();

    private final AbstractTableModel model = new AbstractTableModel()
    {
        @Override
        public int getRowCount()
        {
            return counters.size();
        }

        @Override
        public int getColumnCount()
        {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName( int column )
        {
            return COLUMNS[column];
        }

        @Override
        public Object getValueAt( int row, int column )
        {
            ContractTariffCounter counter = counters.get( row );
            switch( column )
            {
                case 0:
                    return counter.getId();
                case 1:
                    return counter.getTitle();
                case 2:
                    return counter.getModuleId();
                // Column 3 lands here and shows the counter type, as would any higher index.
                default:
                    return counter.getCounterType();
            }
        }
    };

    public TariffCounterPanel()
    {
        super( new BorderLayout() );
        add( new JScrollPane( new JTable( model ) ), BorderLayout.CENTER );
    }

    /**
     * Показывает счетчики тарифа договора contractTariffId; 0 и меньше - пустой список.
     */
    public void showTariffCounters( int contractTariffId )
    {
        // Starts empty, so a non-positive id or a failed request clears the table instead of
        // leaving the previous tariff's rows.
        List<ContractTariffCounter> list = new ArrayList<>();
        if( contractTariffId > 0 )
        {
            try
            {
                list = ClientContext.get().getWebService( ContractTariffService.class, 0 ).contractTariffCounters( contractTariffId );
            }
            catch( Exception e )
            {
                // After the error dialog, list is still the empty list, so the table is cleared.
                ClientUtils.showErrorMessageDialog( e );
            }
        }
        counters = list;
        // Without this event the JTable keeps its cached row count and stale cells.
        model.fireTableDataChanged();
    }
}
