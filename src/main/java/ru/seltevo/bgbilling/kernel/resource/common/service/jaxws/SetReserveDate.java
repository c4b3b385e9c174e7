/*
 * JAXB request wrapper for setReserveDate, carrying the three operation parameters as unqualified
 * elements under a root in the service namespace. propOrder fixes the element order to match the
 * parameter order of the service method. Field access binds the private fields directly.
 */
package ru.seltevo.bgbilling.kernel.resource.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Date;

@XmlRootElement(
        name = "setReserveDate",
        namespace = "http://service.common.resource.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "setReserveDate",
        namespace = "http://service.common.resource.kernel.bgbilling.seltevo.ru/",
        propOrder = {
                "resourceId",
                "date",
                "comment"
        })
public class SetReserveDate {

    // Stays 0 if the element is absent.
    @XmlElement(name = "resourceId", namespace = "")
    private int resourceId;
    // Mapped by JAXB to an xsd:dateTime value; null if the element is absent.
    @XmlElement(name = "date", namespace = "")
    private Date date;
    // Null if the element is absent.
    @XmlElement(name = "comment", namespace = "")
    private String comment;

    public int getResourceId() {
        return this.resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public Date getDate() {
        return this.date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
