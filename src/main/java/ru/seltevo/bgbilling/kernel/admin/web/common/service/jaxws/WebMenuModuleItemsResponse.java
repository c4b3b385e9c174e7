/*
 * JAXB wrapper for a response that carries an array of WebMenuModuleItem beans as repeated
 * "return" elements in no namespace. With field access, JAXB binds the private array directly, and
 * the accessors only hand it in and out.
 */
package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.admin.web.common.bean.WebMenuModuleItem;

/**
 * Класс для ответа на запрос на получение веб модулей данного раздела
 *
 */
@XmlRootElement(name = "webMenuModuleItemsResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webMenuModuleItemsResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
public class WebMenuModuleItemsResponse {
    /**
     * Данные с результатом веб меню модулей раздела
     */
    @XmlElement(name = "return", namespace = "", nillable = true)
    private WebMenuModuleItem[] _return;

    /**
     * Returns the stored array itself, so edits a caller makes to its items show when the response
     * is marshalled.
     */
    public WebMenuModuleItem[] getReturn() {
        return _return;
    }

    public void setReturn(WebMenuModuleItem[] items) {
        this._return = items;
    }

}
