/*
 * Embeds a ContractParamPanel as a contract sub-panel that fills the whole area and passes data
 * loading and the new, edit and delete actions through to it. The panel gets the module, module ID
 * and contract ID only in init, so init is expected to run before the other calls.
 */
package ru.seltevo.bgbilling.kernel.contract.base.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import ru.seltevo.bgbilling.kernel.contract.param.client.ContractParamPanel;

public class ContractSubPanel_Parameters extends ContractSubPanel
{
    private ContractParamPanel contractParamPanel = new ContractParamPanel();

    public ContractSubPanel_Parameters()
    {
        jbInit();
    }

    private void jbInit()
    {
        this.setLayout(new GridBagLayout());
        this.add(contractParamPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    @Override
    public void setData()
    {
        this.contractParamPanel.setData();
    }

    @Override
    public void init(ContractEditor module)
    {
        super.init(module);
        // The IDs are read here, after the base init has run, and handed to the parameter panel in
        // one call.
        this.contractParamPanel.init(this.module, getModuleId(), getContractId());
    }

    @Override
    public void newItem()
    {
        this.contractParamPanel.newItem();
    }

    @Override
    public void editItem()
    {
        this.contractParamPanel.editItem();
    }

    @Override
    public void deleteItem()
    {
        this.contractParamPanel.deleteItem();
    }
}
