/*
 * Carries the boolean result of deleteMQServer inside a deleteMQServerResponse root element, in
 * the same namespace as its request wrapper.
 */
package ru.seltevo.bgbilling.kernel.event.publish.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "deleteMQServerResponse", namespace = "http://service.common.publish.event.kernel.bgbilling.seltevo.ru/" )
@XmlRootElement( name = "deleteMQServerResponse", namespace = "http://service.common.publish.event.kernel.bgbilling.seltevo.ru/" )
public class DeleteMQServerResponse
{
    /**
     * The name _return avoids the Java keyword, and the annotation restores the XML name return.
     * FIELD access binds this private field directly, and a missing element unmarshals as false.
     */
    @XmlElement( name = "return", namespace = "" )
    private boolean _return;

    public boolean isReturn() {
        return this._return;
    }

    public void setReturn( boolean _return ) {
        this._return = _return;
    }

}
