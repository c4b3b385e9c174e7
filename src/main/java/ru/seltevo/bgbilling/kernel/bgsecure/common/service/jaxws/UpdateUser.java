/*
 * Binds the updateUser root element, which holds a User under the element called name, followed by
 * a list of integers under groups. Field access means JAXB reads the two fields directly. The
 * accessors only serve Java code and do not affect the XML.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.module.common.bean.User;

@XmlRootElement(
        name = "updateUser",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "updateUser",
        namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/",
        propOrder = {
                "name",
                "groups"
        }
)
public class UpdateUser {

    @XmlElement(
            name = "name",
            namespace = ""
    )
    private User name;
    // Each list entry is written as its own repeated groups element, with no wrapper element. A
    // null or empty list writes no groups children.
    @XmlElement(
            name = "groups",
            namespace = ""
    )
    private List<Integer> groups;

    public User getName() {
        return this.name;
    }

    public void setName(User name) {
        this.name = name;
    }

    public List<Integer> getGroups() {
        return this.groups;
    }

    public void setGroups(List<Integer> groups) {
        this.groups = groups;
    }

}
