/*
 * Describes one way a product spec can be activated: owning module, validity dates, a period mode
 * with an amount, and deactivation and reactivation modes, with int constants naming the codes.
 * mode() splits a packed decimal code into three digits whose names match the MODE_FIELD_,
 * MODE_BEGIN_ and MODE_END_ families. clone() makes an independent copy, including fresh Date
 * objects. The Builder, like the others in this package, mutates one instance and returns it from
 * build().
 */
package ru.seltevo.oss.systems.inventory.product.common.bean;

import jakarta.annotation.Nonnull;
import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;
import java.util.Objects;

import ru.seltevo.common.model.IdTitle;

/**
 * Id and title come from IdTitle; clone() and the Builder write those inherited fields directly.
 */
public class ProductSpecActivationMode extends IdTitle {

    /**
     * Values for the units digit that mode() returns as modeField.
     */
    public static final int MODE_FIELD_MINUTE = 1;
    public static final int MODE_FIELD_HOUR = 2;
    public static final int MODE_FIELD_DAY = 3;
    public static final int MODE_FIELD_WEEK = 4;
    public static final int MODE_FIELD_MONTH = 5;

    /**
     * Values for the tens digit that mode() returns as modeBegin.
     */
    public static final int MODE_BEGIN_NOW = 1;
    public static final int MODE_BEGIN_CURRENT = 2;
    public static final int MODE_BEGIN_NEXT = 3;
    public static final int MODE_BEGIN_NEXT_HOUR = 4;

    /**
     * Values for the hundreds digit that mode() returns as modeEnd.
     */
    public static final int MODE_END_NORMAL = 1;
    public static final int MODE_END_ROUNDED = 2;

    /**
     * Codes for deactivationMode. Those from 2 to 5 share numbers with MODE_FIELD_HOUR through
     * MODE_FIELD_MONTH, while end of period uses 10 and immediate deactivation uses 0.
     */
    public static final int DEACTIVATE_MODE_END_PERIOD = 10;
    public static final int DEACTIVATE_MODE_NOW = 0;
    public static final int DEACTIVATE_MODE_HOUR = 2;
    public static final int DEACTIVATE_MODE_DAY = 3;
    public static final int DEACTIVATE_MODE_WEEK = 4;
    public static final int DEACTIVATE_MODE_MONTH = 5;

    /**
     * Codes for reactivationMode, either 0 or 1.
     */
    public static final int REACTIVATE_MODE_OFF = 0;
    public static final int REACTIVATE_MODE_ON = 1;

    private int moduleId;

    private Date dateFrom;
    private Date dateTo;

    /**
     * Stored as given, without checking against the constants above.
     */
    private int periodMode;
    private int periodAmount;

    private int deactivationMode;
    private int reactivationMode;

    /**
     * Splits a decimal code into {units, tens, hundreds}. For example, 215 gives {5, 1, 2}: month,
     * begin now, rounded end. Digits above the hundreds are dropped, so 1215 gives the same
     * result. Java's remainder keeps the sign, so -215 gives {-5, -1, -2}.
     */
    public static int[] mode(int mode) {
        int modeField = mode % 10;
        mode = mode / 10;
        int modeBegin = mode % 10;
        mode = mode / 10;
        int modeEnd = mode % 10;
        return new int[]{modeField, modeBegin, modeEnd};
    }

    @XmlAttribute
    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    @XmlAttribute
    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    @XmlAttribute
    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    @XmlAttribute
    public int getPeriodMode() {
        return periodMode;
    }

    public void setPeriodMode(int periodMode) {
        this.periodMode = periodMode;
    }

    @XmlAttribute
    public int getPeriodAmount() {
        return periodAmount;
    }

    public void setPeriodAmount(int periodAmount) {
        this.periodAmount = periodAmount;
    }

    @XmlAttribute
    public int getDeactivationMode() {
        return deactivationMode;
    }

    public void setDeactivationMode(int deactivationMode) {
        this.deactivationMode = deactivationMode;
    }

    @XmlAttribute
    public int getReactivationMode() {
        return reactivationMode;
    }

    public void setReactivationMode(int reactivationMode) {
        this.reactivationMode = reactivationMode;
    }

    /**
     * Builds a new object field by field instead of calling super.clone(). Dates are cloned so
     * that changing one copy's Date leaves the other unaffected, and a null date stays null.
     */
    @Override
    public ProductSpecActivationMode clone() {
        ProductSpecActivationMode mode = new ProductSpecActivationMode();
        mode.id = this.id;
        mode.title = this.title;
        mode.moduleId = this.moduleId;
        mode.dateFrom = (this.dateFrom != null) ? (Date) dateFrom.clone() : null;
        mode.dateTo = (this.dateTo != null) ? (Date) dateTo.clone() : null;
        mode.periodMode = this.periodMode;
        mode.periodAmount = this.periodAmount;
        mode.deactivationMode = this.deactivationMode;
        mode.reactivationMode = this.reactivationMode;
        return mode;
    }

    /**
     * Билдер ProductSpecActivationMode
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Билдер ProductSpecActivationMode
     */
    public static Builder builder(ProductSpecActivationMode mode) {
        return new Builder(mode);
    }

    public static class Builder {

        private ProductSpecActivationMode mode = null;

        private Builder() {
            mode = new ProductSpecActivationMode();
        }

        /**
         * Rejects a null mode with NullPointerException at once, whereas the other builders here
         * would accept null and fail only in a setter.
         */
        @Nonnull
        private Builder(ProductSpecActivationMode mode) {
            Objects.requireNonNull(mode);
            this.mode = mode;
        }


        public Builder setId(int id) {
            mode.id = id;
            return this;
        }

        public Builder setTitle(String title) {
            mode.title = title;
            return this;
        }

        public Builder setModuleId(int moduleId) {
            mode.moduleId = moduleId;
            return this;
        }

        public Builder setDateFrom(Date dateFrom) {
            mode.dateFrom = dateFrom;
            return this;
        }

        public Builder setDateTo(Date dateTo) {
            mode.dateTo = dateTo;
            return this;

        }

        public Builder setPeriodMode(int periodMode) {
            mode.periodMode = periodMode;
            return this;
        }

        public Builder setPeriodAmount(int periodAmount) {
            mode.periodAmount = periodAmount;
            return this;
        }

        public Builder setDeactivationMode(int deactivationMode) {
            mode.deactivationMode = deactivationMode;
            return this;
        }

        public Builder setReactivationMode(int reactivationMode) {
            mode.reactivationMode = reactivationMode;
            return this;
        }

        /**
         * Returns the same instance on every call, so later setter calls change it.
         */
        public ProductSpecActivationMode build() {
            return mode;
        }
    }
}
