/*
 * Script bound to a device type. It adds the device type id, a change date, and a user id and
 * title. getUserId and setUserId are overridden to use this class's own field, so the user id is
 * stored here and not in the Script parent.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.bgbilling.kernel.script.common.bean.Script;

/**
 * Скрипт типа устройства.
 */
public class DeviceTypeScript extends Script {
    private int deviceTypeId;
    /**
     * Holds a Date despite its name and is published as the XML attribute modifyType.
     */
    private Date modifyType;
    private int userId;
    private String userTitle;

    @XmlAttribute
    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(int deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    @XmlAttribute
    public Date getModifyType() {
        return modifyType;
    }

    public void setModifyType(Date modifyType) {
        this.modifyType = modifyType;
    }

    /**
     * Reads this class's userId field; the setter below writes only that field.
     */
    @Override
    @XmlAttribute
    public int getUserId() {
        return userId;
    }

    @Override
    public void setUserId(int userId) {
        this.userId = userId;
    }

    @XmlAttribute
    public String getUserTitle() {
        return userTitle;
    }

    public void setUserTitle(String userTitle) {
        this.userTitle = userTitle;
    }
}
