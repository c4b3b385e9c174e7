/*
 * Maps customerEmployeeListResponse, which carries a list of CustomerEmployee beans as repeated
 * return elements. Each item is marshalled with CustomerEmployee's own binding.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.customer.common.bean.CustomerEmployee;

@XmlRootElement(name = "customerEmployeeListResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerEmployeeListResponse", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class CustomerEmployeeListResponse {
    /**
     * The field is named _return because return is a Java keyword. The getter hands out the stored
     * list itself, so changes made through it alter this object. The setter also keeps the
     * caller's reference.
     */
    @XmlElement(name = "return", namespace = "")
    private List<CustomerEmployee> _return;

    public List<CustomerEmployee> getReturn() {
        return _return;
    }

    public void setReturn(List<CustomerEmployee> list) {
        _return = list;
    }

}
