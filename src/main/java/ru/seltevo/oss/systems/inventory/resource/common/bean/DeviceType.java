/*
 * Abstract entity describing a device type. It stores handler and manager class names as strings,
 * service-activation and management type codes, a device entity spec id, the active config id, and
 * free config and comment text. It contains only field storage with getters and setters; getters
 * for config and comment are not marked @XmlAttribute.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.oss.kernel.entity.common.bean.Entity;

/**
 * Тип устройства.
 */
public abstract class DeviceType extends Entity {
    /**
     * Named codes for management types, the kind of value held in managmentType. 0 to 3 run
     * consecutively, while the last code is 1000.
     */
    public static int MGMT_TYPE_OTHER = 0;
    public static int MGMT_TYPE_SNMP = 1;
    public static int MGMT_TYPE_TELNET = 2;
    public static int MGMT_TYPE_SSH = 3;

    public static int MGMT_TYPE_BGRADIUS = 1000;

    /**
     * Class names are kept as plain strings; this class only stores them.
     */
    private String saHandlerClass;
    private String protocolHandlerClass;
    private String deviceManagerClass;
    private int serviceActivationType;
    private int managmentType;
    private int deviceEntitySpecId;
    
    private int activeConfigId;
    /**
     * config and comment start as empty strings, so their getters return non-null until a setter
     * passes null.
     */
    private String config = "";
    private String comment = "";

    private boolean source = false;

    @XmlAttribute
    public int getServiceActivationType() {
        return serviceActivationType;
    }

    @XmlAttribute
    public String getSaHandlerClass() {
        return saHandlerClass;
    }

    public void setSaHandlerClass(String className) {
        this.saHandlerClass = className;
    }

    @XmlAttribute
    public String getProtocolHandlerClass() {
        return protocolHandlerClass;
    }

    public void setProtocolHandlerClass(String className) {
        this.protocolHandlerClass = className;
    }

    @XmlAttribute
    public String getDeviceManagerClass() {
        return deviceManagerClass;
    }

    public void setDeviceManagerClass(String className) {
        this.deviceManagerClass = className;
    }

    public void setServiceActivationType(int serviceActivationType) {
        this.serviceActivationType = serviceActivationType;
    }

    @XmlAttribute
    public int getManagmentType() {
        return managmentType;
    }

    public void setManagmentType(int managmentType) {
        this.managmentType = managmentType;
    }

    @XmlAttribute
    public int getActiveConfigId() {
        return activeConfigId;
    }

    /**
     * The parameter name marks this value as a device type config id, which is stored as
     * activeConfigId.
     */
    public void setActiveConfigId(int deviceTypeConfigId) {
        this.activeConfigId = deviceTypeConfigId;
    }

    @XmlAttribute
    public int getDeviceEntitySpecId() {
        return deviceEntitySpecId;
    }

    public void setDeviceEntitySpecId(int deviceEntitySpecId) {
        this.deviceEntitySpecId = deviceEntitySpecId;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @XmlAttribute
    public boolean isSource() {
        return source;
    }

    public void setSource(boolean source) {
        this.source = source;
    }
}
