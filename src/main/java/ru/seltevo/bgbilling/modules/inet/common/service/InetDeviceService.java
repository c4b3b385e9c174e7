package ru.seltevo.bgbilling.modules.inet.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.modules.inet.common.bean.InvDevice;

/**
 * The device service of the Internet access module, as far as the kernel calls it. The module, and
 * so the implementation, is not part of this program: a call fails until a module serving it is
 * installed.
 */
@WebService
public interface InetDeviceService
{
    /**
     * Returns the device with this id; its deviceTypeId is the value isUniqueInterface takes.
     */
    InvDevice deviceGet(@WebParam(name = "id") int id)
        throws BGException;

    /** Whether the devices of the type must have interfaces with unique titles. */
    boolean isUniqueInterface(@WebParam(name = "deviceTypeId") int deviceTypeId)
        throws BGException;
}
