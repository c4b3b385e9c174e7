/*
 * Binds the contractCommentPatternValue root element to a contract id and a pattern id. Field
 * access means JAXB reads and writes the private fields directly rather than through the
 * accessors.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractCommentPatternValue", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractCommentPatternValue", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "patternId"
})
public class ContractCommentPatternValue {

	@XmlElement(name = "contractId", namespace = "")
    private int contractId;
	// Both ids are primitive ints, so a missing element leaves 0 rather than null.
	@XmlElement(name = "patternId", namespace = "")
    private int patternId;

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public int getPatternId() {
        return patternId;
    }

    public void setPatternId(int patternId) {
        this.patternId = patternId;
    }

}
