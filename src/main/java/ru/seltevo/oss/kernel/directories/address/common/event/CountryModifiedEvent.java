/*
 * Change notification for a Country entry. It forwards the module id, user id and the old and new
 * Country to DirectoryItemModifiedEvent, and XmlSeeAlso adds Country to JAXB binding.
 */
package ru.seltevo.oss.kernel.directories.address.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.common.SerialUtils;
import ru.seltevo.oss.kernel.directories.address.common.bean.Country;

@XmlRootElement
@XmlSeeAlso(Country.class)
public class CountryModifiedEvent
        extends DirectoryItemModifiedEvent<Country> {

    /**
     * Derived from the class by SerialUtils when the class loads, instead of being written as a
     * literal.
     */
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(CountryModifiedEvent.class);

    protected CountryModifiedEvent() {
    }

    public CountryModifiedEvent(int moduleId, int userId, Country oldItem, Country newItem) {
        super(moduleId, userId, oldItem, newItem);
    }

}
