/*
 * Two kinds of entity specification: a device or a service.
 */
package ru.seltevo.oss.kernel.entity.common.bean.enums;

public enum EntitySpecType {

    // устройство
    DEVICE,

    // услуга
    SERV
}
