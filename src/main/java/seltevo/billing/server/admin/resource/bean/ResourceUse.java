/*
 * One period of use of a resource by a contract: resource id, start and end dates, contract id,
 * and the contract's title and comment. It is a plain holder with no checks; NumberResourceUse
 * adds the reserve details to it.
 */
package seltevo.billing.server.admin.resource.bean;

import java.util.Date;

/**
 * One use of a resource by a contract for a period (date1..date2 of the use table).
 */
public class ResourceUse
{
    private int resourceId;
    /**
     * The period's start and end are stored as given, and nothing here checks that the start is
     * not after the end.
     */
    private Date dateFrom;
    private Date dateTo;
    private int contractId;
    /**
     * The contract's title and comment are carried next to contractId, so a list of uses can show
     * them with no lookup of the contract.
     */
    private String contractTitle;
    private String contractComment;

    public int getResourceId()
    {
        return resourceId;
    }

    public void setResourceId(int resourceId)
    {
        this.resourceId = resourceId;
    }

    public Date getDateFrom()
    {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom)
    {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo()
    {
        return dateTo;
    }

    public void setDateTo(Date dateTo)
    {
        this.dateTo = dateTo;
    }

    public int getContractId()
    {
        return contractId;
    }

    public void setContractId(int contractId)
    {
        this.contractId = contractId;
    }

    public String getContractTitle()
    {
        return contractTitle;
    }

    public void setContractTitle(String contractTitle)
    {
        this.contractTitle = contractTitle;
    }

    public String getContractComment()
    {
        return contractComment;
    }

    public void setContractComment(String contractComment)
    {
        this.contractComment = contractComment;
    }
}
