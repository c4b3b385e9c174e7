/*
 * Carries the boolean result of the check operation as a single unqualified child named return
 * inside a checkResponse element.
 */
package ru.seltevo.bgbilling.kernel.contract.search.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "checkResponse", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "checkResponse", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
public class CheckResponse {

    /**
     * A primitive, so an absent return element unmarshals as false rather than null; the
     * underscore is needed because return is a Java keyword, while the XML name stays return.
     */
    @XmlElement(name = "return", namespace = "")
    private boolean _return;

    /**
    *
    * @return
    *     returns boolean
    */
    public boolean isReturn()
    {
        return _return;
    }

    /**
    *
    * @param _return
    *     the value for the _return property
    */
    public void setReturn(boolean _return)
    {
        this._return = _return;
    }
}
