/*
 * Stores one configuration text for a device type, together with the time and user of its last
 * change. It also exposes that text parsed into a ParameterMap. The parsed map is built lazily on
 * the first getConfigParameterMap call and is discarded whenever setConfig replaces the text.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlTransient;

import java.util.Date;

import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.model.IdTitle;

/**
 * Конфигурация типа.
 */
public class DeviceTypeConfig extends IdTitle {
    private int deviceTypeId;
    private String config;
    /**
     * transient keeps the cached map out of Java serialization. volatile makes a map built by one
     * thread visible to others. Two threads calling the getter at once may each build their own
     * map.
     */
    private transient volatile ParameterMap configParameterMap;
    private Date modifyTime;
    private int userId;
    private String userTitle;

    @XmlAttribute
    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(int deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        // Clearing the cache first makes the next getConfigParameterMap parse the new text rather
        // than return a map of the old one.
        this.configParameterMap = null;
        this.config = config;
    }

    /**
     * The map is derived from config, so it is kept out of XML; only the config text itself is
     * carried.
     */
    @XmlTransient
    public ParameterMap getConfigParameterMap() {
        if (configParameterMap == null)
            configParameterMap = new Preferences(config, "\n");

        return configParameterMap;
    }

    @XmlAttribute
    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    @XmlAttribute
    public int getUserId() {
        return userId;
    }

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
