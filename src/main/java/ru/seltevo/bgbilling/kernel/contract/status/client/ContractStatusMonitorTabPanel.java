/*
 * Client tab titled "Монитор статуса" that hosts a ContractStatusMonitorPanel filling the whole
 * tab. The tab's new, edit, delete and refresh actions are forwarded to that panel as "new",
 * "edit", "delete" and "refresh" commands.
 */
package ru.seltevo.bgbilling.kernel.contract.status.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import ru.seltevo.bgbilling.client.common.BGTabPanel;

public class ContractStatusMonitorTabPanel
    extends BGTabPanel
{
    public static final String TAB_ID = "contractStatusMonitor";

    private ContractStatusMonitorPanel contractStatusMonitorPanel = null;

    public ContractStatusMonitorTabPanel()
    {
        super( TAB_ID, "Монитор статуса" );
        contractStatusMonitorPanel = new ContractStatusMonitorPanel();

        // The panel has to exist before jbInit runs, because jbInit adds it to the layout and
        // immediately triggers its refresh.
        jbInit();
    }

    private void jbInit()
    {
        setLayout( new GridBagLayout() );

        // With weights 1,1 and BOTH fill, the single cell stretches the panel to the full tab size
        // with no insets.
        add( contractStatusMonitorPanel, new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        // при первом добавлении сразу выполняем поиск
        contractStatusMonitorPanel.performAction( "refresh" );
    }


    @Override
    public void newItem()
    {
        contractStatusMonitorPanel.performAction( "new" );
    }

    @Override
    public void editItem()
    {
        contractStatusMonitorPanel.performAction( "edit" );
    }

    @Override
    public void deleteItem()
    {
        contractStatusMonitorPanel.performAction( "delete" );
    }

    /**
     * Reloading the tab's data runs the same "refresh" command that the constructor sends on first
     * display.
     */
    @Override
    public void setData()
    {
        contractStatusMonitorPanel.performAction( "refresh" );
    }
}
