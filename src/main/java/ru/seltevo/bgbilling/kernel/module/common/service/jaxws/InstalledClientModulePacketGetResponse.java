/*
 * Response wrapper for installedClientModulePacketGet, carrying the packet bytes that the
 * interface returns through its OUT Holder parameter named data.
 */
package ru.seltevo.bgbilling.kernel.module.common.service.jaxws;

import jakarta.activation.DataHandler;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlMimeType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "installedClientModulePacketGetResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "installedClientModulePacketGetResponse", namespace = "http://service.common.module.kernel.bgbilling.seltevo.ru/")
public class InstalledClientModulePacketGetResponse {

    /**
     * With the octet-stream MIME type and MTOM enabled on ModuleService, the content can travel as
     * a binary attachment instead of inline base64 text.
     */
    @XmlMimeType("application/octet-stream")
    @XmlElement(name = "data", namespace = "")
    private DataHandler data;
    
    public InstalledClientModulePacketGetResponse() {
    }

    public DataHandler getData() {
        return this.data;
    }
  
    public void setData(DataHandler data) {
        this.data = data;
    }

}
