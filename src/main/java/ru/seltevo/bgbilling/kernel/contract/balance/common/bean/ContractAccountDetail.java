/*
 * Holds one line of a contract charge breakdown: the contract, object, service and charge entity
 * it belongs to, the period covered, the unit cost, the quantity and the total. Values arrive
 * either through the public setters or through the one-shot Builder obtained from builder(). They
 * leave through JAXB, which reads the annotated getters: the numbers and the entity title become
 * attributes of the root element, while comment and period become child elements. toString gives a
 * flat key=value dump for logs.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.math.BigDecimal;

import ru.seltevo.common.model.Period;

/**
 * Nothing here ties the fields together: sum is stored as given and is never computed from cost
 * times amount, and the integer ids stay 0 until set.
 */
@XmlRootElement
public class ContractAccountDetail {

    /**
     * id договора
     */
    private int contractId = 0;
    /**
     * id объекта договора
     */
    private int objectId = 0;
    /**
     * id услуги договора
     */
    private int serviceId = 0;

    /**
     * id элемента начисления
     */
    private int entityId = 0;

    /**
     * id модуля элемента начисления
     */
    private int entityModuleId = 0;

    /**
     * title элемента начисления
     */
    private String entityTitle = null;

    /**
     * Период, за который описывается начисление
     */
    private Period period = null;

    /**
     * Детализация начисления
     */
    private String comment = null;

    /**
     * Стоимость за единицу
     */
    private BigDecimal cost = null;
    /**
     * Количество в периоде
     */
    private BigDecimal amount = null;
    /**
     * Всего за период
     */
    private BigDecimal sum = null;

    /**
     * JAXB serializes from the getters, so the annotations sit here rather than on the fields; a
     * null BigDecimal or String produces no attribute at all.
     */
    @XmlAttribute
    public BigDecimal getAmount() {
        return amount;
    }

    @XmlAttribute
    public int getObjectId() {
        return objectId;
    }

    /**
     * Mapped as an element rather than an attribute, so the free-form breakdown text is written as
     * element content.
     */
    @XmlElement
    public String getComment() {
        return comment;
    }

    @XmlAttribute
    public int getContractId() {
        return contractId;
    }

    @XmlAttribute
    public BigDecimal getCost() {
        return cost;
    }

    @XmlAttribute
    public int getEntityId() {
        return entityId;
    }

    @XmlAttribute
    public int getEntityModuleId() {
        return entityModuleId;
    }

    @XmlAttribute
    public String getEntityTitle() {
        return entityTitle;
    }

    /**
     * The period is written as a nested element whose inner structure is defined by the Period
     * class.
     */
    @XmlElement
    public Period getPeriod() {
        return period;
    }

    @XmlAttribute
    public int getServiceId() {
        return serviceId;
    }

    @XmlAttribute
    public BigDecimal getSum() {
        return sum;
    }

    public void setAmount( BigDecimal amount ) {
        this.amount = amount;
    }

    public void setComment( String comment ) {
        this.comment = comment;
    }

    public void setObjectId( int idObject ) {
        this.objectId = idObject;
    }

    public void setContractId( int idContract ) {
        this.contractId = idContract;
    }

    public void setCost( BigDecimal cost ) {
        this.cost = cost;
    }

    public void setEntityId( int idEntity ) {
        this.entityId = idEntity;
    }

    public void setEntityModuleId( int idEntityModule ) {
        this.entityModuleId = idEntityModule;
    }

    public void setEntityTitle( String entityTitle ) {
        this.entityTitle = entityTitle;
    }

    public void setPeriod( Period period ) {
        this.period = period;
    }

    public void setServiceId( int idService ) {
        this.serviceId = idService;
    }

    public void setSum( BigDecimal sum ) {
        this.sum = sum;
    }

    @Override
    public String toString() {
        // Fields are appended in a fixed order, with entityModuleId ahead of entityId; null
        // references print as the text null.
        return new StringBuffer().append( "contractId=" ).append( contractId )
                .append( "; objectId=" ).append( objectId )
                .append( "; serviceId=" ).append( serviceId )
                .append( "; entityModuleId=" ).append( entityModuleId )
                .append( "; entityId=" ).append( entityId )
                .append( "; entityTitle=" ).append( entityTitle )
                .append( "; period=" ).append( period )
                .append( "; comment=" ).append( comment )
                .append( "; cost=" ).append( cost )
                .append( "; amount=" ).append( amount )
                .append( "; sum=" ).append( sum ).append( "]" ).toString();
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Because the class is nested, its setters write the outer class's private fields directly
     * instead of going through the public setters.
     */
    public static class Builder {

        /**
         * Each Builder owns exactly one detail instance, created together with the builder.
         */
        private ContractAccountDetail detail = new ContractAccountDetail();

        /**
         * Private, so instances come only from ContractAccountDetail.builder().
         */
        private Builder() {
        }

        /**
         * Returns the accumulated detail and then, in the finally block, drops the builder's
         * reference to it. After the first call the builder is spent: a second build() returns
         * null and any setter throws NullPointerException, so the returned object cannot be
         * altered through this builder.
         */
        public ContractAccountDetail build() {
            try {
                return this.detail;
            }
            finally {
                this.detail = null;
            }
        }

        public Builder setAmount( BigDecimal value ) {
            detail.amount = value;
            return this;
        }

        public Builder setComment( String value ) {
            detail.comment = value;
            return this;
        }

        public Builder setContractId( int value ) {
            detail.contractId = value;
            return this;
        }

        public Builder setObjectId( int value ) {
            detail.objectId = value;
            return this;
        }

        public Builder setCost( BigDecimal value ) {
            detail.cost = value;
            return this;
        }

        public Builder setEntityModuleId( int value ) {
            detail.entityModuleId = value;
            return this;
        }

        public Builder setEntityTitle( String value ) {
            detail.entityTitle = value;
            return this;
        }

        public Builder setEntityId( int value ) {
            detail.entityId = value;
            return this;
        }

        public Builder setPeriod( Period value ) {
            detail.period = value;
            return this;
        }

        public Builder setServiceId( int value ) {
            detail.serviceId = value;
            return this;
        }

        public Builder setSum( BigDecimal value ) {
            detail.sum = value;
            return this;
        }
    }
}
