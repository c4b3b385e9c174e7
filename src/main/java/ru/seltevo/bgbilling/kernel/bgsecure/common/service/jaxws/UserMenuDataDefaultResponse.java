/*
 * Binds the userMenuDataDefaultResponse root element, whose content is a single string under the
 * unqualified return child.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "userMenuDataDefaultResponse",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "userMenuDataDefaultResponse",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
public class UserMenuDataDefaultResponse {

    /**
     * JAXB writes the string as element text, applying XML escaping. A null string omits the
     * element, while an empty string yields an empty return element.
     */
    @XmlElement(
            name = "return",
            namespace = ""
    )
    private String _return;

    public String getReturn() {
        return this._return;
    }

    public void setReturn(String _return) {
        this._return = _return;
    }

}
