package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Wrapper bean mapped to the web method operation getUserRightRules
 *
 */
@XmlRootElement(name = "getUserRightRules", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getUserRightRules", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class GetUserRightRules {

    /**
     * A primitive int, so a missing "rightGroupId" unmarshals as 0, which cannot be told apart
     * from an explicit 0.
     */
    @XmlElement(name = "rightGroupId", namespace = "")
    private int rightGroupId;

    /**
     *
     * @return returns int
     */
    public int getRightGroupId() {
        return rightGroupId;
    }

    /**
     *
     * @param rightGroupId the value for the rightGroupId property
     */
    public void setRightGroupId(int rightGroupId) {
        this.rightGroupId = rightGroupId;
    }

}
