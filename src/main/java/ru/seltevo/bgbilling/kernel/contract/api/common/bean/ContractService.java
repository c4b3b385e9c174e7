/*
 * Holds one service binding of a contract (ids, a service title, a comment and a date range),
 * exposed as JAXB attributes. It is filled either through setters or through the single-use nested
 * Builder, and clone goes through that Builder to produce a separate instance.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.io.Serializable;
import java.util.Date;

/**
 * Service bound to a contract.
 */
public class ContractService implements Serializable
{
    private int id;
    private int serviceId; // service id
    private String serviceTitle;
    /**
     * The comment defaults to the empty string rather than null, though setComment and
     * Builder.setComment can still store null here.
     */
    private String comment = "";

    private int contractId; // contract id
    /**
     * Both Date objects are stored and returned by reference as given, so the caller and this
     * object share them.
     */
    private Date dateFrom;
    private Date dateTo;

    @XmlAttribute
    public String getComment()
    {
        return this.comment;
    }

    @XmlAttribute
    public int getContractId()
    {
        return this.contractId;
    }

    @XmlAttribute
    public Date getDateFrom()
    {
        return this.dateFrom;
    }

    @XmlAttribute
    public Date getDateTo()
    {
        return this.dateTo;
    }

    @XmlAttribute
    public int getId()
    {
        return this.id;
    }

    @XmlAttribute
    public int getServiceId()
    {
        return this.serviceId;
    }

    @XmlAttribute
    public String getServiceTitle()
    {
        return this.serviceTitle;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public void setContractId(int contractId)
    {
        this.contractId = contractId;
    }

    public void setDateFrom(Date date)
    {
        this.dateFrom = date;
    }

    public void setDateTo(Date date)
    {
        this.dateTo = date;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setServiceId(int serviceId)
    {
        this.serviceId = serviceId;
    }

    public void setServiceTitle(String serviceTitle)
    {
        this.serviceTitle = serviceTitle;
    }

    /**
     * Builds a new instance carrying the id, service id, contract id, both dates and the comment;
     * the Date references are shared with this object rather than duplicated.
     */
    @Override
    public ContractService clone()
    {
        return ContractService
                .builder()
                .setId(id)
                .setServiceId(serviceId)
                .setContractId(contractId)
                .setDateFrom(dateFrom)
                .setDateTo(dateTo)
                .setComment(comment)
                .build();
    }

    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * This builder is single-use: each setter writes into one instance, and build then clears that
     * field, so any later setter call on the same builder throws NullPointerException.
     */
    public static class Builder
    {
        private ContractService service;

        private Builder()
        {
            service = new ContractService();
        }

        public Builder setComment(String comment)
        {
            service.comment = comment;
            return this;
        }

        public Builder setContractId(int contractId)
        {
            service.contractId = contractId;
            return this;
        }

        public Builder setDateFrom(Date date)
        {
            service.dateFrom = date;
            return this;
        }

        public Builder setDateTo(Date date)
        {
            service.dateTo = date;
            return this;
        }

        public Builder setId(int id)
        {
            service.id = id;
            return this;
        }

        public Builder setServiceId(int serviceId)
        {
            service.serviceId = serviceId;
            return this;
        }

        public Builder setServiceTitle(String serviceTitle)
        {
            service.serviceTitle = serviceTitle;
            return this;
        }

        /**
         * The finally block runs after the reference to return has already been evaluated, so the
         * caller still receives the filled object.
         */
        public ContractService build()
        {
            try
            {
                return service;
            }
            finally
            {
                service = null;
            }
        }
    }
}
