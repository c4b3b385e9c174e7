/*
 * Carries a module service between the kernel and the module's web service, with each property
 * marked as an XML attribute. Values are set through setters or through the Builder, which calls
 * the same setters. The id comes from Id.
 */
package ru.seltevo.bgbilling.modules.inet.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.common.model.Id;

/**
 * A service (account) of the Internet access module on a contract.
 */
public class InetServ extends Id
{
    private int contractId;
    private int typeId;
    /**
     * The id that InetDeviceService.deviceGet takes to load the device.
     */
    private int deviceId;
    private Date dateFrom;
    private int sessionCountLimit;
    private String login;
    private String password;

    /**
     * JAXB writes each annotated property as an attribute rather than a child element.
     */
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
    public int getSessionCountLimit()
    {
        return sessionCountLimit;
    }

    public void setSessionCountLimit(int sessionCountLimit)
    {
        this.sessionCountLimit = sessionCountLimit;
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

    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Has no id setter; when storing an existing service, set the id with setId on the built
     * object, since inetServUpdate adds a service whose id is below 1.
     */
    public static class Builder
    {
        /**
         * One instance per builder: build returns this same object, so setter calls after build
         * change the InetServ already returned.
         */
        private final InetServ result = new InetServ();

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

        public Builder setSessionCountLimit(int value)
        {
            result.setSessionCountLimit(value);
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

        public InetServ build()
        {
            return result;
        }
    }
}
