/*
 * Binds the userMenuDataUpdate root element, which carries an integer menu id together with a
 * string of data, both as unqualified children. Field access means the two private fields are what
 * JAXB reads and fills. The accessors have no effect on the XML.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "userMenuDataUpdate",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "userMenuDataUpdate",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/",
        propOrder = {
                "userMenuId",
                "data"
        }
)
public class UserMenuDataUpdate {

    // Because the id is a primitive int, it is always present on output and defaults to 0 when
    // absent on input.
    @XmlElement(
            name = "userMenuId",
            namespace = ""
    )
    private int userMenuId;
    @XmlElement(
            name = "data",
            namespace = ""
    )
    private String data;

    public int getUserMenuId() {
        return this.userMenuId;
    }

    public void setUserMenuId(int userMenuId) {
        this.userMenuId = userMenuId;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
