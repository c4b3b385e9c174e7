/*
 * Returns the CertificateHolder produced by certificateGet as the single return element of a
 * certificateGetResponse element.
 */
package ru.seltevo.bgbilling.kernel.admin.certificate.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.admin.certificate.common.bean.CertificateHolder;

@XmlRootElement(name = "certificateGetResponse", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "certificateGetResponse", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/")
public class CertificateGetResponse
{
    /**
     * Unqualified return element holding the holder bean; when the value is null the element is
     * left out, and the reader then gets null from getReturn.
     */
    @XmlElement(name = "return", namespace = "")
        private CertificateHolder _return;

    /**
     * 
     * @return
     *     returns CertificateHolder
     */
    public CertificateHolder getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(CertificateHolder _return) {
        // Stores the given reference as it is, without copying it.
        this._return = _return;
    }

}
