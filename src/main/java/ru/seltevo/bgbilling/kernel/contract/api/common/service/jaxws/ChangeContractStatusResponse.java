/*
 * JAXB response wrapper for the changeContractStatus operation, carrying the MapHolder that
 * ContractStatusService.changeContractStatus returns, here as a raw type.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.MapHolder;

/**
 * The namespace is the service package name reversed, the target namespace JAX-WS derives by
 * default, and it must match the service for the message to bind.
 */
@XmlRootElement(name = "changeContractStatusResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "changeContractStatusResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "_return"
})
public class ChangeContractStatusResponse {

    // The field is named _return because return is a Java keyword; the XML element is still
    // return, unqualified since the namespace is empty.
    @XmlElement(name = "return", namespace = "")
    private MapHolder _return;

    /**
     * 
     * @return
     *     returns ru.seltevo.common.model.MapHolder
     */
    public MapHolder getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(MapHolder _return) {
        this._return = _return;
    }

}
