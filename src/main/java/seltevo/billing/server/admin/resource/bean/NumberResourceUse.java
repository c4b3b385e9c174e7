package seltevo.billing.server.admin.resource.bean;

import java.util.Date;

/**
 * One use of a phone number by a contract; a use with a reserve date and no contract holds the
 * number in reserve.
 */
public class NumberResourceUse
    extends ResourceUse
{
    private String comment;
    /**
     * Null when the use is not a reserve.
     */
    private Date dateReserve;
    /**
     * 0 until set. This class attaches no rule to it.
     */
    private int userId;

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public Date getDateReserve()
    {
        return dateReserve;
    }

    public void setDateReserve(Date dateReserve)
    {
        this.dateReserve = dateReserve;
    }

    public int getUserId()
    {
        return userId;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }
}
