package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGSActionGroup;

/**
 *
 * Updates/Creates a group of actions
 *
 */
@SuppressWarnings("all")
@XmlRootElement(name = "updateBGSActionGroup", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateBGSActionGroup", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class UpdateBGSActionGroup {

    /** The actions group */
    @XmlElement(name = "group", namespace = "")
    private BGSActionGroup group;

    /** The actions group
     *
     * @return
     *     returns BGSActionGroup
     */
    public BGSActionGroup getGroup() {
        // Null when the request held no group element; the handler has to cope with that.
        return this.group;
    }

    /** The actions group
     *
     * @param group
     *     the value for the group property
     */
    public void setGroup(final BGSActionGroup group) {
        // The element name group is fixed on the wire; renaming it breaks existing callers.
        this.group = group;
    }

}
