/*
 * Carries the same address range, dates and subscriber fields as IpResourceSubscription but
 * without a resource id or XML annotations, and has its own Builder.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import java.util.Date;

import ru.seltevo.common.model.Id;

public class IpResourceSubscriptionReal extends Id {

    /**
     * Stored as given; nothing here checks that from is not above to or that both have the same
     * length.
     */
    private byte[] addressFrom;
    private byte[] addressTo;
    private Date dateFrom;
    private Date dateTo;
    private int subscriberId;
    private String subscriberTitle;

    public byte[] getAddressFrom() {
        return addressFrom;
    }

    public void setAddressFrom(byte[] addressFrom) {
        this.addressFrom = addressFrom;
    }

    public byte[] getAddressTo() {
        return addressTo;
    }

    public void setAddressTo(byte[] addressTo) {
        this.addressTo = addressTo;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    public int getSubscriberId() {
        return subscriberId;
    }

    public void setSubscriberId(int subscriberId) {
        this.subscriberId = subscriberId;
    }

    public String getSubscriberTitle() {
        return subscriberTitle;
    }

    public void setSubscriberTitle(String subscriberTitle) {
        this.subscriberTitle = subscriberTitle;
    }

    /**
     * Each call wraps a new, empty object.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        /**
         * Starts as null but is replaced in the constructor, so the setters never see null.
         */
        private IpResourceSubscriptionReal ip = null;

        private Builder() {
            this.ip = new IpResourceSubscriptionReal();
        }

        public Builder setId(int id) {
            this.ip.id = id;
            return this;
        }

        public Builder setAddressFrom(byte[] addressFrom) {
            this.ip.addressFrom = addressFrom;
            return this;
        }

        public Builder setAddressTo(byte[] addressTo) {
            this.ip.addressTo = addressTo;
            return this;
        }

        public Builder setDateFrom(Date dateFrom) {
            this.ip.dateFrom = dateFrom;
            return this;
        }

        public Builder setDateTo(Date dateTo) {
            this.ip.dateTo = dateTo;
            return this;
        }

        public Builder setSubscriberId(int subscriberId) {
            this.ip.subscriberId = subscriberId;
            return this;
        }

        public Builder setSubscriberTitle(String subscriberTitle) {
            this.ip.subscriberTitle = subscriberTitle;
            return this;
        }

        /**
         * Returns the same object each time and keeps it, so setter calls after build still change
         * the object already handed out, and a second build returns that same instance.
         */
        public IpResourceSubscriptionReal build() {
            return ip;
        }

    }

}
