package ru.seltevo.bgbilling.kernel.admin.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;

/**
 * Result from getModules operation
 */
@XmlRootElement(
        name = "getModulesResponse",
        namespace = "http://service.common.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getModulesResponse",
        namespace = "http://service.common.admin.kernel.bgbilling.seltevo.ru/")
public class GetModulesResponse {

    /**
     * 
     * Получение списка модулей
     * 
     */
    @XmlElement(name = "return", namespace = "")
    private List<BGModule> _return;

    /**
     * 
     * Получение списка модулей
     * 
     * @return
     *     returns List<BGModule>
     */
    public List<BGModule> getReturn() {
        // Returns the stored list directly; may be null when the response carried no modules
        // element.
        return this._return;
    }

    /**
     * 
     * Получение списка модулей
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(List<BGModule> _return) {
        // Keeps the caller's list reference; the module types inside must be known to the JAXB
        // context, which AdminService lists via XmlSeeAlso.
        this._return = _return;
    }

}
