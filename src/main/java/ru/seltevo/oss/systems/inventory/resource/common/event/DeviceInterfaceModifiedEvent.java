/*
 * An event carrying the old and new DeviceInterface values of a directory item change, together
 * with the module and user behind it, mapped for JAXB; XmlSeeAlso registers DeviceInterface so its
 * values can be bound.
 */
package ru.seltevo.oss.systems.inventory.resource.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.common.SerialUtils;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceInterface;

@XmlRootElement
@XmlSeeAlso({
        DeviceInterface.class
})
public class DeviceInterfaceModifiedEvent extends DirectoryItemModifiedEvent<DeviceInterface> {
    // The serial version UID is computed from the class by SerialUtils.
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(DeviceInterfaceModifiedEvent.class);

    // The no-argument constructor used for deserialization sets module and user to -1 and both
    // values to null.
    protected DeviceInterfaceModifiedEvent() {
        super(-1, -1, null, null);
    }

    public DeviceInterfaceModifiedEvent(final int moduleId, final int userId, final DeviceInterface oldValue, final DeviceInterface newValue) {
        super(moduleId, userId, oldValue, newValue);
    }
}
