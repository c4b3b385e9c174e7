package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import ru.seltevo.common.model.IdTitle;

/**
 * A contract's id, title and comment, as an open tab of the client shows it (the contract select
 * lists take them as id-title items).
 */
public class ContractIdTitleComment
    extends IdTitle
{
    /**
     * Set only in the constructor and never changed. It may be null.
     */
    private final String comment;

    public ContractIdTitleComment( int id, String title, String comment )
    {
        super( id, title );
        this.comment = comment;
    }

    public String getComment()
    {
        return comment;
    }
}
