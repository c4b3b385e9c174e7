package seltevo.billing.server.contract.logon;

/**
 * A successful logon (contract_logon_ok): the session it opened and the kind of password used.
 */
public class ContractLogonOk
    extends ContractLogonBase
{
    /**
     * The session this logon opened; null until set.
     */
    private String sessionId;

    /**
     * The password kind is free text; its values are not checked here.
     */
    private String passwordType;

    public String getSessionId()
    {
        return sessionId;
    }

    public void setSessionId( String sessionId )
    {
        this.sessionId = sessionId;
    }

    public String getPasswordType()
    {
        return passwordType;
    }

    public void setPasswordType( String passwordType )
    {
        this.passwordType = passwordType;
    }
}
