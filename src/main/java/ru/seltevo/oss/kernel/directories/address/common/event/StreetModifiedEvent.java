/*
 * Change notification for a Street entry. It hands the module id, user id and the Street before
 * and after the change to DirectoryItemModifiedEvent, and XmlSeeAlso binds Street.
 */
package ru.seltevo.oss.kernel.directories.address.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.common.SerialUtils;
import ru.seltevo.oss.kernel.directories.address.common.bean.Street;

@XmlRootElement
@XmlSeeAlso(Street.class)
public class StreetModifiedEvent
        extends DirectoryItemModifiedEvent<Street> {

    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(StreetModifiedEvent.class);

    /**
     * Left protected because JAXB needs a no-argument constructor to rebuild the event.
     */
    protected StreetModifiedEvent() {
    }

    public StreetModifiedEvent(int moduleId, int userId, Street oldItem, Street newItem) {
        super(moduleId, userId, oldItem, newItem);
    }

}
