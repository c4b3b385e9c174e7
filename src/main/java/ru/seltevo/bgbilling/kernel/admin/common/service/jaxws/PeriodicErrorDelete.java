/*
 * JAXB request wrapper for periodicErrorDelete. It holds the IDs of the error records to remove,
 * each written as a repeated periodicErrorIds element.
 */
package ru.seltevo.bgbilling.kernel.admin.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

/**
 * No propOrder is needed because the class has a single bound field.
 */
@XmlRootElement(
        name = "periodicErrorDelete",
        namespace = "http://service.common.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "periodicErrorDelete",
        namespace = "http://service.common.admin.kernel.bgbilling.seltevo.ru/")
public class PeriodicErrorDelete {

    /**
     * 
     * Удаление записей об ошибках
     * 
     */
    @XmlElement(name = "periodicErrorIds", namespace = "")
    private List<Integer> periodicErrorIds;

    /**
     * 
     * Удаление записей об ошибках
     * 
     * @return
     *     returns List<Integer>
     */
    public List<Integer> getPeriodicErrorIds() {
        // Returns the list that JAXB filled in, not a copy, so changes made by callers affect this
        // request.
        return this.periodicErrorIds;
    }

    /**
     * 
     * Удаление записей об ошибках
     * 
     * @param periodicErrorIds
     *     the value for the periodicErrorIds property
     */
    public void setPeriodicErrorIds(List<Integer> periodicErrorIds) {
        // Stores the reference as given; a null list leaves the element out when marshalled.
        this.periodicErrorIds = periodicErrorIds;
    }

}
