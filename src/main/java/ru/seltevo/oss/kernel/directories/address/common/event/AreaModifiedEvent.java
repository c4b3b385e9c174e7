/*
 * Change notification for an Area entry. It passes the module id, user id and the old and new Area
 * to DirectoryItemModifiedEvent, and XmlSeeAlso registers Area with JAXB.
 */
package ru.seltevo.oss.kernel.directories.address.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.common.SerialUtils;
import ru.seltevo.oss.kernel.directories.address.common.bean.Area;

@XmlRootElement
@XmlSeeAlso(Area.class)
public class AreaModifiedEvent
        extends DirectoryItemModifiedEvent<Area> {

    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(AreaModifiedEvent.class);

    /**
     * Kept protected for JAXB, which needs a no-argument constructor to unmarshal the event.
     */
    protected AreaModifiedEvent() {
    }

    public AreaModifiedEvent(int moduleId, int userId, Area oldItem, Area newItem) {
        super(moduleId, userId, oldItem, newItem);
    }

}
