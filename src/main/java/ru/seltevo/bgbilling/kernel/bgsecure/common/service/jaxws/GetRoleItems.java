package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Wrapper bean mapped to the web method operation getRoleItems
 *
 */
@XmlRootElement(name = "getRoleItems", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getRoleItems", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/", propOrder = {"initChilds", "sortByTitle"})
public class GetRoleItems {

    // The propOrder on the class fixes the element order as initChilds and then sortByTitle; a new
    // field must also be added there, or JAXB rejects the class.
    @XmlElement(name = "initChilds", namespace = "")
    private boolean initChilds;
    // A primitive boolean, so a missing element reads as false, the same as an explicit false.
    @XmlElement(name = "sortByTitle", namespace = "")
    private boolean sortByTitle;

    /**
     *
     * @return returns boolean
     */
    public boolean isInitChilds() {
        return initChilds;
    }

    /**
     *
     * @param initChilds the value for the initChilds property
     */
    public void setInitChilds(boolean initChilds) {
        this.initChilds = initChilds;
    }

    /**
     *
     * @return returns boolean
     */
    public boolean isSortByTitle() {
        return sortByTitle;
    }

    /**
     *
     * @param sortByTitle the value for the sortByTitle property
     */
    public void setSortByTitle(boolean sortByTitle) {
        this.sortByTitle = sortByTitle;
    }

}
