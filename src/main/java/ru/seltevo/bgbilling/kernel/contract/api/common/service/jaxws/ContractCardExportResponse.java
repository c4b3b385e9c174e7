/*
 * JAXB response wrapper for contractCardExport, carrying the FileDto the operation produces.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.common.dto.FileDto;

@XmlRootElement(name = "contractCardExportResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractCardExportResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "_return"
})
public class ContractCardExportResponse {

    // Field access binds this field as the unqualified return element; _return is the Java name
    // because return is a keyword.
    @XmlElement(name = "return", namespace = "")
    private FileDto _return;

    /**
     * 
     * @return
     *     returns ru.seltevo.bgbilling.common.dto.FileDto
     */
    public FileDto getReturn() {
        // Gives the FileDto reference as unmarshalled, or null when the response has no return
        // element.
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(FileDto _return) {
        this._return = _return;
    }

}
