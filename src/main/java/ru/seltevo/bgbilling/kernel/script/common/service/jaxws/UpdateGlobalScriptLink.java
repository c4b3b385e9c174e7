/*
 * Represents the request element updateGlobalScriptLink, which carries one GlobalScriptLink bean
 * as an unqualified child element named arg0.
 */
package ru.seltevo.bgbilling.kernel.script.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLink;

@XmlRootElement(name = "updateGlobalScriptLink", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateGlobalScriptLink", namespace = "http://service.common.script.kernel.bgbilling.seltevo.ru/")
public class UpdateGlobalScriptLink {

    /**
     * The annotation's name and empty namespace define the wire form. Renaming the Java field or
     * its accessors leaves the XML unchanged, while editing the annotation changes the XML that
     * senders must produce. A null link omits the element.
     */
    @XmlElement(name = "arg0", namespace = "")
    private GlobalScriptLink arg0;

    public GlobalScriptLink getArg0() {
        return this.arg0;
    }

    public void setArg0(GlobalScriptLink arg0) {
        this.arg0 = arg0;
    }

}
