/*
 * Identifies one action code by the pair of module id and action id, with equals and hashCode
 * built on both so that instances can serve as set elements or map keys.
 */
package ru.seltevo.bgbilling.kernel.module.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Objects;

/**
 * Класс идентификации кода действия модуля
 */
public class BGSAction
{
    @XmlAttribute
    public String mid;
    @XmlAttribute
    public String actionID;

    public BGSAction()
    {
    }

    @Override
    public int hashCode()
    {
        // Both fields must be non-null here. The mix is order-sensitive: if mid hashes to 1 and
        // actionID to 2, the result is (1+2)*2+1 = 7, while swapped values give (2+1)*1+2 = 5.
        int hashFirst = mid.hashCode();
        int hashSecond = actionID.hashCode();
        return (hashFirst + hashSecond) * hashSecond + hashFirst;
    }

    @Override
    public boolean equals( Object obj )
    {
        BGSAction other = (BGSAction)obj;
        return mid.equals( other.mid ) && Objects.equals( actionID, other.actionID );
    }

    public String getId()
    {
        return actionID;
    }

    public String getTitle()
    {
        return toString();
    }

    @Override
    public String toString()
    {
        return "BGSAction{" + "moduleId='" + mid + "', actionId=" + actionID + '}';
    }
}
