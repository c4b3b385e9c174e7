/*
 * Binds the contractDelete root element to a contract id, a save flag and a folder string.
 * propOrder writes them in that order, and field access binds the private fields directly.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractDelete", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractDelete", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "save",
    "folder"
})
public class ContractDelete {

	@XmlElement(name = "contractId", namespace = "")
    private int contractId;
	// A primitive boolean, so an absent save element reads as false.
	@XmlElement(name = "save", namespace = "")
    private boolean save;
	// A String that stays null when the element is missing. This class applies no checks to its
	// content.
	@XmlElement(name = "folder", namespace = "")
    private String folder;

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public boolean isSave() {
        return save;
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

}
