/*
 * Local event carrying a contract and an array of data. The contract id comes from the contract,
 * and the user argument is -1.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import seltevo.billing.server.contract.bean.Contract;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;

@XmlRootElement
public class WebMenuListEvent
        extends LocalEvent
{
    /**
     * Starts as an empty array so the no-arg path never yields null. The public constructor
     * replaces it with whatever array it gets, null included.
     */
    private Object[] data = new Object[0];
    private Contract contract;

    protected WebMenuListEvent()
    {
    }

    public WebMenuListEvent(Contract contract, Object[] data)
    {
        // contract must be non-null, since getId is called before anything is stored.
        super(0, contract.getId(), -1);
        setData(data);
        setContract(contract);
    }

    public Object[] getData()
    {
        return data;
    }

    public void setData(Object[] data)
    {
        this.data = data;
    }

    public Contract getContract()
    {
        return contract;
    }

    /**
     * Private, so the contract cannot change after construction.
     */
    private void setContract(Contract contract)
    {
        this.contract = contract;
    }
}
