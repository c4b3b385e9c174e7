/*
 * Maps customerEmailsResponse, whose only content is a list of strings sent as repeated
 * unqualified return elements.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlRootElement(name = "customerEmailsResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerEmailsResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class CustomerEmailsResponse {
    /**
     * Java does not allow a field named return because it is a keyword, so the XML name is set
     * here. Each list item becomes its own return element, and a null list writes none.
     */
    @XmlElement(name = "return", namespace = "")
    private List<String> _return;

    public List<String> getReturn() {
        return _return;
    }

    public void setReturn(List<String> list) {
        _return = list;
    }

}
