/*
 * Maps the getTemplateByIdResponse element, whose one child return holds a CustomTemplate. The
 * updateTemplate binding carries the same type, so a fetched template can be sent back in that
 * message.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.dynamic.common.templates.CustomTemplate;

@XmlRootElement(
    name = "getTemplateByIdResponse",
    namespace = "http://service.common.dynamic.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "getTemplateByIdResponse",
    namespace = "http://service.common.dynamic.kernel.bgbilling.seltevo.ru/"
)
public class GetTemplateByIdResponse {

    /**
     * The underscore keeps the field name legal for the return element; null produces no child
     * element.
     */
    @XmlElement(name = "return", namespace = "")
    private CustomTemplate _return;

    public CustomTemplate getReturn() {
        return this._return;
    }

    public void setReturn(CustomTemplate _return) {
        this._return = _return;
    }

}
