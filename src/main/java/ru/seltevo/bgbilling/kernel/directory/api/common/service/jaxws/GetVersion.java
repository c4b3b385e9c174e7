/*
 * JAXB request wrapper for getVersion, holding the directory item class and the module id in the
 * order propOrder fixes.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "getVersion", namespace = "http://service.common.api.directory.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getVersion", namespace = "http://service.common.api.directory.kernel.bgbilling.seltevo.ru/", propOrder = { "directoryItemClass", "moduleId" })
public class GetVersion
{
    // The raw Class type stands for the Class<? extends Id> parameter of
    // DirectoryService.getVersion. With field access, JAXB reads and writes this field directly
    // rather than going through the getter and setter.
    @XmlElement(name = "directoryItemClass", namespace = "")
    private Class directoryItemClass;
    // Being an int, moduleId stays 0 when the element is missing from the request.
    @XmlElement(name = "moduleId", namespace = "")
    private int moduleId;

    /**
     * 
     * @return
     *     returns Class
     */
    public Class getDirectoryItemClass()
    {
        return this.directoryItemClass;
    }

    /**
     * 
     * @param directoryItemClass
     *     the value for the directoryItemClass property
     */
    public void setDirectoryItemClass( Class directoryItemClass )
    {
        this.directoryItemClass = directoryItemClass;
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
}
