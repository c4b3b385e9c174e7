/*
 * Carries the KeyValue pairs that caCertList returns back to the caller inside one
 * caCertListResponse element.
 */
package ru.seltevo.bgbilling.kernel.admin.certificate.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.common.model.KeyValue;

@XmlRootElement( name = "caCertListResponse", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "caCertListResponse", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/" )
public class CaCertListResponse {

    /**
     * Repeated unqualified return elements, one per KeyValue; nothing initialises the field, so a
     * response with no return elements unmarshals to null rather than to an empty list.
     */
    @XmlElement(name = "return", namespace = "")
    private List<KeyValue> _return;

    /**
     * 
     * @return
     *     returns List<KeyValue>
     */
    public List<KeyValue> getReturn() {
        // Hands out the stored list itself, so changes made by the caller are seen through this
        // wrapper.
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(List<KeyValue> _return) {
        this._return = _return;
    }

}
