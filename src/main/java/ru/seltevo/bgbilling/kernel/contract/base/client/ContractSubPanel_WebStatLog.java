/*
 * Shows one contract's log records from the table named in the constructor, filtered by period and
 * split into pages. Data loads when the panel becomes visible, when "Обновить" is pressed (which
 * first re-inits paging) and on page navigation. setData builds the query from the contract id,
 * the current page and the period. tableModel.loadData then fills the table, the page panel and
 * the record-count label together.
 */
package ru.seltevo.bgbilling.kernel.contract.base.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGControlPanelPeriodNoB;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.table.client.BGDataSourceTableModel;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;

public class ContractSubPanel_WebStatLog
    extends ContractSubPanel
{
    /**
     * Filled by tableModel.loadData with the number of records found.
     */
    private JLabel recordCount = new JLabel();

    private BGControlPanelPages pagePanel = new BGControlPanelPages();
    private BGControlPanelPeriodNoB periodControl = new BGControlPanelPeriodNoB();
    private BGDataSourceTableModel tableModel = null;

    public ContractSubPanel_WebStatLog(String tableName)
    {
        // The model must exist before jbInit, because jbInit builds the table on it.
        tableModel = new BGDataSourceTableModel(tableName);

        try {
            jbInit();
        }
        catch (Exception ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }

        // Loads the data each time the panel is shown, for example when its tab is first
        // displayed.
        addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentShown(ComponentEvent e)
            {
                trySetData();
            }
        });
    }

    private void jbInit()
        throws Exception
    {
        BGUTable table = new BGUTable(tableModel);

        // панель фильтра
        BGButton okButton = new BGButton("Обновить");
        // Refresh goes through setData(true), so a changed period starts again from re-initialized
        // paging.
        okButton.addActionListener(e -> setData(true));

        JPanel filterPanel = new JPanel(new GridBagLayout());
        filterPanel.add(new JLabel("Период: "), new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        filterPanel.add(periodControl, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        filterPanel.add(okButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        filterPanel.add(recordCount, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 5, 15), 0, 0));
        filterPanel.add(pagePanel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 0), 0, 0));

        setLayout(new GridBagLayout());

        add(filterPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));

        add(new JScrollPane(table), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        // Only page panel properties whose names start with "to" (navigation requests) cause a
        // reload; other property changes are ignored.
        pagePanel.addPropertyChangeListener(e -> {
            if (e.getPropertyName().startsWith("to")) {
                trySetData();
            }
        });
    }

    /**
     * withInit re-inits the page panel before loading; a false value keeps the current page.
     */
    public void setData(boolean withInit)
    {
        if (withInit) {
            pagePanel.init();
        }
        trySetData();
    }

    // загрузка данных таблицы
    @Override
    public void setData()
        throws Exception
    {
        // The page and the period are read at call time, so each load reflects the controls'
        // current values.
        BGUTableParams tableParams = new BGUTableParams()
            .setContractId(getContractId())
            .setPage(pagePanel.getPage())
            .setPeriod(periodControl.getPeriod());

        tableModel.loadData(getKernelContext(), tableParams, pagePanel, recordCount);
    }

    // задаёт ключ панели страниц
    @Override
    public void setParentComponent(ContractEditor contractEditor)
    {
        super.setParentComponent(contractEditor);
        // The key is the class name, so both log tabs on the contract panel use the same page
        // panel key.
        pagePanel.setKey(ContractSubPanel_WebStatLog.class.getName());
    }
}
