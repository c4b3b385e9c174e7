/*
 * Holds one script binding as plain mutable properties: the row's own id from Id, the contract and
 * script ids, the period and a free comment. The setters check nothing, so unset ints read 0 and
 * unset objects read null.
 */
package ru.seltevo.bgbilling.kernel.contract.script.common.bean;

import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.Period;

/**
 * A script bound to a contract for a period (contract_script); script is the script's title.
 */
public class ContractScript
    extends Id
{
    private int contractId;

    private int scriptId;

    private String script;

    private Period period;

    private String comment;

    public int getContractId()
    {
        return contractId;
    }

    public void setContractId( int contractId )
    {
        this.contractId = contractId;
    }

    public int getScriptId()
    {
        return scriptId;
    }

    public void setScriptId( int scriptId )
    {
        this.scriptId = scriptId;
    }

    public String getScript()
    {
        return script;
    }

    public void setScript( String script )
    {
        this.script = script;
    }

    public Period getPeriod()
    {
        return period;
    }

    public void setPeriod( Period period )
    {
        this.period = period;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment( String comment )
    {
        this.comment = comment;
    }
}
