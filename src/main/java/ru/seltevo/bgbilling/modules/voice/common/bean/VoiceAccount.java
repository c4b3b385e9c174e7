/*
 * Holds one telephony account as a plain bean that JAXB writes out, each getter mapped to an XML
 * attribute of the element. Values come in through the setters or through the nested Builder,
 * which fills one instance step by step and hands that same instance back from build.
 */
package ru.seltevo.bgbilling.modules.voice.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.common.model.Id;

/**
 * An account (number) of the telephony module on a contract.
 */
public class VoiceAccount extends Id
{
    private int contractId;
    private int typeId;
    /**
     * The number is a long, so numbers with more digits than an int can hold still fit.
     */
    private long number;
    private int deviceId;
    private Date dateFrom;
    private int lineCount;
    private String login;
    private String password;
    private String comment;

    @XmlAttribute
    public int getContractId()
    {
        return contractId;
    }

    public void setContractId(int contractId)
    {
        this.contractId = contractId;
    }

    @XmlAttribute
    public int getTypeId()
    {
        return typeId;
    }

    public void setTypeId(int typeId)
    {
        this.typeId = typeId;
    }

    @XmlAttribute
    public long getNumber()
    {
        return number;
    }

    public void setNumber(long number)
    {
        this.number = number;
    }

    @XmlAttribute
    public int getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceId(int deviceId)
    {
        this.deviceId = deviceId;
    }

    @XmlAttribute
    public Date getDateFrom()
    {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom)
    {
        this.dateFrom = dateFrom;
    }

    @XmlAttribute
    public int getLineCount()
    {
        return lineCount;
    }

    public void setLineCount(int lineCount)
    {
        this.lineCount = lineCount;
    }

    @XmlAttribute
    public String getLogin()
    {
        return login;
    }

    public void setLogin(String login)
    {
        this.login = login;
    }

    @XmlAttribute
    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    @XmlAttribute
    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * The builder has no setter for id or number, so a built account keeps id as a new Id has it
     * and number at 0 until setId or setNumber is called on it.
     */
    public static class Builder
    {
        /**
         * One instance per builder: each setter writes straight into it, with no checks, and the
         * last call for a field wins.
         */
        private final VoiceAccount result = new VoiceAccount();

        public Builder setContractId(int value)
        {
            result.setContractId(value);
            return this;
        }

        public Builder setTypeId(int value)
        {
            result.setTypeId(value);
            return this;
        }

        public Builder setDeviceId(int value)
        {
            result.setDeviceId(value);
            return this;
        }

        public Builder setDateFrom(Date value)
        {
            result.setDateFrom(value);
            return this;
        }

        public Builder setLineCount(int value)
        {
            result.setLineCount(value);
            return this;
        }

        public Builder setLogin(String value)
        {
            result.setLogin(value);
            return this;
        }

        public Builder setPassword(String value)
        {
            result.setPassword(value);
            return this;
        }

        public Builder setComment(String value)
        {
            result.setComment(value);
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy, so calling build twice yields the
         * same object, and setter calls after build still change it.
         */
        public VoiceAccount build()
        {
            return result;
        }
    }
}
