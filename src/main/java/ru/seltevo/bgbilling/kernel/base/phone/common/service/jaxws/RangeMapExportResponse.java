/*
 * Carries binary export data in a DataHandler, written as the arg2 child of a
 * rangeMapExportResponse element. JAXB reads and writes the field directly through field access.
 */
package ru.seltevo.bgbilling.kernel.base.phone.common.service.jaxws;

import jakarta.activation.DataHandler;
import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlMimeType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "rangeMapExportResponse", namespace = "http://service.common.phone.base.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "rangeMapExportResponse", namespace = "http://service.common.phone.base.kernel.bgbilling.seltevo.ru/")
public class RangeMapExportResponse {
    
    /**
     * The application/octet-stream MIME type makes JAXB treat the content as raw bytes. This lets
     * it travel as an optimized binary attachment when MTOM is enabled, rather than as base64
     * text.
     */
    @XmlMimeType("application/octet-stream")
    @XmlElement(name = "arg2", namespace = "")
    private DataHandler arg2;
    
    /**
     * @return the arg2
     */
    public DataHandler getArg2() {
        return arg2;
    }
    
    /**
     * @param arg2
     *            the arg2 to set
     */
    public void setArg2(DataHandler arg2) {
        this.arg2 = arg2;
    }
    
}
