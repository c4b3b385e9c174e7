/*
 * Request wrapper for getBackup that carries one int, which JAXB reads from and writes to an
 * unqualified arg0 child element.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * FIELD access makes JAXB bind the private field directly, so the accessors play no part in the
 * XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getBackup", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "getBackup", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class GetBackup {

    /**
     * Being a primitive int, this stays 0 rather than null when the arg0 element is absent.
     */
    @XmlElement(name = "arg0", namespace = "")
    private int arg0;

    /**
     * 
     * @return
     *     returns int
     */
    public int getArg0() {
        return this.arg0;
    }

    /**
     * 
     * @param arg0
     *     the value for the arg0 property
     */
    public void setArg0(int arg0) {
        this.arg0 = arg0;
    }

}
