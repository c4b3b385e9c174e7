/*
 * Plain bean for one resource row: its id, category and validity period, with JAXB writing each
 * property through its getter as an XML attribute.
 */
package seltevo.billing.server.admin.resource.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

public class Resource
{
    private int id;
    
    private int categoryId;
    
    /**
     * dateFrom and dateTo are read from columns date1 and date2; a null dateTo counts as having no
     * end date in checkResource.
     */
    private Date dateFrom;
    
    private Date dateTo;

    @XmlAttribute
    public Date getDateFrom()
    {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom)
    {
        this.dateFrom = dateFrom;
    }

    @XmlAttribute
    public Date getDateTo()
    {
        return dateTo;
    }

    public void setDateTo(Date dateTo)
    {
        this.dateTo = dateTo;
    }

    @XmlAttribute
    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    @XmlAttribute
    public int getCategoryId()
    {
        return categoryId;
    }

    public void setCategoryId(int categoryId)
    {
        this.categoryId = categoryId;
    }
}
