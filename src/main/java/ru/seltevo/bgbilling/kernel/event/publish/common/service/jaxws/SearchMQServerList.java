/*
 * Wraps the Page argument of searchMQServerList as the single arg0 child of a searchMQServerList
 * root element, in the service interface's namespace.
 */
package ru.seltevo.bgbilling.kernel.event.publish.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Page;

@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "searchMQServerList", namespace = "http://service.common.publish.event.kernel.bgbilling.seltevo.ru/" )
@XmlRootElement( name = "searchMQServerList", namespace = "http://service.common.publish.event.kernel.bgbilling.seltevo.ru/" )
public class SearchMQServerList
{
    @XmlElement( name = "arg0", namespace = "" )
    private Page arg0;

    public Page getArg0() {
        return this.arg0;
    }

    public void setArg0( Page arg0 ) {
        this.arg0 = arg0;
    }

}
