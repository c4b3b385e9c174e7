/*
 * Maps the getSource XML element, in the service namespace, to a bean holding one className
 * string. Field access means JAXB reads and writes the private field directly, not through the
 * accessors.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getSource",
    namespace = "http://service.common.dynamic.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "getSource",
    namespace = "http://service.common.dynamic.kernel.bgbilling.seltevo.ru/"
)
public class GetSource {

    /**
     * The empty namespace keeps className unqualified, even though the root is namespaced; a null
     * value is left out when marshalling.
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
