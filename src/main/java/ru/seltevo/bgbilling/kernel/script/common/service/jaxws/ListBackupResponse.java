/*
 * Wraps the response element listBackupResponse, which carries a list of ScriptBackup beans, each
 * marshalled as its own unqualified return element.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptBackup;

@XmlRootElement(name = "listBackupResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "listBackupResponse", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class ListBackupResponse {

    /**
     * The type is fully qualified because List in this package names the empty request class.
     * setReturn stores the given list reference, so later changes to that list show up in what
     * gets marshalled.
     */
    @XmlElement(name = "return", namespace = "")
    private java.util.List<ScriptBackup> _return;

    public java.util.List<ScriptBackup> getReturn() {
        return this._return;
    }

    public void setReturn(java.util.List<ScriptBackup> _return) {
        this._return = _return;
    }

}
