/*
 * Request body of the additionalContractActionInvoke operation, holding the four arguments of the
 * interface's invoke method.
 */
package ru.seltevo.bgbilling.kernel.contract.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.MapHolder;

/**
 * The root element is in the service namespace, while every child is unqualified because of
 * namespace "". propOrder keeps the children in the method's parameter order.
 */
@XmlRootElement( name = "additionalContractActionInvoke", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "additionalContractActionInvoke", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/", propOrder = { "contractId", "actionId", "customer", "params" } )
public class AdditionalContractActionInvoke {
    // With field access, JAXB binds these fields by the names given here, not through the
    // accessors. Absent numeric or flag elements leave 0 or false.
    @XmlElement( name = "contractId", namespace = "" )
    private int contractId;
    @XmlElement( name = "actionId", namespace = "" )
    private int actionId;
    @XmlElement( name = "customer", namespace = "" )
    private boolean customer;
    // A raw MapHolder, bound to the interface's MapHolder<String, String> params argument.
    @XmlElement( name = "params", namespace = "" )
    private MapHolder params;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public int getActionId() {
        return this.actionId;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public boolean isCustomer() {
        return this.customer;
    }

    public void setCustomer(boolean customer) {
        this.customer = customer;
    }

    public MapHolder getParams() {
        return this.params;
    }

    public void setParams(MapHolder params) {
        this.params = params;
    }
}
