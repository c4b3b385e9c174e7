/*
 * JAXB request wrapper for the configParameterList operation, whose only argument is a class name.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "configParameterList", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "configParameterList", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "className"
})
public class ConfigParameterList {

    // With FIELD access JAXB reads and writes this field directly, and it stays null when the
    // className element is absent.
    @XmlElement(name = "className", namespace = "")
    private java.lang.String className;

    /**
     * 
     * @return
     *     returns java.lang.String
     */
    public java.lang.String getClassName() {
        return this.className;
    }

    /**
     * 
     * @param className
     *     the value for the className property
     */
    public void setClassName(java.lang.String className) {
        // JAXB bypasses this accessor pair, so renaming these methods does not change the XML.
        this.className = className;
    }

}
