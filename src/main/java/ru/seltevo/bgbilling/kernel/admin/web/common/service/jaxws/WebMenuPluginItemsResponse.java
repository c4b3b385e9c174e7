/*
 * JAXB wrapper for a response that carries WebMenuModuleItem beans as repeated "return" elements.
 * It uses the same item type as the module items response, so the two differ in XML only by their
 * root element name.
 */
package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.admin.web.common.bean.WebMenuModuleItem;

/**
 * Класс для ответа на запрос на получение веб плагинов данного раздела
 *
 */
@XmlRootElement(name = "webMenuPluginItemsResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webMenuPluginItemsResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
public class WebMenuPluginItemsResponse {
    /**
     * Данные с результатом веб меню плагинов раздела
     */
    @XmlElement(name = "return", namespace = "", nillable = true)
    private WebMenuModuleItem[] _return;

    public WebMenuModuleItem[] getReturn() {
        return _return;
    }

    public void setReturn(WebMenuModuleItem[] items) {
        this._return = items;
    }

}
