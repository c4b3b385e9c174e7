package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Carries the boolean from setWebMenuIdForContracts.
 */
@XmlRootElement(name = "setWebMenuIdForContractsResponse",
                namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType( name = "setWebMenuIdForContractsResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/" )
public class SetWebMenuIdForContractsResponse
{
    /**
     * A primitive boolean defaults to false when the element is absent.
     */
    @XmlElement(name = "return", namespace = "")
    private boolean _return;

    /**
     * 
     * @return
     *     returns boolean
     */
    public boolean isReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the return property
     */
    public void setReturn(boolean _return) {
        this._return = _return;
    }
}
