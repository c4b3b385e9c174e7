/*
 * Carries the request of the actionExpressionDataGet call, naming the expression to load by one
 * unqualified id element.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "actionExpressionDataGet",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "actionExpressionDataGet", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class ActionExpressionDataGet {

    @XmlElement(name = "id", namespace = "")
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
