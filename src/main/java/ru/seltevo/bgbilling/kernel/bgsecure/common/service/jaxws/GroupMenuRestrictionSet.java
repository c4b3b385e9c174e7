package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

/**
 * Wrapper bean mapped to the web method operation groupMenuRestrictionSet
 *
 */
@XmlRootElement(name = "groupMenuRestrictionSet", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "groupMenuRestrictionSet", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/", propOrder = {"groupId", "arg1"})
public class GroupMenuRestrictionSet {

    // The class's propOrder puts groupId before arg1, and every new field must also be listed
    // there.
    @XmlElement(name = "groupId", namespace = "")
    private int groupId;
    // Each string is marshalled as a separate "arg1" element. An absent list and an empty one both
    // send no elements, so either way the receiver sees null.
    @XmlElement(name = "arg1", namespace = "")
    private List<String> arg1;

    /**
     *
     * @return returns int
     */
    public int getGroupId() {
        return groupId;
    }

    /**
     *
     * @param groupId the value for the groupId property
     */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     *
     * @return returns List<String>
     */
    public List<String> getArg1() {
        return arg1;
    }

    /**
     *
     * @param arg1 the value for the arg1 property
     */
    public void setArg1(List<String> arg1) {
        this.arg1 = arg1;
    }

}
