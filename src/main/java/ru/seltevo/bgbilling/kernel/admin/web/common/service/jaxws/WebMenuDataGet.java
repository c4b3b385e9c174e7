/*
 * Maps one XML element carrying a single unqualified menu item id onto a private int field that
 * JAXB reads and writes directly.
 */
package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webMenuDataGet", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "webMenuDataGet", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
public class WebMenuDataGet {

    /**
     * A primitive int defaults to 0, so a missing webMenuItemId element is indistinguishable from
     * an explicit 0.
     */
    @XmlElement(name = "webMenuItemId", namespace = "")
    private int webMenuItemId;

    public int getWebMenuItemId() {
        return this.webMenuItemId;
    }

    public void setWebMenuItemId(int webMenuItemId) {
        this.webMenuItemId = webMenuItemId;
    }

}
