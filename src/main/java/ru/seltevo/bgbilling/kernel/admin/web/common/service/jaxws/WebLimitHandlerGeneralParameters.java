/*
 * Maps one XML element in the service namespace to a Java object holding a single class-name
 * string. Because of FIELD access, JAXB reads and writes the private field directly and does not
 * go through the getter or setter.
 */
package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webLimitHandlerGeneralParameters", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "webLimitHandlerGeneralParameters", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
public class WebLimitHandlerGeneralParameters {

    /**
     * With namespace "", the child element is unqualified. A className child placed in the service
     * namespace would be ignored on unmarshal, leaving the field null.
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
