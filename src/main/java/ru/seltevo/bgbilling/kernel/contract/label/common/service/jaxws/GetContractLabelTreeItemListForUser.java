/*
 * Wraps the getContractLabelTreeItemListForUser request, sending only the user id, named by its
 * @WebParam, as an unqualified child of the namespaced root.
 */
package ru.seltevo.bgbilling.kernel.contract.label.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getContractLabelTreeItemListForUser", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getContractLabelTreeItemListForUser", namespace = "http://service.common.label.contract.kernel.bgbilling.seltevo.ru/")
public class GetContractLabelTreeItemListForUser {

    /**
     * A primitive int, so a request built without calling setUserId still sends the element, with
     * the value 0.
     */
    @XmlElement(name = "userId", namespace = "")
    private int userId;

    /**
     * 
     * @return
     *     returns int
     */
    public int getUserId() {
        return this.userId;
    }

    /**
     * 
     * @param userId
     *     the value for the userId property
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

}
