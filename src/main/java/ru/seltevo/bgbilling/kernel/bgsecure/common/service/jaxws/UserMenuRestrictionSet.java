/*
 * JAXB wrapper for the userMenuRestrictionSet request element. It carries a user id and a list of
 * strings as unqualified child elements, written in the fixed order userId, then arg1. Fields are
 * read and written directly, so the getters and setters serve Java callers only.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlRootElement(name = "userMenuRestrictionSet", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "userMenuRestrictionSet", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/", propOrder = {"userId", "arg1"})
public class UserMenuRestrictionSet
{
    // A primitive int, so an absent userId element leaves the value at 0.
    @XmlElement(name = "userId", namespace = "")
    private int userId;
    // Each string is written as its own repeated arg1 element, and a null list writes none.
    @XmlElement(name = "arg1", namespace = "")
    private List<String> arg1;

    /**
     * @return возвращает целочисленное значение
     */
    public int getUserId()
    {
        return this.userId;
    }

    /**
     * @param userId устанавливает целочисленное значение
     */
    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    /**
     * @return возвращает параметр <code>arg1</code>
     */
    public List<String> getArg1()
    {
        return this.arg1;
    }

    /**
     * @param arg1 устанавливает параметр <code>arg1</code>
     */
    public void setArg1(List<String> arg1)
    {
        this.arg1 = arg1;
    }
}
