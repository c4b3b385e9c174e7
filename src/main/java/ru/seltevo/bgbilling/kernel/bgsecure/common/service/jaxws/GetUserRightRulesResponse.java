/*
 * Reply wrapper for getUserRightRules: each unqualified return element becomes one user right rule
 * in the list, which JAXB fills and reads through the field because access is by field.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserRightRule;

/**
 * Wrapper bean mapped to the web method operation getUserRightRules
 *
 */
@XmlRootElement(name = "getUserRightRulesResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getUserRightRulesResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class GetUserRightRulesResponse {

    /**
     * Entries keep the document order of the return elements. With no return elements the field is
     * left null, not an empty list.
     */
    @XmlElement(name = "return", namespace = "")
    private List<UserRightRule> _return;

    /**
     *
     * @return returns List<UserRightRule>
     */
    public List<UserRightRule> getReturn() {
        return _return;
    }

    /**
     *
     * @param _return the value for the _return property
     */
    public void setReturn(List<UserRightRule> _return) {
        // Stores the passed list reference itself, so the caller still shares and can alter the
        // list that gets marshalled.
        this._return = _return;
    }

}
