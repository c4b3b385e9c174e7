package ru.seltevo.bgbilling.modules.inet.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.Id;

/**
 * A service (account) of the Internet access module on a contract.
 */
public class InetServ extends Id
{
    private int contractId;

    @XmlAttribute
    public int getContractId()
    {
        return contractId;
    }

    public void setContractId(int contractId)
    {
        this.contractId = contractId;
    }
}
