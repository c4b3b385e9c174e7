/*
 * Maps one XML element carrying a single WebMenuItem child onto a private field. JAXB binds that
 * field directly, bypassing the getter and setter.
 */
package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.admin.web.common.bean.WebMenuItem;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webMenuInfoUpdate", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "webMenuInfoUpdate", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
public class WebMenuInfoUpdate {

    /**
     * The nested item is read from an unqualified webMenuItem child. If that child is absent, or
     * is in the service namespace, the field stays null.
     */
    @XmlElement(name = "webMenuItem", namespace = "")
    private WebMenuItem webMenuItem;

    public WebMenuItem getWebMenuItem() {
        return this.webMenuItem;
    }

    public void setWebMenuItem(WebMenuItem webMenuItem) {
        this.webMenuItem = webMenuItem;
    }

}
