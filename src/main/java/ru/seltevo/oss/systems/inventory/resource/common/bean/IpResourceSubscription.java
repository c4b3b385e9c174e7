/*
 * Records one subscriber's hold on an address range of an IP resource for a date period, with its
 * getters exposed as XML attributes. Instances are filled through setters or through the Builder,
 * and the gap search in IpResourceRange reads only the two address arrays.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.common.model.Id;

public class IpResourceSubscription extends Id {

    private int ipResourseId;
    /**
     * Raw address bytes, 4 for IPv4 or 16 for IPv6; the gap search reads their lengths, so both
     * must be non-null for any subscription passed to it.
     */
    private byte[] addressFrom;
    private byte[] addressTo;
    private Date dateFrom;
    private Date dateTo;
    private int subscriberId;
    private String subscriberTitle;

    @XmlAttribute(name="ipResId")
    public int getIpResourseId() {
        return ipResourseId;
    }

    @XmlAttribute(name="addrFrom")
    public byte[] getAddressFrom() {
        return addressFrom;
    }

    @XmlAttribute(name="addrTo")
    public byte[] getAddressTo() {
        return addressTo;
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
    public int getSubscriberId() {
        return subscriberId;
    }

    @XmlAttribute
    public String getSubscriberTitle() {
        return subscriberTitle;
    }

    public void setIpResourseId(int ipResourseId) {
        this.ipResourseId = ipResourseId;
    }

    public void setAddressFrom(byte[] addressFrom) {
        this.addressFrom = addressFrom;
    }

    public void setAddressTo(byte[] addressTo) {
        this.addressTo = addressTo;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    public void setSubscriberId(int subscriberId) {
        this.subscriberId = subscriberId;
    }

    public void setSubscriberTitle(String subscriberTitle) {
        this.subscriberTitle = subscriberTitle;
    }

    /**
     * Each call starts a new, empty subscription.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        /**
         * The object being filled; the setters write its fields directly, including the inherited
         * id.
         */
        private IpResourceSubscription entity;

        private Builder() {
            entity = new IpResourceSubscription();
        }

        public Builder setId(int id) {
            entity.id = id;
            return this;
        }

        public Builder setIpResourseId(int ipResourseId) {
            entity.ipResourseId = ipResourseId;
            return this;
        }

        public Builder setAddressFrom(byte[] addressFrom) {
            entity.addressFrom = addressFrom;
            return this;
        }

        public Builder setAddressTo(byte[] addressTo) {
            entity.addressTo = addressTo;
            return this;
        }

        public Builder setDateFrom(Date dateFrom) {
            entity.dateFrom = dateFrom;
            return this;
        }

        public Builder setDateTo(Date dateTo) {
            entity.dateTo = dateTo;
            return this;
        }

        public Builder setSubscriberId(int subscriberId) {
            entity.subscriberId = subscriberId;
            return this;
        }

        public Builder setSubscriberTitle(String subscriberTitle) {
            entity.subscriberTitle = subscriberTitle;
            return this;
        }

        /**
         * Hands out the object and clears the field in finally, so a builder is single-use: a
         * setter call after build throws NullPointerException and a second build returns null.
         */
        public IpResourceSubscription build() {
            try {
                return entity;
            } finally {
                entity = null;
            }
        }
    }
}
