package ru.seltevo.bgbilling.kernel.contract.param.common.bean;

import ru.seltevo.common.model.IdTitle;

/**
 * The value of a contract-reference parameter: the referred contract's id, title and comment.
 */
public class ContractParamValue
    extends IdTitle
{
    /**
     * The id and the title are inherited from IdTitle; only the comment is held here.
     */
    private String comment;

    public String getComment()
    {
        return comment;
    }

    public void setComment( String comment )
    {
        this.comment = comment;
    }
}
