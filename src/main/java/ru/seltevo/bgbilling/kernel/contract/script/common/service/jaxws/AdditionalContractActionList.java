/*
 * Request body of the additionalContractActionList operation, used by the three-argument overload
 * that passes params. The deprecated two-argument form is carried by differently named wrappers.
 */
package ru.seltevo.bgbilling.kernel.contract.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.MapHolder;

/**
 * The root element is in the service namespace, with unqualified children in the fixed order
 * contractId, customer, params.
 */
@XmlRootElement( name = "additionalContractActionList", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "additionalContractActionList", namespace = "http://service.common.script.contract.kernel.bgbilling.seltevo.ru/", propOrder = { "contractId", "customer", "params" } )
public class AdditionalContractActionList {
    // If this element is missing, unmarshalling leaves 0 here, and a missing customer element
    // leaves false.
    @XmlElement( name = "contractId", namespace = "" )
    private int contractId;
    @XmlElement( name = "customer", namespace = "" )
    private boolean customer;
    // A raw MapHolder for the params argument.
    @XmlElement( name = "params", namespace = "" )
    private MapHolder params;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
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
