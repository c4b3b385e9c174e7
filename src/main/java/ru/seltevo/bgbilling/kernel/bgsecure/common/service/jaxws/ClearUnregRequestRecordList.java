/*
 * Request wrapper for clearUnregRequestRecordList, carrying a list of string record ids as child
 * elements.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "clearUnregRequestRecordList", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "clearUnregRequestRecordList", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class ClearUnregRequestRecordList {
    /**
     * Each list entry marshals as its own repeated recordIds element, with no wrapping element
     * around the group; the getter returns the held list itself, so changes made through it alter
     * this request.
     */
    @XmlElement(name = "recordIds", namespace = "")
    private List<String> recordIds;

    public List<String> getRecordIds() {
        return recordIds;
    }

    public void setRecordIds(List<String> recordIds) {
        this.recordIds = recordIds;
    }
}
