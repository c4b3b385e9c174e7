/*
 * Wraps the ScriptBackup returned by getBackup in a namespaced root element, so JAXB writes the
 * result as its single unqualified return child.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptBackup;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getBackupResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "getBackupResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class GetBackupResponse {

    /**
     * Return is a Java keyword, so the field is named _return. A response without the element
     * leaves this null.
     */
    @XmlElement(name = "return", namespace = "")
    private ScriptBackup _return;

    /**
     * 
     * @return
     *     returns ScriptBackup
     */
    public ScriptBackup getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(ScriptBackup _return) {
        // Stores the reference as given, so later changes to that backup object show up in the
        // marshalled output.
        this._return = _return;
    }

}
