package ru.seltevo.bgbilling.modules.voice.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.Id;

/**
 * An account (number) of the telephony module on a contract.
 */
public class VoiceAccount extends Id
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
