/*
 * Maps the getModulePluginListResponse element, which carries the module names returned by
 * getModulePluginList as a list of strings.
 */
package ru.seltevo.bgbilling.kernel.database.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlRootElement(
        name = "getModulePluginListResponse",
        namespace = "http://service.common.database.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "getModulePluginListResponse",
        namespace = "http://service.common.database.kernel.bgbilling.seltevo.ru/")
public class GetModulePluginListResponse
 {

    /**
     * The field is named _return because return is a Java keyword, while the XML element keeps the
     * name return. Each list entry is written as one unqualified return element, in list order.
     * The field stays null when the reply holds none.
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
