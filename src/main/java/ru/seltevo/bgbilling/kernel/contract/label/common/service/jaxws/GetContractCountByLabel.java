/*
 * Carries the request of the getContractCountByLabel operation as a root element in the service
 * namespace, holding only the label id whose contract count is wanted.
 */
package ru.seltevo.bgbilling.kernel.contract.label.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getContractCountByLabel", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getContractCountByLabel", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
public class GetContractCountByLabel {

    /**
     * XmlAccessType.FIELD binds this field directly, and the empty namespace leaves the labelId
     * child unqualified inside the namespaced wrapper.
     */
    @XmlElement(name = "labelId", namespace = "")
    private int labelId;

    /**
     * 
     * @return
     *     returns int
     */
    public int getLabelId() {
        return this.labelId;
    }

    /**
     * 
     * @param labelId
     *     the value for the labelId property
     */
    public void setLabelId(int labelId) {
        this.labelId = labelId;
    }

}
