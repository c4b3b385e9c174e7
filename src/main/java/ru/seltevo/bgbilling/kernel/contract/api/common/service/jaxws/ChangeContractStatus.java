package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * JAXB wrapper for the changeContractStatus request. propOrder lists Java field names, not element
 * names, so renaming a field means updating propOrder as well.
 */
@XmlRootElement(name = "changeContractStatus", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "changeContractStatus", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "objectId",
    "statusId",
    "dateFrom",
    "dateTo",
    "comments",
    "confirmChecked"
})
public class ChangeContractStatus {

    // Element is nillable, so a request may carry an explicit nil for the contract id array.
    @XmlElement(name = "contractId", namespace = "", nillable = true)
    private int[] contractId;
    @XmlElement(name = "objectId", namespace = "")
    private int objectId;
    @XmlElement(name = "statusId", namespace = "")
    private int statusId;
    @XmlElement(name = "dateFrom", namespace = "")
    private java.util.Date dateFrom;
    @XmlElement(name = "dateTo", namespace = "")
    private java.util.Date dateTo;
    // The field is called comments, but the element and the accessors use the name comment;
    // propOrder must keep the field name.
    @XmlElement(name = "comment", namespace = "")
    private java.lang.String comments;
    @XmlElement(name = "confirmChecked", namespace = "")
    private boolean confirmChecked;

    /**
     * 
     * @return
     *     returns int[]
     */
    public int[] getContractId() {
        return this.contractId;
    }

    /**
     * 
     * @param contractId
     *     the value for the contractId property
     */
    public void setContractId(int[] contractId) {
        this.contractId = contractId;
    }

    /**
     * 
     * @return
     *     returns int
     */
    public int getObjectId() {
        return this.objectId;
    }

    /**
     * 
     * @param objectId
     *     the value for the objectId property
     */
    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    /**
     * 
     * @return
     *     returns int
     */
    public int getStatusId() {
        return this.statusId;
    }

    /**
     * 
     * @param statusId
     *     the value for the statusId property
     */
    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    /**
     * 
     * @return
     *     returns java.util.Date
     */
    public java.util.Date getDateFrom() {
        return this.dateFrom;
    }

    /**
     * 
     * @param dateFrom
     *     the value for the dateFrom property
     */
    public void setDateFrom(java.util.Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    /**
     * 
     * @return
     *     returns java.util.Date
     */
    public java.util.Date getDateTo() {
        return this.dateTo;
    }

    /**
     * 
     * @param dateTo
     *     the value for the dateTo property
     */
    public void setDateTo(java.util.Date dateTo) {
        this.dateTo = dateTo;
    }

    /**
     * 
     * @return
     *     returns java.lang.String
     */
    public java.lang.String getComment() {
        // Returns the comments field, which goes on the wire as the comment element.
        return this.comments;
    }

    /**
     * 
     * @param comments
     *     the value for the comments property
     */
    public void setComment(java.lang.String comments) {
        // Sets the comments field, which goes on the wire as "comment".
        this.comments = comments;
    }

    /**
     * 
     * @return
     *     returns boolean
     */
    public boolean isConfirmChecked() {
        return this.confirmChecked;
    }

    /**
     * 
     * @param confirmChecked
     *     the value for the confirmChecked property
     */
    public void setConfirmChecked(boolean confirmChecked) {
        this.confirmChecked = confirmChecked;
    }

}
