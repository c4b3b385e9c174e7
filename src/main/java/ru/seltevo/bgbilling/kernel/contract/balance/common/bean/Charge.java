/*
 * A charge (outgoing) balance operation with a payback flag on top of the shared balance fields.
 * It can be created directly, through the full constructor, or with the one-shot Builder.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Расходная операция.
 */
public class Charge extends AbstractBalanceBean implements Serializable, Cloneable {

    /** Признак возврата */
    private boolean payback;

    public Charge() {
    }

    public Charge(int id, int userId, int contractId, int typeId, Date date, String comment, BigDecimal sum,
            Date timeChange) {
        super(id, userId, contractId, typeId, date, comment, sum, timeChange);
    }

    @Override
    public Charge clone() throws CloneNotSupportedException {
        return (Charge) super.clone();
    }

    @Override
    public String toString() {
        return "Charge: " + super.toString();
    }

    @XmlAttribute
    public boolean isPayback() {
        return payback;
    }

    public void setPayback(boolean payback) {
        this.payback = payback;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Starts from a no-argument Charge, so any field not set keeps the base defaults: -1 ids, zero
     * sum and an empty comment.
     */
    public static class Builder {
        private Charge charge = null;

        private Builder() {
            this.charge = new Charge();
        }

        public Builder setId(int value) {
            this.charge.setId(value);
            return this;
        }

        public Builder setContractId(int value) {
            this.charge.setContractId(value);
            return this;
        }

        public Builder setTypeId(int value) {
            this.charge.setTypeId(value);
            return this;
        }

        public Builder setDate(Date date) {
            this.charge.setDate(date);
            return this;
        }

        public Builder setSum(BigDecimal sum) {
            this.charge.setSum(sum);
            return this;
        }

        public Builder setComment(String comment) {
            this.charge.setComment(comment);
            return this;
        }

        public Builder setUserId(int value) {
            this.charge.setUserId(value);
            return this;
        }

        public Builder setTimeChange(Date timeChange) {
            this.charge.setTimeChange(timeChange);
            return this;
        }

        public Builder setPayback(boolean payback) {
            this.charge.payback = payback;
            return this;
        }

        /**
         * The finally block clears the builder's reference after returning it. After the first
         * build, any setter throws NullPointerException and a second build returns null, so each
         * builder yields exactly one Charge.
         */
        public Charge build() {
            try {
                return this.charge;
            } finally {
                this.charge = null;
            }
        }
    }
}
