/*
 * Wraps the MQEvent that getMQEvent returns in a getMQEventResponse root element, in the namespace
 * shared with its request wrapper.
 */
package ru.seltevo.bgbilling.kernel.event.publish.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.event.publish.common.bean.MQEvent;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "getMQEventResponse", namespace = "http://service.common.publish.event.kernel.bgbilling.seltevo.ru/" )
@XmlRootElement( name = "getMQEventResponse", namespace = "http://service.common.publish.event.kernel.bgbilling.seltevo.ru/" )
public class GetMQEventResponse
{
    /**
     * The underscore avoids the return keyword, while the annotation keeps the XML name return. As
     * a reference type this field stays null when the response has no return element, so readers
     * of getReturn must allow for null.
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
