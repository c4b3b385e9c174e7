package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Wrapper bean mapped to the web method operation groupMenuRestriction
 *
 */
@XmlRootElement(name = "groupMenuRestriction", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "groupMenuRestriction", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class GroupMenuRestriction {

    /**
     * A primitive int, so a request without "groupId" binds as 0; the element name must match the
     * web method parameter for the call to bind.
     */
    @XmlElement(name = "groupId", namespace = "")
    private int groupId;

    /**
     *
     * @return returns int
     */
    public int getGroupId() {
        return groupId;
    }

    /**
     *
     * @param groupId the value for the groupId property
     */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

}
