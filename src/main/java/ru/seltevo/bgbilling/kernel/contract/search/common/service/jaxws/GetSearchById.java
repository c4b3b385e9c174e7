/*
 * Request wrapper for getSearchById, carrying a single int identifier as the unqualified child id.
 */
package ru.seltevo.bgbilling.kernel.contract.search.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getSearchById", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "getSearchById", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
public class GetSearchById {

    /**
     * A primitive int, so a request without an id element unmarshals with id 0 rather than
     * failing, and this class cannot tell a missing id from an explicit 0.
     */
    @XmlElement(name = "id", namespace = "")
    private int id;

    /**
    *
    * @return
    *     returns int
    */
    public int getId()
    {
        return id;
    }

    /**
    *
    * @param id
    *     the value for the id property
    */
    public void setId(int id)
    {
        this.id = id;
    }
}
