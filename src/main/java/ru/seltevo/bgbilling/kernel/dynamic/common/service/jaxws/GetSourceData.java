/*
 * Maps the getSourceData XML element to a bean with a single className string. It has the same
 * shape as the getSource binding but its own root and type name, so the two messages stay
 * distinct.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getSourceData",
    namespace = "http://service.common.dynamic.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "getSourceData",
    namespace = "http://service.common.dynamic.kernel.bgbilling.seltevo.ru/"
)
public class GetSourceData {

    /**
     * Unqualified child element; if it is absent on input, the field stays null.
     */
    @XmlElement(name = "className", namespace = "")
    private String className;

    public String getClassName() {
        return this.className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

}
