/*
 * Menu or button handler that opens the contract status monitor tab in the main client frame,
 * registering it under the panel's TAB_ID.
 */
package ru.seltevo.bgbilling.kernel.contract.status.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ru.seltevo.bgbilling.client.BGClientBase;

public class ActionContractStatusMonitor
    implements ActionListener
{
    @Override
    public void actionPerformed( ActionEvent actionEvent )
    {
        BGClientBase.getFrame().getTabbedPane().addTab( ContractStatusMonitorTabPanel.TAB_ID, ContractStatusMonitorTabPanel.class );
    }
}
