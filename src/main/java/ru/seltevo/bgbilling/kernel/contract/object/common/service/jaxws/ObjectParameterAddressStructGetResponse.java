/*
 * Wraps one AddressStruct as the objectParameterAddressStructGetResponse XML element, with JAXB
 * binding the field directly.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.oss.kernel.entity.common.bean.AddressStruct;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "objectParameterAddressStructGetResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "objectParameterAddressStructGetResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class ObjectParameterAddressStructGetResponse
{
    /**
     * Named return explicitly because return is a Java keyword; the child is unqualified, a null
     * value is left out on marshalling, and an absent element leaves the field null.
     */
    @XmlElement(name = "return", namespace = "")
    private ru.seltevo.oss.kernel.entity.common.bean.AddressStruct _return;

    public AddressStruct getReturn() {
        return _return;
    }

    /**
     * Keeps the given reference, not a copy.
     */
    public void setReturn(AddressStruct _return) {
        this._return = _return;
    }
}
