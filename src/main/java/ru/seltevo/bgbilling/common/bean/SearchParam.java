/*
 * Holds contract search criteria as a JAXB-mapped bean: getters expose the scalar filters as XML
 * attributes and the period, sort list and page as nested elements. Instances come either from the
 * plain setters or from Builder, which fills one object through those same setters.
 */
package ru.seltevo.bgbilling.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.PeriodWithTime;

/**
 * Параметры поиска
 *
 */

public class SearchParam
{
    /**
     * This is a primitive, so an unset id reads as 0 rather than null.
     */
    private int contractId;
    private String contractTitle;
    private String status;
    private String type;
    /**
     * Boxed, so it has three states (null, true and false), and an unset value is null.
     */
    private Boolean autopayment;
    private PeriodWithTime period;
    private String[] sort;
    private Page page;

    @XmlAttribute
	public int getContractId()
	{
		return contractId;
	}

    @XmlAttribute
    public String getContractTitle()
    {
        return contractTitle;
    }

    @XmlAttribute
    public String getStatus()
	{
		return status;
	}

    @XmlAttribute
    public String getType()
	{
        return type;
	}

    @XmlAttribute
    public Boolean getAutopayment()
    {
        return autopayment;
    }

    @XmlElement
    public PeriodWithTime getPeriod()
    {
        return period;
    }

    @XmlElement
    public String[] getSort()
    {
        // Returns the stored array itself, so changes a caller makes to it alter this object's
        // sort.
        return sort;
    }

    @XmlElement
    public Page getPage()
    {
        return page;
    }

    public void setContractId(int contractId)
    {
        this.contractId = contractId;
    }

    public void setContractTitle(String contractTitle)
    {
        this.contractTitle = contractTitle;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setAutopayment(Boolean autopayment)
    {
        this.autopayment = autopayment;
    }

    public void setPeriod(PeriodWithTime period)
    {
        this.period = period;
    }

    public void setSort(String[] sort)
    {
        this.sort = sort;
    }

    public void setPage(Page page)
    {
        this.page = page;
    }

    public static Builder builder() {
        return new Builder();
    }
    
    /**
     * Wraps a single SearchParam created in the private constructor; each setter forwards to it
     * and returns the builder for chaining.
     */
    public static class Builder {

        private SearchParam searchParam;

        private Builder() {
            searchParam = new SearchParam();
        }

        public Builder setContractId(int contractId) {
            searchParam.setContractId(contractId);
            return this;
        }

        public Builder setContractTitle(String contractTitle) {
            searchParam.setContractTitle(contractTitle);
            return this;
        }

        public Builder setStatus(String status) {
            searchParam.setStatus(status);
            return this;
        }

        public Builder setAutopayment(Boolean autopayment) {
            searchParam.setAutopayment(autopayment);
            return this;
        }

        public Builder setType(String type) {
            searchParam.setType(type);
            return this;
        }

        public Builder setPeriod(PeriodWithTime period) {
            searchParam.setPeriod(period);
            return this;
        }

        public Builder setPage(Page page) {
            searchParam.setPage(page);
            return this;
        }

        public Builder setSort(String[] sort) {
            searchParam.setSort(sort);
            return this;
        }

        /**
         * Returns the wrapped instance, not a copy. Builder calls made after build keep changing
         * the object already returned, and calling build twice gives the same object.
         */
        public SearchParam build() {
            return searchParam;
        }
    }
}
