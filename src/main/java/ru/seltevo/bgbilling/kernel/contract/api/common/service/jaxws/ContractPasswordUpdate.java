/*
 * Binds the contractPasswordUpdate request, which carries a contract id, a password string and a
 * generate flag. Each field maps to an unqualified child element, and the elements must appear in
 * the order contractId, password, generate.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractPasswordUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractPasswordUpdate", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "password",
    "generate"
})
public class ContractPasswordUpdate {

    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // Null when the element is absent, and on marshal a null password writes no element.
    @XmlElement(name = "password", namespace = "")
    private String password;
    // A primitive boolean, so a missing generate element reads as false and cannot be told apart
    // from an explicit false.
    @XmlElement(name = "generate", namespace = "")
    private boolean generate;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int value) {
        this.contractId = value;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public boolean isGenerate() {
        return this.generate;
    }

    public void setGenerate(boolean value) {
        this.generate = value;
    }

}
