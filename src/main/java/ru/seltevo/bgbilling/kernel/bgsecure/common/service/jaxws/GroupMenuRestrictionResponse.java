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
@XmlRootElement(name = "groupMenuRestrictionResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "groupMenuRestrictionResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class GroupMenuRestrictionResponse {

    /**
     * The "return" element is unqualified because its namespace is empty; when the element is
     * absent, the field stays null, not an empty string.
     */
    @XmlElement(name = "return", namespace = "")
    private String _return;

    /**
     *
     * @return returns String
     */
    public String getReturn() {
        return _return;
    }

    /**
     *
     * @param _return the value for the _return property
     */
    public void setReturn(String _return) {
        this._return = _return;
    }

}
