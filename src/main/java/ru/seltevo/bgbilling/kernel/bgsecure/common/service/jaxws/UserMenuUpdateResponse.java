/*
 * JAXB response wrapper for userMenuUpdate. It carries one MenuItem as an unqualified child
 * element named return.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.MenuItem;

@XmlRootElement(name = "userMenuUpdateResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "userMenuUpdateResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class UserMenuUpdateResponse
{
    /**
     * The leading underscore avoids the Java keyword return, and the annotation keeps the XML
     * element name as return.
     */
    @XmlElement(name = "return", namespace = "")
    private MenuItem _return;

    /**
     * @return возвращает объект ru.seltevo.bgbilling.kernel.bgsecure.common.bean.MenuItem
     */
    public MenuItem getReturn()
    {
        return this._return;
    }

    /**
     * @param _return устанавливает объект ru.seltevo.bgbilling.kernel.bgsecure.common.bean.MenuItem
     */
    public void setReturn(MenuItem _return)
    {
        this._return = _return;
    }
}
