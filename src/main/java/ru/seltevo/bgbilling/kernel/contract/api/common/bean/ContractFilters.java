/*
 * Carries the criteria for a contract lookup as a JAXB root element, each property mapped to a
 * child element through its @XmlElement getter. Defaults are id 0, title and comment null, fc 0,
 * groupMask 0 and the three boolean switches false. Values are set either through the plain
 * setters or through the single-use Builder, which fills one instance and hands it over on build.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

/**
 *  фильтры для получения данных по договорам
 *
 */
@XmlRootElement
public class ContractFilters {

	/** идентификатор договора для фильтра */
    private int id = 0;

    /** фильтр по номеру договора */
    private String title = null;

    /** фильтр по коментарию */
    private String comment = null;

    private int fc = 0;

    /** фильтр по группам */
    private long groupMask = 0;

    /** показывать субдоговора или нет */
    private boolean subContracts = false;

    /** фильтр показывает договора закрытые */
    private boolean closed = false;

    /** фильтр показывает скрытые договора */
    private boolean hidden = false;

    @XmlElement
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }

    @XmlElement
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    @XmlElement
    public String getComment() {
        return comment;
    }
    public void setComment(String comment) {
        this.comment = comment;
    }

    @XmlElement
    public int getFc() {
        return fc;
    }
    public void setFc(int fc) {
        this.fc = fc;
    }

    @XmlElement
    public long getGroupMask() {
        return groupMask;
    }
    public void setGroupMask(long groupMask) {
        this.groupMask = groupMask;
    }

    @XmlElement
    public boolean isSubContracts() {
        return subContracts;
    }
    public void setSubContracts(boolean subContracts) {
        this.subContracts = subContracts;
    }

    @XmlElement
    public boolean isClosed() {
        return closed;
    }
    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    @XmlElement
    public boolean isHidden() {
        return hidden;
    }
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public static Builder builder() {
        // Each call returns a builder around its own new ContractFilters.
        return new Builder();
    }

    /**
     * Creates its ContractFilters when the builder is constructed; that single instance is what
     * build hands out.
     */
    public static class Builder {

        private ContractFilters filters = new ContractFilters();

        /**
         * Private, so builders come only from ContractFilters.builder().
         */
        private Builder() {
        }

        public Builder setId(int id) {
            filters.id = id;
            return this;
        }

        public Builder setTitle(String title) {
            filters.title = title;
            return this;
        }

        public Builder setComment(String comment) {
            filters.comment = comment;
            return this;
        }

        public Builder setFc(int fc) {
            filters.fc = fc;
            return this;
        }

        public Builder setGroupMask(long groupMask) {
            filters.groupMask = groupMask;
            return this;
        }

        public Builder setSubContracts(boolean subContracts) {
            filters.subContracts = subContracts;
            return this;
        }

        public Builder setClosed(boolean closed) {
            filters.closed = closed;
            return this;
        }

        public Builder setHidden(boolean hidden) {
            filters.hidden = hidden;
            return this;
        }

        /**
         * Hands out the instance and clears the field, making the builder single-use: after this
         * any setter throws NullPointerException and a second build returns null.
         */
        public ContractFilters build() {
            ContractFilters tmp = filters;
            this.filters = null;
            return tmp;
        }
    }
}
