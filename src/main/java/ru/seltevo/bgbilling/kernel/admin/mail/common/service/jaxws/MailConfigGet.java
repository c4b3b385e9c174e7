/*
 * Request wrapper for mailConfigGet, carrying the three arguments that select one mail
 * configuration. The propOrder fixes the elements in the order componentId, moduleId, key, which
 * matches the order of parameters in the service method. Each element is unqualified and named
 * after its WebParam.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "mailConfigGet", namespace = "http://service.common.mail.admin.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "mailConfigGet", namespace = "http://service.common.mail.admin.kernel.bgbilling.seltevo.ru/", propOrder = { "componentId", "moduleId", "key" } )
public class MailConfigGet
{
    // Fields are matched to XML by these element names, so they must stay equal to the WebParam
    // names on the service.
    @XmlElement( name = "componentId", namespace = "" )
    private String componentId;
    // moduleId is a primitive int, so a missing element leaves it at 0 rather than null.
    @XmlElement( name = "moduleId", namespace = "" )
    private int moduleId;
    @XmlElement( name = "key", namespace = "" )
    private String key;

    /**
     * 
     * @return
     *     returns String
     */
    public String getComponentId()
    {
        return this.componentId;
    }

    /**
     * 
     * @param componentId
     *     the value for the componentId property
     */
    public void setComponentId( String componentId )
    {
        this.componentId = componentId;
    }

    /**
     * 
     * @return
     *     returns int
     */
    public int getModuleId()
    {
        return this.moduleId;
    }

    /**
     * 
     * @param moduleId
     *     the value for the moduleId property
     */
    public void setModuleId( int moduleId )
    {
        this.moduleId = moduleId;
    }

    /**
     * 
     * @return
     *     returns String
     */
    public String getKey()
    {
        return this.key;
    }

    /**
     * 
     * @param key
     *     the value for the key property
     */
    public void setKey( String key )
    {
        this.key = key;
    }

}
