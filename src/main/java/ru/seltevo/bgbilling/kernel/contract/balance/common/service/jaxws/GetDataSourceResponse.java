/*
 * Carries binary data as the reply under the root element getDataSourceResponse, paired with the
 * GetDataSource request whose fields give type, mode, contract id and period.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.activation.DataHandler;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlMimeType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getDataSourceResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getDataSourceResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
public class GetDataSourceResponse {

    /**
     * The application/octet-stream MIME type tells JAXB to treat the DataHandler as raw bytes,
     * sent inline as base64 or as an MTOM attachment when the runtime enables it. The handler's
     * content is read at marshalling time, not when setData is called.
     */
    @XmlMimeType("application/octet-stream")
    @XmlElement(name = "data", namespace = "")
    private DataHandler data;

    /**
     * 
     * @return
     *     returns DataHandler
     */
    public DataHandler getData() {
        return data;
    }

    /**
     * 
     * @param data
     *     the value for the data property
     */
    public void setData(DataHandler data) {
        this.data = data;
    }

}
