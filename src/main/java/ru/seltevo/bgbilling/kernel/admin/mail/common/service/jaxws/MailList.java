/*
 * Request wrapper for mailList, carrying the id of the component whose mail entries are listed, as
 * an unqualified element named componentId to match the WebParam name.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "mailList", namespace = "http://service.common.mail.admin.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "mailList", namespace = "http://service.common.mail.admin.kernel.bgbilling.seltevo.ru/" )
public class MailList
{
    /**
     * A missing componentId element leaves this field null, and nothing in this wrapper checks for
     * that.
     */
    @XmlElement( name = "componentId", namespace = "" )
    private String componentId;

    public String getComponentId()
    {
        return this.componentId;
    }

    public void setComponentId( String componentId )
    {
        this.componentId = componentId;
    }

}
