/*
 * Records a subscriber's use of one VLAN number from a VLAN resource for a date period, with its
 * getters exposed as XML attributes.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.common.model.Id;

public class VlanResourceSubscription extends Id {

    /**
     * Values for subscriberType; the setter does not check them, and a new object's default 0
     * equals SUBSCRIBER_TYPE_CONTRACT.
     */
    public static final short SUBSCRIBER_TYPE_CONTRACT = 0;
    public static final short SUBSCRIBER_TYPE_ACCOUNT = 1;
    public static final short SUBSCRIBER_TYPE_DEVICE = 2;

    private int vlanResourseId;
    /**
     * VLAN number stored as given, with no range check.
     */
    private int vlan;
    private Date dateFrom;
    private Date dateTo;
    private short subscriberType;
    private int subscriberId;
    /**
     * Stored as given; nothing here keeps it in step with subscriberId or subscriberType.
     */
    private String subscriberTitle;

    @XmlAttribute
    public int getVlanResourseId() {
        return vlanResourseId;
    }

    public void setVlanResourseId(int vlanResourseId) {
        this.vlanResourseId = vlanResourseId;
    }

    @XmlAttribute
    public int getVlan() {
        return vlan;
    }

    public void setVlan(int vlan) {
        this.vlan = vlan;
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
    public short getSubscriberType() {
        return subscriberType;
    }

    public void setSubscriberType(short subscriberType) {
        this.subscriberType = subscriberType;
    }

    @XmlAttribute
    public int getSubscriberId() {
        return subscriberId;
    }

    public void setSubscriberId(int subscriberId) {
        this.subscriberId = subscriberId;
    }

    @XmlAttribute
    public String getSubscriberTitle() {
        return subscriberTitle;
    }

    public void setSubscriberTitle(String subscriberTitle) {
        this.subscriberTitle = subscriberTitle;
    }

}
