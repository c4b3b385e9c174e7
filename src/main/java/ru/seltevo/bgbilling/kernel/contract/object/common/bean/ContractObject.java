/*
 * Holds one object attached to a contract: the contract id, a period from dateFrom to dateTo, a
 * position, a status and a type id, on top of the id and title inherited from AbstractEntity. Each
 * getter is marked as an XML attribute, so JAXB writes these fields as attributes. Instances are
 * filled either through the plain setters or through the nested Builder, which writes the fields
 * directly and hands the object over once on build.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.oss.kernel.entity.common.bean.AbstractEntity;

public class ContractObject
    extends AbstractEntity
{
    private int contractId;
    private Date dateFrom;
    private Date dateTo;
    private int position;
    /**
     * Starts at -1, so an object whose status is never set reports -1 rather than 0.
     */
    private int status = -1;
    private int typeId;

    @XmlAttribute
    public int getContractId() {
        return contractId;
    }

    @XmlAttribute
    public Date getDateFrom() {
        return dateFrom;
    }

    @XmlAttribute
    public Date getDateTo() {
        return dateTo;
    }

    @XmlAttribute
    public int getPosition() {
        return position;
    }

    @XmlAttribute
    public int getStatus() {
        return status;
    }

    @XmlAttribute
    public int getTypeId() {
        return typeId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private ContractObject contractObject;

        private Builder() {
            this.contractObject = new ContractObject();
        }

        /**
         * Writes the id field inherited from AbstractEntity directly, as setTitle below does for
         * title, because the setters declared in this class do not cover those two fields.
         */
        public ContractObject.Builder setId(int id) {
            contractObject.id = id;
            return this;
        }

        public ContractObject.Builder setContractId(int contractId) {
            contractObject.contractId = contractId;
            return this;
        }

        public ContractObject.Builder setTitle(String title) {
            contractObject.title = title;
            return this;
        }

        public ContractObject.Builder setDateFrom(Date dateFrom) {
            contractObject.dateFrom = dateFrom;
            return this;
        }

        public ContractObject.Builder setDateTo(Date dateTo) {
            contractObject.dateTo = dateTo;
            return this;
        }

        public ContractObject.Builder setPosition(int position) {
            contractObject.position = position;
            return this;
        }

        public ContractObject.Builder setStatus(int status) {
            contractObject.status = status;
            return this;
        }

        public ContractObject.Builder setTypeId(int typeId) {
            contractObject.typeId = typeId;
            return this;
        }

        /**
         * Returns the object and then clears the reference in the finally block, so the builder is
         * single use: a second build returns null and any setter called afterwards throws
         * NullPointerException.
         */
        public ContractObject build() {
            try {
                return contractObject;
            } finally {
                contractObject = null;
            }
        }
    }
}
