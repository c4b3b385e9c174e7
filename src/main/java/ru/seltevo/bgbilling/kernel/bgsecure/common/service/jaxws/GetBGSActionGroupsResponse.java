/*
 * Carries the reply of the getBGSActionGroups operation as a JAXB root element in the service
 * namespace, holding the returned action groups as one list.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGSActionGroup;

@XmlRootElement(name = "getBGSActionGroupsResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getBGSActionGroupsResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class GetBGSActionGroupsResponse {

    /**
     * Each list entry is written as its own unqualified return element, and JAXB reads and writes
     * this field directly because access is by field. A reply with no return elements leaves it
     * null.
     */
    @XmlElement(name = "return", namespace = "")
    private List<BGSActionGroup> _return;

    public List<BGSActionGroup> getReturn() {
        return _return;
    }

    public void setReturn(List<BGSActionGroup> _return) {
        this._return = _return;
    }

}
