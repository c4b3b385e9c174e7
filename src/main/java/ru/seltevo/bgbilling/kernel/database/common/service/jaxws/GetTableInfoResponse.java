/*
 * Maps the getTableInfoResponse element, which returns the table information from getTableInfo as
 * a list of strings.
 */
package ru.seltevo.bgbilling.kernel.database.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlRootElement(
        name = "getTableInfoResponse",
        namespace = "http://service.common.database.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "getTableInfoResponse",
        namespace = "http://service.common.database.kernel.bgbilling.seltevo.ru/")
public class GetTableInfoResponse
 {

    /**
     * Named _return because return is a Java keyword, while the XML element is still called
     * return. Every entry becomes its own unqualified return element in list order. With no
     * elements present, the field stays null.
     */
    @XmlElement(
            name = "return",
            namespace = "")
    private List<String> _return;

    /**
     * 
     * @return
     *     returns List<String>
     */
    public List<String> getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(List<String> _return) {
        this._return = _return;
    }

}
