/*
 * Packs the arguments of a contract status search into one XML element: a contract id, an object
 * id and a Page. Its reply is ContractStatusSearchResponse. The propOrder must name every bound
 * field, in the order contractId, objectId, page. A field added without being listed there makes
 * JAXB reject the class when its context is built.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Page;

@XmlRootElement(
    name = "contractStatusSearch",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "contractStatusSearch",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/",
    propOrder = {
        "contractId",
        "objectId",
        "page"
    }
)
public class ContractStatusSearch {

    // Because this is an int, it is always written, and a missing element on input leaves it at 0.
    @XmlElement(
        name = "contractId",
        namespace = ""
    )
    private int contractId;
    // Like contractId, any int is accepted here and an absent element reads as 0.
    @XmlElement(
        name = "objectId",
        namespace = ""
    )
    private int objectId;
    // Paging parameters as a Page object. The element is left out of the XML when this is null.
    @XmlElement(
        name = "page",
        namespace = ""
    )
    private Page page;

    /**
     * 
     * @return
     *     returns int
     */
    public int getContractId() {
        return this.contractId;
    }

    /**
     * 
     * @param contractId
     *     the value for the contractId property
     */
    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    /**
     * 
     * @return
     *     returns int
     */
    public int getObjectId() {
        return this.objectId;
    }

    /**
     * 
     * @param objectId
     *     the value for the objectId property
     */
    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    /**
     * 
     * @return
     *     returns Page
     */
    public Page getPage() {
        return this.page;
    }

    /**
     * 
     * @param page
     *     the value for the page property
     */
    public void setPage(Page page) {
        this.page = page;
    }

}
