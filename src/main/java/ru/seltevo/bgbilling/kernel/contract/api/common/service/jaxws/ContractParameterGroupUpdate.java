/*
 * Carries the single argument of the contractParameterGroupUpdate web operation: a root element in
 * the service namespace wrapping one unqualified group child, which JAXB reads into and writes
 * from the group field.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroup;

@XmlRootElement(name = "contractParameterGroupUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterGroupUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractParameterGroupUpdate {

    /**
     * Field access is chosen, so JAXB binds this field directly rather than going through the
     * getter and setter. A request with no group element leaves it null, and callers of getGroup
     * must allow for that.
     */
    @XmlElement(name = "group", namespace = "")
    private ContractParameterGroup group;

    /**
     * 
     * @return
     *     returns ContractParameterGroup
     */
    public ContractParameterGroup getGroup() {
        return this.group;
    }

    /**
     * 
     * @param group
     *     the value for the group property
     */
    public void setGroup(ContractParameterGroup group) {
        this.group = group;
    }

}
