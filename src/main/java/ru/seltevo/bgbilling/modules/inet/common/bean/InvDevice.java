/*
 * Holds the type id of a device as returned by InetDeviceService.deviceGet; isUniqueInterface
 * takes that type id.
 */
package ru.seltevo.bgbilling.modules.inet.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.Id;

/**
 * A device of the Internet access module.
 */
public class InvDevice extends Id
{
    private int deviceTypeId;

    @XmlAttribute
    public int getDeviceTypeId()
    {
        return deviceTypeId;
    }

    public void setDeviceTypeId(int deviceTypeId)
    {
        this.deviceTypeId = deviceTypeId;
    }
}
