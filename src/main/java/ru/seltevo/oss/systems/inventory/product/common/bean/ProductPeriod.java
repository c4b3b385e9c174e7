/*
 * Holds one time period of a product on a contract and account: owning ids, activation and
 * prolongation times, the timeFrom/timeTo bounds, a bitmask of FLAG_* values and a record version.
 * Each property is an XML attribute, and the Date properties are converted by
 * JAXBUtils.DateTimeAdapter. The Builder writes straight into a single target instance and build()
 * hands back that same object. builder(existing) therefore edits the passed period in place rather
 * than a copy.
 */
package ru.seltevo.oss.systems.inventory.product.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.Date;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.xml.JAXBUtils;

/**
 * Период действия продукта
 *
 */
public class ProductPeriod extends Id {
    private static final long serialVersionUID = 1L;

    /**
     * Продукт приостановлен
     */
    public static final int FLAG_SUSPENDED  = 1;

    /**
     * Есть дочерние периоды продукта
     */
    public static final int FLAG_SPLITTED   = 2;

    /**
     * Продукт отключен
     */
    public static final int FLAG_FINISHED = 4;

    /**
     * Считать абонплату за продукт пропорционально
     */
    public static final int FLAG_PROPORTIONAL   = 8;

    /**
     * Owner ids are plain ints, so an unset one reads as 0 rather than null.
     */
    private int productId;
    private int contractId;
    private int accountId;
    private int productSpecId;
    /**
     * Время подключения продукта
     */
    private Date activationTime;
    /**
     * The period bounds are stored exactly as given by the setter or builder, with no check that
     * timeFrom precedes timeTo and no null check.
     */
    private Date timeFrom;
    private Date timeTo;
    /**
     * Время последнего продления продукта
     */
    private Date prolongationTime;
    /**
     * битовая маска флагов периода (FLAG_*)
     */
    private int flags;
    /**
     * версия записи
     */
    private int version;

    @XmlAttribute
    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    @XmlAttribute
    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    @XmlAttribute
    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    @XmlAttribute
    public int getProductSpecId() {
        return productSpecId;
    }

    public void setProductSpecId(int specId) {
        this.productSpecId = specId;
    }

    @XmlAttribute
    @XmlJavaTypeAdapter(JAXBUtils.DateTimeAdapter.class)
    public Date getActivationTime() {
        return activationTime;
    }

    public void setActivationTime(Date activationTime) {
        this.activationTime = activationTime;
    }

    @XmlAttribute
    @XmlJavaTypeAdapter(JAXBUtils.DateTimeAdapter.class)
    public Date getTimeFrom() {
        return timeFrom;
    }

    public void setTimeFrom(Date timeFrom) {
        this.timeFrom = timeFrom;
    }

    @XmlAttribute
    @XmlJavaTypeAdapter(JAXBUtils.DateTimeAdapter.class)
    public Date getTimeTo() {
        return timeTo;
    }

    public void setTimeTo(Date timeTo) {
        this.timeTo = timeTo;
    }

    @XmlAttribute
    @XmlJavaTypeAdapter(JAXBUtils.DateTimeAdapter.class)
    public Date getProlongationTime() {
        return prolongationTime;
    }

    public void setProlongationTime(Date prolongationTime) {
        this.prolongationTime = prolongationTime;
    }

    /**
     * The mask combines FLAG_* bits; test one with (getFlags() & FLAG_FINISHED) != 0. For example,
     * 9 = 1 | 8 means suspended and proportional.
     */
    @XmlAttribute
    public int getFlags() {
        return flags;
    }

    /**
     * This replaces the whole mask. To add a single bit, combine it with the current value, e.g.
     * setFlags(getFlags() | FLAG_SPLITTED) turns 9 into 11.
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    @XmlAttribute
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * The output looks like JSON but carries only the id and the period. The period text comes
     * from TimeUtils.formatPeriodWithTime and is appended unquoted, e.g. { "id" : 5, "period" :
     * ... }.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{ \"id\" : ");
        sb.append(getId());
        sb.append(", \"period\" : ");
        sb.append(TimeUtils.formatPeriodWithTime(timeFrom, timeTo));
        sb.append(" }");
        return sb.toString();
    }

    //
    // Builder
    //
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Wraps the given period rather than copying it, so every builder setter changes that object
     * directly.
     */
    public static Builder builder(ProductPeriod productPeriod) {
        return new Builder(productPeriod);
    }

    public static class Builder {

        /**
         * This is the single instance that every setter mutates; it is created by the no-arg
         * constructor or supplied by builder(existing).
         */
        private ProductPeriod productPeriod = null;

        private Builder() {
            productPeriod = new ProductPeriod();
        }

        private Builder(ProductPeriod productPeriod) {
            this.productPeriod = productPeriod;
        }


        /**
         * Writes the id field inherited from Id directly, bypassing any setter there.
         */
        public Builder setId(int id) {
            productPeriod.id = id;
            return this;
        }

        public Builder setProductId(int productId) {
            productPeriod.productId = productId;
            return this;
        }

        public Builder setContractId(int contractId) {
            productPeriod.contractId = contractId;
            return this;
        }

        public Builder setAccountId(int accountId) {
            productPeriod.accountId = accountId;
            return this;
        }

        public Builder setProductSpecId(int specId) {
            productPeriod.productSpecId = specId;
            return this;
        }

        public Builder setActivationTime(Date activationTime) {
            productPeriod.activationTime = activationTime;
            return this;
        }

        public Builder setTimeFrom(Date timeFrom) {
            productPeriod.timeFrom = timeFrom;
            return this;
        }

        public Builder setTimeTo(Date timeTo) {
            productPeriod.timeTo = timeTo;
            return this;
        }

        public Builder setProlongationTime(Date prolongationTime) {
            productPeriod.prolongationTime = prolongationTime;
            return this;
        }

        public Builder setFlags(int flags) {
            productPeriod.flags = flags;
            return this;
        }

        public Builder setVersion(int version) {
            productPeriod.version = version;
            return this;
        }

        /**
         * Returns the same instance on every call, so setters used after build() still change the
         * object already handed out.
         */
        public ProductPeriod build() {
            return productPeriod;
        }
    }
}
