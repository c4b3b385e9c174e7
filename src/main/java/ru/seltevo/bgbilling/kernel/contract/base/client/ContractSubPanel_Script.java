/*
 * Shows a contract's script in two tabs, the editor and the execution log, and forwards each
 * refresh, new, edit and delete command to the selected tab through performAction. Switching tabs
 * refreshes the newly shown tab. A delete also publishes a contract tree update. getContext builds
 * a fresh "contract" context from the parent's contract id.
 */
package ru.seltevo.bgbilling.kernel.contract.base.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTabbedPane;

import org.bushe.swing.event.EventBus;

import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.event.UpdateContractTreeEvent;
import ru.seltevo.bgbilling.kernel.contract.script.client.ContractScriptPanel;

public class ContractSubPanel_Script extends ContractSubPanel
{
    private JTabbedPane tabbedPane = new JTabbedPane();

    public ContractSubPanel_Script()
    {
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception
    {
        tabbedPane.add(new ContractScriptPanel(), "Скрипт");
        tabbedPane.add(new ContractScriptLogPanel(false), "Логи выполнения");
        // Each tab switch sends "refresh" to the tab that is now selected.
        tabbedPane.addChangeListener( e -> setData() );

        this.setLayout(new GridBagLayout());

        this.add(tabbedPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    @Override
    public void setData()
    {
        getSelectedPanel().performAction("refresh");
    }

    @Override
    public void init(ContractEditor editor)
    {
        super.init(editor);
    }

    @Override
    public void newItem()
    {
        getSelectedPanel().performAction("new");
    }

    @Override
    public void editItem()
    {
        getSelectedPanel().performAction("edit");
    }

    @Override
    public void deleteItem()
    {
        getSelectedPanel().performAction("delete");

        // Published right after performAction returns, whatever the delete did, so the contract
        // tree can reload.
        EventBus.publish(new UpdateContractTreeEvent(0, getContractId()));
    }

    private BGUPanel getSelectedPanel()
    {
        return (BGUPanel)tabbedPane.getSelectedComponent();
    }

    @Override
    public ClientContext getContext()
    {
        // A new context is built on every call: type "contract", 0, the parent context's contract
        // id, and null.
        return new ClientContext("contract", 0, super.getContext().getContractId(), null);
    }

}
