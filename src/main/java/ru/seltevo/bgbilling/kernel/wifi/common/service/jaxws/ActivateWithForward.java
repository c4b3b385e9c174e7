/*
 * Carries the two arguments of the activateWithForward call as an XML element of that name in the
 * service namespace. arg0 is the int service id and arg1 the settings map, in the same order as
 * the parameters of WiFiActivateService.activateWithForward. Field access means JAXB binds the
 * private fields, not the accessors.
 */
package ru.seltevo.bgbilling.kernel.wifi.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.MapHolder;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "activateWithForward", namespace = "http://service.common.wifi.kernel.bgbilling.seltevo.ru/", propOrder = {
    "arg0",
    "arg1"
})
@XmlRootElement(name = "activateWithForward", namespace = "http://service.common.wifi.kernel.bgbilling.seltevo.ru/")
public class ActivateWithForward {

    // Unqualified element; propOrder fixes arg0 before arg1 in the XML.
    @XmlElement(namespace = "")
    private int arg0;
    @XmlElement(namespace = "")
    private MapHolder arg1;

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

    /**
     * 
     * @return
     *     returns MapHolder
     */
    public MapHolder getArg1() {
        return this.arg1;
    }

    /**
     * 
     * @param arg1
     *     the value for the arg1 property
     */
    public void setArg1(MapHolder arg1) {
        this.arg1 = arg1;
    }

}
