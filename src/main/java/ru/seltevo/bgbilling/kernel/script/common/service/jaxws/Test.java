/*
 * Represents the request element test, which carries one int argument as an unqualified child
 * element named value.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "test", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "test", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class Test {

    /**
     * Because this is a primitive, it is always marshalled and defaults to 0. An incoming test
     * element without a value child unmarshals as 0, which cannot be told apart from an explicit
     * 0.
     */
    @XmlElement(name = "value", namespace = "")
    private int value;

    public int getValue() {
        return this.value;
    }

    public void setValue(int value) {
        this.value = value;
    }

}
