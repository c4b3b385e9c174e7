/*
 * JAXB request wrapper for userMenuUpdate. It holds a single MenuItem, marshalled as an
 * unqualified menuItem child, while the wrapper element itself sits in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.MenuItem;

@XmlRootElement(name = "userMenuUpdate", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "userMenuUpdate", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class UserMenuUpdate
{
    /**
     * Field access is declared, so JAXB reads and writes this field directly and never calls the
     * accessors below.
     */
    @XmlElement(name = "menuItem", namespace = "")
    private MenuItem menuItem;

    /**
     * @return возвращает объект ru.seltevo.bgbilling.kernel.bgsecure.common.bean.MenuItem
     */
    public MenuItem getMenuItem()
    {
        return this.menuItem;
    }

    /**
     * @param menuItem устанавливает объект ru.seltevo.bgbilling.kernel.bgsecure.common.bean.MenuItem
     */
    public void setMenuItem(MenuItem menuItem)
    {
        this.menuItem = menuItem;
    }
}
