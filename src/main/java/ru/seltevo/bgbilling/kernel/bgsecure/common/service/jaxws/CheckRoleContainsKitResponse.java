/*
 * Response wrapper for checkRoleContainsKit, returning a single int under the element named
 * return.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "checkRoleContainsKitResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "checkRoleContainsKitResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class CheckRoleContainsKitResponse {
    /**
     * The field is called result because return is a Java keyword; the accessors keep the element
     * name as getReturn and setReturn.
     */
    @XmlElement(name = "return", namespace = "")
    private int result;

    public int getReturn() {
        return result;
    }

    public void setReturn(int result) {
        this.result = result;
    }
}
