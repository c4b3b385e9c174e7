/*
 * Binds the contractStatusLogSearch request: a contract id, an object id and a Page. The elements
 * must arrive in the order contractId, objectId, page, each as an unqualified child of the
 * service-namespace root.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Page;

@XmlRootElement(name = "contractStatusLogSearch", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractStatusLogSearch", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "objectId",
    "page"
})
public class ContractStatusLogSearch {

    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // contractId and objectId are primitive ints, so either one reads as 0 when its element is
    // omitted.
    @XmlElement(name = "objectId", namespace = "")
    private int objectId;
    // Bound as a nested element through Page's own mapping; it stays null when the request carries
    // no page element.
    @XmlElement(name = "page", namespace = "")
    private Page page;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int value) {
        this.contractId = value;
    }

    public int getObjectId() {
        return this.objectId;
    }

    public void setObjectId(int value) {
        this.objectId = value;
    }

    public Page getPage() {
        return this.page;
    }

    public void setPage(Page value) {
        this.page = value;
    }

}
