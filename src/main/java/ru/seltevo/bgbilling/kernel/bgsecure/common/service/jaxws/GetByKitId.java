/*
 * Request wrapper for the getByKitId operation: JAXB binds its single int field straight to a
 * child element of the root element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getByKitId", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getByKitId", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class GetByKitId {

    /**
     * The wire name is arg0, not a descriptive name, so renaming it changes the XML the service
     * reads. A request that omits the element leaves the value at 0.
     */
    @XmlElement(name = "arg0", namespace = "")
    private int arg0;

    /**
     *
     * @return returns int
     */
    public int getArg0() {
        return arg0;
    }

    /**
     *
     * @param arg0 the value for the arg0 property
     */
    public void setArg0(int arg0) {
        this.arg0 = arg0;
    }

}
