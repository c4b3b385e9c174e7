package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import ru.seltevo.common.model.IdTitle;

/**
 * A named number counter for contract titles (contract_pattern_named_numbers): the last index
 * given (column ln) and the count of digits it is written with.
 */
public class ContractPatternNamedNumber
    extends IdTitle
{
    private String comment;

    /**
     * Holds the last index already given, not the next one.
     */
    private int index;

    /**
     * A digit count for writing the index, not a count of numbers.
     */
    private int countNumber;

    public String getComment()
    {
        return comment;
    }

    public void setComment( String comment )
    {
        this.comment = comment;
    }

    public int getIndex()
    {
        return index;
    }

    public void setIndex( int index )
    {
        this.index = index;
    }

    public int getCountNumber()
    {
        return countNumber;
    }

    public void setCountNumber( int countNumber )
    {
        this.countNumber = countNumber;
    }
}
