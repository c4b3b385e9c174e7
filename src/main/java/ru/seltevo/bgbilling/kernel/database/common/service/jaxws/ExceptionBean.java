/*
 * Describes an XML element named Exception in the service namespace with a single message child.
 * This matches the operations of DatabaseService that declare throws Exception.
 */
package ru.seltevo.bgbilling.kernel.database.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "Exception",
        namespace = "http://service.common.database.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "Exception",
        namespace = "http://service.common.database.kernel.bgbilling.seltevo.ru/")
public class ExceptionBean {

    /**
     * With field access and no annotation, this field still maps to a child element named message.
     * A null value leaves that element out.
     */
    private String message;

    /**
     * 
     * @return
     *     returns String
     */
    public String getMessage() {
        return this.message;
    }

    /**
     * 
     * @param message
     *     the value for the message property
     */
    public void setMessage(String message) {
        this.message = message;
    }

}
