package ru.seltevo.bgbilling.kernel.admin.web.server.bean;

/**
 * A contract found by a contract search module, with what it can be verified by (a masked e-mail or phone).
 */
public class WebContractSearchResult
{
    /**
     * The contract id is fixed at construction. The verify pair stays null until set, and nothing
     * here masks the value.
     */
    private int contractId;
    private String verifyTitle;
    private String verifyValue;

    public WebContractSearchResult( int contractId )
    {
        this.contractId = contractId;
    }

    public int getContractId()
    {
        return contractId;
    }

    public String getVerifyTitle()
    {
        return verifyTitle;
    }

    public void setVerifyTitle( String verifyTitle )
    {
        this.verifyTitle = verifyTitle;
    }

    public String getVerifyValue()
    {
        return verifyValue;
    }

    public void setVerifyValue( String verifyValue )
    {
        this.verifyValue = verifyValue;
    }
}
