package ru.seltevo.bgbilling.kernel.admin.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.common.model.IdTitle;

/**
 * Result from getContractEntries operation
 */
@XmlRootElement(
        name = "getContractEntriesResponse",
        namespace = "http://service.common.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getContractEntriesResponse",
        namespace = "http://service.common.admin.kernel.bgbilling.seltevo.ru/")
public class GetContractEntriesResponse {

    /**
     * 
     * Возвращает найденные номера или названия договоров.
     * 
     */
    @XmlElement(name = "return", namespace = "")
    private List<IdTitle> _return;

    /**
     * 
     * Возвращает найденные номера или названия договоров.
     * 
     * @return
     *     returns List<IdTitle>
     */
    public List<IdTitle> getReturn() {
        // Returns the stored list directly, so changes by the caller show up in this response;
        // null if nothing was set.
        return this._return;
    }

    /**
     * 
     * Возвращает найденные номера или названия договоров.
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(List<IdTitle> _return) {
        // Element name "return" must match the service method's result name, which is why the Java
        // field is _return.
        this._return = _return;
    }

}
