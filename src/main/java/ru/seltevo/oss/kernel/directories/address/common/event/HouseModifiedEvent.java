/*
 * Change notification for a House entry. The module id, user id and the House before and after the
 * change go to DirectoryItemModifiedEvent, and XmlSeeAlso lets JAXB bind House.
 */
package ru.seltevo.oss.kernel.directories.address.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.common.SerialUtils;
import ru.seltevo.oss.kernel.directories.address.common.bean.House;

@XmlRootElement
@XmlSeeAlso(House.class)
public class HouseModifiedEvent
        extends DirectoryItemModifiedEvent<House> {

    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(HouseModifiedEvent.class);

    /**
     * Protected no-argument constructor that JAXB uses when unmarshalling the event.
     */
    protected HouseModifiedEvent() {
    }

    public HouseModifiedEvent(int moduleId, int userId, House oldItem, House newItem) {
        super(moduleId, userId, oldItem, newItem);
    }

}
