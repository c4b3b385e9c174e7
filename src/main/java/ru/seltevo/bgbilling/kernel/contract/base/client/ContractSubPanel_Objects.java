/*
 * Embeds a ContractObjectEditor as a contract sub-panel that fills the whole area and forwards
 * data loading and the new, edit and delete actions to it. init must run first, because only there
 * does the editor receive the contract ID, module and module ID.
 */
package ru.seltevo.bgbilling.kernel.contract.base.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import ru.seltevo.bgbilling.kernel.contract.object.client.ContractObjectEditor;

public class ContractSubPanel_Objects extends ContractSubPanel
{
    private ContractObjectEditor contractObjectEditor = new ContractObjectEditor();

    public ContractSubPanel_Objects()
    {
        jbInit();
    }

    private void jbInit()
    {
        // The editor builds its own components before it is added to this panel's layout.
        this.contractObjectEditor.build();
        this.setLayout(new GridBagLayout());
        this.add(contractObjectEditor, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    @Override
    public void setData()
    {
        this.contractObjectEditor.setData();
    }

    @Override
    public void init(ContractEditor module)
    {
        super.init(module);

        // The contract ID and module ID are passed to the editor only after the base init has run.
        this.contractObjectEditor.setContractId(getContractId());
        this.contractObjectEditor.init(this.module, getModuleId());
    }

    @Override
    public void newItem()
    {
        this.contractObjectEditor.newItem();
    }

    @Override
    public void editItem()
    {
        this.contractObjectEditor.editItem();
    }

    @Override
    public void deleteItem()
    {
        this.contractObjectEditor.deleteItem();
    }
}
