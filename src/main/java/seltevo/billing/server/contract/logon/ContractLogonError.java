/*
 * Extends the base logon data with what a failed attempt adds: the login that was tried, an
 * integer error code and the raw request data, each held as set with no validation and no defaults
 * beyond Java's.
 */
package seltevo.billing.server.contract.logon;

/**
 * A failed logon (contract_logon_error): the login tried, the error code and the request's data.
 */
public class ContractLogonError
    extends ContractLogonBase
{
    private String login;

    private int errorCode;

    private String requestData;

    public String getLogin()
    {
        return login;
    }

    public void setLogin( String login )
    {
        this.login = login;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode( int errorCode )
    {
        this.errorCode = errorCode;
    }

    public String getRequestData()
    {
        return requestData;
    }

    public void setRequestData( String requestData )
    {
        this.requestData = requestData;
    }
}
