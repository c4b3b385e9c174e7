/*
 * Request wrapper for deleteBGSActionGroup, carrying the whole action group bean as an unqualified
 * group element.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGSActionGroup;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "deleteBGSActionGroup", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "deleteBGSActionGroup", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class DeleteBGSActionGroup {
    /**
     * The full bean travels rather than just an id, so the bean's own JAXB mapping decides what
     * reaches the service; the getter hands back the held object itself.
     */
    @XmlElement(name = "group", namespace = "")
    private BGSActionGroup group;

    public BGSActionGroup getGroup() {
        return group;
    }

    public void setGroup(BGSActionGroup group) {
        this.group = group;
    }
}
