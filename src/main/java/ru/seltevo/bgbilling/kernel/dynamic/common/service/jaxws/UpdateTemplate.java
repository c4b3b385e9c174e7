/*
 * Maps the updateTemplate element to a bean holding one CustomTemplate under an unqualified
 * template child, the same type the getTemplateById response returns.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.dynamic.common.templates.CustomTemplate;

@XmlRootElement(
    name = "updateTemplate",
    namespace = "http://service.common.dynamic.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "updateTemplate",
    namespace = "http://service.common.dynamic.kernel.bgbilling.seltevo.ru/"
)
public class UpdateTemplate {

    /**
     * The CustomTemplate mapping marshals the template's own fields; a missing template element
     * leaves this field null.
     */
    @XmlElement(name = "template", namespace = "")
    private CustomTemplate template;

    public CustomTemplate getTemplate() {
        return this.template;
    }

    public void setTemplate(CustomTemplate template) {
        this.template = template;
    }

}
