/*
 * Response wrapper for getLibrary that carries the ScriptLibrary result, which JAXB writes as the
 * unqualified return child of the namespaced root element.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptLibrary;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getLibraryResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "getLibraryResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class GetLibraryResponse {

    /**
     * An object field, so null is possible. Marshalling then omits return, and a response without
     * it unmarshals to null here.
     */
    @XmlElement(name = "return", namespace = "")
    private ScriptLibrary _return;

    /**
     * 
     * @return
     *     returns ScriptLibrary
     */
    public ScriptLibrary getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(ScriptLibrary _return) {
        // Keeps the given ScriptLibrary reference without copying.
        this._return = _return;
    }

}
