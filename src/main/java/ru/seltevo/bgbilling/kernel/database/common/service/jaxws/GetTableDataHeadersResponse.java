/*
 * Maps the getTableDataHeadersResponse element, which returns the table headers from
 * getTableDataHeaders as a list of strings.
 */
package ru.seltevo.bgbilling.kernel.database.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlRootElement(
        name = "getTableDataHeadersResponse",
        namespace = "http://service.common.database.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "getTableDataHeadersResponse",
        namespace = "http://service.common.database.kernel.bgbilling.seltevo.ru/")
public class GetTableDataHeadersResponse
 {

    /**
     * Named _return because return is reserved in Java, while the XML name stays return. Each
     * header is written as a separate unqualified return element, so element order in the document
     * matches list order on both sides. With no elements, the field stays null.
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
