package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

/**
 * A contract's id, title and comment, as an open tab of the client shows it.
 */
public class ContractIdTitleComment
{
    private final int id;

    private final String title;

    private final String comment;

    public ContractIdTitleComment( int id, String title, String comment )
    {
        this.id = id;
        this.title = title;
        this.comment = comment;
    }

    public int getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public String getComment()
    {
        return comment;
    }
}
