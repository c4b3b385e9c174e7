/*
 * Change notification for a Quarter entry. It passes the module id, user id and the old and new
 * Quarter to DirectoryItemModifiedEvent, and XmlSeeAlso registers Quarter with JAXB.
 */
package ru.seltevo.oss.kernel.directories.address.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.common.SerialUtils;
import ru.seltevo.oss.kernel.directories.address.common.bean.Quarter;

@XmlRootElement
@XmlSeeAlso(Quarter.class)
public class QuarterModifiedEvent
        extends DirectoryItemModifiedEvent<Quarter> {

    /**
     * Computed from the class by SerialUtils at class load rather than fixed by hand.
     */
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(QuarterModifiedEvent.class);

    protected QuarterModifiedEvent() {
    }

    public QuarterModifiedEvent(int moduleId, int userId, Quarter oldItem, Quarter newItem) {
        super(moduleId, userId, oldItem, newItem);
    }

}
