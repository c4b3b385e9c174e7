package ru.seltevo.bgbilling.kernel.admin.certificate.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * propOrder mirrors certificateSet's parameters: alias, certificateType, keyBytes, cerBytes. Any
 * change must be applied to both sides, or the message layout stops matching.
 */
@XmlRootElement(name = "certificateSet", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "certificateSet", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/", propOrder = {
    "alias",
    "certificateType",
    "keyBytes",
    "cerBytes"
})
public class CertificateSet {
    // Each element is unqualified and named after its WebParam, so renaming a field's XmlElement
    // breaks the binding.
    @XmlElement(name = "alias", namespace = "")
    private String alias;
    @XmlElement(name = "certificateType", namespace = "")
    private String certificateType;
    // The key and certificate data travel as strings, not byte arrays, so any encoding into text
    // happens before this wrapper is filled.
    @XmlElement(name = "keyBytes", namespace = "")
    private String keyBytes;
    @XmlElement(name = "cerBytes", namespace = "")
    private String cerBytes;

    /**
     * 
     * @return
     *     returns String
     */
    public String getAlias() {
        return this.alias;
    }

    /**
     * 
     * @param alias
     *     the value for the alias property
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * 
     * @return
     *     returns String
     */
    public String getCertificateType() {
        return this.certificateType;
    }

    /**
     * 
     * @param certificateType
     *     the value for the certificateType property
     */
    public void setCertificateType(String certificateType) {
        this.certificateType = certificateType;
    }

    /**
     * 
     * @return
     *     returns String
     */
    public String getKeyBytes() {
        return this.keyBytes;
    }

    /**
     * 
     * @param keyBytes
     *     the value for the keyBytes property
     */
    public void setKeyBytes(String keyBytes) {
        this.keyBytes = keyBytes;
    }

    /**
     * 
     * @return
     *     returns String
     */
    public String getCerBytes() {
        return this.cerBytes;
    }

    /**
     * 
     * @param cerBytes
     *     the value for the cerBytes property
     */
    public void setCerBytes(String cerBytes) {
        this.cerBytes = cerBytes;
    }

}
