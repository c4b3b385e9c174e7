/*
 * Links a product spec to a service spec by their ids for a date range, with a free-text comment.
 * The ids and dates are XML attributes, while the comment carries no annotation; values are set
 * through plain setters, with no builder.
 */
package ru.seltevo.oss.systems.inventory.product.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.common.model.Id;

/**
 * Связь сервиса с продуктом
 */
public class ProductSpecServiceLink extends Id {

    private int productSpecId;
    private int serviceSpecId;

    /**
     * Дата начала действия связи сервиса с продуктом
     */
    private Date dateFrom;
    /**
     * Дата окончания действия связи сервиса с продуктом
     */
    private Date dateTo;
    private String comment;

    @XmlAttribute
    public int getProductSpecId() {
        return productSpecId;
    }

    /**
     * Assigns productSpecId; the parameter name does not change which field is set.
     */
    public void setProductSpecId(int serviceSpecId) {
        this.productSpecId = serviceSpecId;
    }

    @XmlAttribute
    public int getServiceSpecId() {
        return serviceSpecId;
    }

    public void setServiceSpecId(int serviceSpecId) {
        this.serviceSpecId = serviceSpecId;
    }

    @XmlAttribute
    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    @XmlAttribute
    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
