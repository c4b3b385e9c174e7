/*
 * Request wrapper for certificateGet, holding the alias of the store entry and the index into its
 * certificate chain as two child elements of one certificateGet element.
 */
package ru.seltevo.bgbilling.kernel.admin.certificate.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * propOrder writes alias before chainIndex, matching the parameter order of certificateGet; any
 * new field must also be listed here or JAXB rejects the class.
 */
@XmlRootElement(name = "certificateGet", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "certificateGet", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/", propOrder = {
    "alias",
    "chainIndex"
})
public class CertificateGet {
    @XmlElement(name = "alias", namespace = "")
    private String alias;
    // Primitive int, so a request with no chainIndex element leaves it at 0.
    @XmlElement(name = "chainIndex", namespace = "")
    private int chainIndex;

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
     *     returns int
     */
    public int getChainIndex() {
        return this.chainIndex;
    }

    /**
     * 
     * @param chainIndex
     *     the value for the chainIndex property
     */
    public void setChainIndex(int chainIndex) {
        this.chainIndex = chainIndex;
    }

}
