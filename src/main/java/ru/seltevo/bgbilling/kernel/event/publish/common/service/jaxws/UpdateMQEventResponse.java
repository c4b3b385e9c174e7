/*
 * Wraps the MQEvent that updateMQEvent returns in an updateMQEventResponse root element, in the
 * namespace shared with its request wrapper.
 */
package ru.seltevo.bgbilling.kernel.event.publish.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.event.publish.common.bean.MQEvent;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "updateMQEventResponse", namespace = "http://service.common.publish.event.kernel.bgbilling.seltevo.ru/" )
@XmlRootElement( name = "updateMQEventResponse", namespace = "http://service.common.publish.event.kernel.bgbilling.seltevo.ru/" )
public class UpdateMQEventResponse
{
    /**
     * The underscore avoids the return keyword, while the annotation keeps the XML name return.
     * FIELD access binds this field directly, and it stays null when the response carries no
     * return element.
     */
    @XmlElement( name = "return", namespace = "" )
    private MQEvent _return;

    public MQEvent getReturn() {
        return this._return;
    }

    public void setReturn( MQEvent _return ) {
        this._return = _return;
    }

}
