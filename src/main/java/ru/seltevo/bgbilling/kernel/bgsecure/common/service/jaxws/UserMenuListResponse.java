/*
 * Binds the userMenuListResponse root element, holding a list of MenuItem objects as its only
 * content.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.MenuItem;

@XmlRootElement(
        name = "userMenuListResponse",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "userMenuListResponse",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
public class UserMenuListResponse {

    /**
     * Each MenuItem is marshalled as its own return element, in list order and without a wrapper.
     * Unmarshalling collects the repeated elements back into the list. A null or empty list
     * produces no children.
     */
    @XmlElement(
            name = "return",
            namespace = ""
    )
    private List<MenuItem> _return;

    public List<MenuItem> getReturn() {
        return this._return;
    }

    public void setReturn(List<MenuItem> _return) {
        this._return = _return;
    }

}
