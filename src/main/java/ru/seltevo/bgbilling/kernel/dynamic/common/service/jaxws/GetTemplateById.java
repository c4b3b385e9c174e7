/*
 * Maps the getTemplateById element to a bean holding one integer id child, bound by JAXB through
 * the field.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getTemplateById",
    namespace = "http://service.common.dynamic.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "getTemplateById",
    namespace = "http://service.common.dynamic.kernel.bgbilling.seltevo.ru/"
)
public class GetTemplateById {

    /**
     * A primitive int cannot be null, so a message without an id element leaves it at 0, which
     * cannot be told apart from an explicit 0.
     */
    @XmlElement(name = "id", namespace = "")
    private int id;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
