/*
 * Maps the objectTypeList element to one boolean flag, onlyVisible. Field access lets JAXB set the
 * flag without calling the setter.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "objectTypeList" , namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "objectTypeList", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
public class ObjectTypeList
{
	/**
	 * A missing onlyVisible element leaves false, the boolean default, so omitting the element is
	 * the same as sending false.
	 */
	@XmlElement( name = "onlyVisible" , namespace = "" )
    private boolean onlyVisible;

    public boolean isOnlyVisible()
    {
        return this.onlyVisible;
    }

    public void setOnlyVisible(boolean onlyVisible)
    {
        this.onlyVisible = onlyVisible;
    }

}
