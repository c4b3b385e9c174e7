/*
 * Represents the request element update, which carries one ScriptLibrary as an unqualified child
 * element named arg0.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptLibrary;

@XmlRootElement(name = "update", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "update", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class Update {

    /**
     * arg0 is both the XML element name and the field name. A null ScriptLibrary drops the
     * element, and setArg0 keeps the reference passed in rather than a copy.
     */
    @XmlElement(name = "arg0", namespace = "")
    private ScriptLibrary arg0;

    public ScriptLibrary getArg0() {
        return this.arg0;
    }

    public void setArg0(ScriptLibrary arg0) {
        this.arg0 = arg0;
    }

}
