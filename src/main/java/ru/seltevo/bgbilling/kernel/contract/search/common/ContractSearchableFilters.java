/*
 * Holds the contract type and the sub-contract, closed and hidden visibility flags. These are
 * fixed at construction, as no setters are shown, and are passed together to
 * ContractSearchable.search.
 */
package ru.seltevo.bgbilling.kernel.contract.search.common;

public class ContractSearchableFilters
{
    private int typeContract;
    private boolean showSubContracts;
    private boolean showClosed;
    private boolean showHidden;

    public ContractSearchableFilters(int typeContract, boolean showSubContracts, boolean showClosed, boolean showHidden)
    {
        this.typeContract = typeContract;
        this.showSubContracts = showSubContracts;
        this.showClosed = showClosed;
        this.showHidden = showHidden;
    }

    public int getTypeContract()
    {
        return typeContract;
    }

    public boolean isShowSubContracts()
    {
        return showSubContracts;
    }

    public boolean isShowHidden()
    {
        return showHidden;
    }

    public boolean isShowClosed()
    {
        return showClosed;
    }
}
