/*
 * Response wrapper for getInterfaceName that holds one string result in an unqualified return
 * element under the namespaced root.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getInterfaceNameResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "getInterfaceNameResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class GetInterfaceNameResponse {

    /**
     * The field _return maps to the element return, a Java keyword. A null string is omitted on
     * marshalling, and a missing element unmarshals to null.
     */
    @XmlElement(name = "return", namespace = "")
    private java.lang.String _return;

    /**
     * 
     * @return
     *     returns String
     */
    public java.lang.String getReturn() {
        // Returns exactly what was set or unmarshalled.
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(java.lang.String _return) {
        this._return = _return;
    }

}
