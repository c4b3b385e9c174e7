/*
 * Binds the userMenuList root element, whose single unqualified child is a boolean flag named
 * addDefault.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "userMenuList",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "userMenuList",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
public class UserMenuList {

    /**
     * A primitive boolean is always written as true or false, and a missing addDefault element
     * unmarshals as false. The getter uses the is prefix, which has no effect on the XML because
     * JAXB uses field access.
     */
    @XmlElement(
            name = "addDefault",
            namespace = ""
    )
    private boolean addDefault;

    public boolean isAddDefault() {
        return this.addDefault;
    }

    public void setAddDefault(boolean addDefault) {
        this.addDefault = addDefault;
    }

}
