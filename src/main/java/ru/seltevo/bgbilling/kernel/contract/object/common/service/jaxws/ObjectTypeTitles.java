/*
 * Maps the objectTypeTitles element to one boolean flag, onlyVisible. Field access has JAXB set
 * the flag without calling the setter.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "objectTypeTitles" , namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "objectTypeTitles", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
public class ObjectTypeTitles
{
	/**
	 * When the onlyVisible element is absent, the flag stays false, the boolean default, so
	 * leaving it out equals sending false.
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
