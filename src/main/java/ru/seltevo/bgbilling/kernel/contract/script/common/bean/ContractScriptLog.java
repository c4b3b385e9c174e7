/*
 * Script log entry that adds the owning contract id to the fields inherited from GlobalScriptLog.
 */
package ru.seltevo.bgbilling.kernel.contract.script.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLog;

public class ContractScriptLog extends GlobalScriptLog
{
    private int contractId;

    /**
     * JAXB derives the property name cid from this getter, so the id is written as an XML
     * attribute named cid.
     */
    @XmlAttribute
    public int getCid()
    {
        return contractId;
    }

    public void setCid(int contractId)
    {
        this.contractId = contractId;
    }
}
