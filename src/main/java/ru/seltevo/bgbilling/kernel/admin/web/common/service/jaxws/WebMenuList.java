/*
 * Maps one XML element carrying a single unqualified boolean flag onto a private field that JAXB
 * reads and writes directly.
 */
package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webMenuList", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "webMenuList", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
public class WebMenuList {

    /**
     * As a primitive boolean, an absent loadCount element leaves the field false, so omitting the
     * flag behaves the same as sending false.
     */
    @XmlElement(name = "loadCount", namespace = "")
    private boolean loadCount;

    public boolean isLoadCount() {
        return this.loadCount;
    }

    public void setLoadCount(boolean loadCount) {
        this.loadCount = loadCount;
    }

}
