/*
 * Carries the request of the actionExpressionDataDelete call: one unqualified id element inside a
 * root element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "actionExpressionDataDelete",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "actionExpressionDataDelete", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class ActionExpressionDataDelete {

    /**
     * Because id is a primitive int, it reads as 0 when the element is absent, so a missing id
     * cannot be told apart from id 0.
     */
    @XmlElement(name = "id", namespace = "")
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
