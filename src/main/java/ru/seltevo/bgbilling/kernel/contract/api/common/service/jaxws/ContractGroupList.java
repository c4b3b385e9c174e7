/*
 * Request wrapper for contractGroupList with two arguments, a boolean flag and an ordering string,
 * which JAXB binds field by field.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * propOrder fixes the children as all, then order. It lists Java field names, so renaming a field
 * means changing its entry here as well.
 */
@XmlRootElement(name = "contractGroupList", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractGroupList", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "all",
    "order"
})
public class ContractGroupList {

    // This is a primitive boolean, so an absent all element reads as false.
    @XmlElement(name = "all", namespace = "")
    private boolean all;

    // The value is kept as raw text, and this class neither checks nor parses it.
    @XmlElement(name = "order", namespace = "")
    private String order;

    public boolean isAll() {
        return all;
    }

    public void setAll(boolean all) {
        this.all = all;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

}
