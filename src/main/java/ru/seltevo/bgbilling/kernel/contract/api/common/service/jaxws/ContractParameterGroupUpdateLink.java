/*
 * Wraps the request of the contractParameterGroupUpdateLink operation: a group id followed by a
 * set of parameter ids. Both are written in that order as unqualified children of a root element
 * in the service namespace. JAXB reads and writes the two fields directly, so the getters and
 * setters serve Java callers only.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Set;

@XmlRootElement(name = "contractParameterGroupUpdateLink", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterGroupUpdateLink", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractParameterGroupId",
    "parameterIds"
})
public class ContractParameterGroupUpdateLink {

    // This is a primitive, so a request without this element yields 0 rather than null.
    @XmlElement(name = "contractParameterGroupId", namespace = "")
    private int contractParameterGroupId;
    // Each id becomes its own repeated parameterIds element. Because the field is a Set, an id
    // sent twice is kept only once.
    @XmlElement(name = "parameterIds", namespace = "")
    private Set<Integer> parameterIds;

    /**
     * 
     * @return
     *     returns int
     */
    public int getContractParameterGroupId() {
        return this.contractParameterGroupId;
    }

    /**
     * 
     * @param contractParameterGroupId
     *     the value for the contractParameterGroupId property
     */
    public void setContractParameterGroupId(int contractParameterGroupId) {
        this.contractParameterGroupId = contractParameterGroupId;
    }

    /**
     * 
     * @return
     *     returns Set<Integer>
     */
    public Set<Integer> getParameterIds() {
        return this.parameterIds;
    }

    /**
     * 
     * @param parameterIds
     *     the value for the parameterIds property
     */
    public void setParameterIds(Set<Integer> parameterIds) {
        this.parameterIds = parameterIds;
    }

}
