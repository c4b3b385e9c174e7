/*
 * Maps the updateSource element to a bean carrying two strings, a className and its source text,
 * both as unqualified children bound through the private fields.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * The propOrder below fixes the XML sequence as className then source; reordering the field
 * declarations would not change the output, only editing this list does.
 */
@XmlRootElement(
    name = "updateSource",
    namespace = "http://service.common.dynamic.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "updateSource",
    namespace = "http://service.common.dynamic.kernel.bgbilling.seltevo.ru/",
    propOrder = { "className", "source" }
)
public class UpdateSource {

    @XmlElement(name = "className", namespace = "")
    private String className;

    @XmlElement(name = "source", namespace = "")
    private String source;

    public String getClassName() {
        return this.className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

}
