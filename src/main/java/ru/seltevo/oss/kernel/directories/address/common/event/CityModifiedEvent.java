/*
 * Change notification for a City entry. It hands the module id, user id and the City before and
 * after the change to DirectoryItemModifiedEvent, and XmlSeeAlso makes City known to JAXB.
 */
package ru.seltevo.oss.kernel.directories.address.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.common.SerialUtils;
import ru.seltevo.oss.kernel.directories.address.common.bean.City;

@XmlRootElement
@XmlSeeAlso(City.class)
public class CityModifiedEvent
        extends DirectoryItemModifiedEvent<City> {

    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(CityModifiedEvent.class);

    /**
     * No-argument constructor for JAXB unmarshalling, hidden from ordinary callers.
     */
    protected CityModifiedEvent() {
    }

    public CityModifiedEvent(int moduleId, int userId, City oldItem, City newItem) {
        super(moduleId, userId, oldItem, newItem);
    }

}
