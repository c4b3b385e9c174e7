/*
 * JAXB request wrapper for the addressHouseDelete operation, carrying its single id argument.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "addressHouseDelete", namespace = "http://service.common.api.directory.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "addressHouseDelete", namespace = "http://service.common.api.directory.kernel.bgbilling.seltevo.ru/")
public class AddressHouseDelete
{
    @XmlElement(name = "id", namespace = "")
    private int id;

    /**
     * 
     * @return
     *     returns int
     */
    public int getId()
    {
        return this.id;
    }

    /**
     * 
     * @param id
     *     the value for the id property
     */
    public void setId( int id )
    {
        this.id = id;
    }
}
