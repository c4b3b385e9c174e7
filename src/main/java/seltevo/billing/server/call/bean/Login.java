/*
 * Holds one row of user_login_<mid> as LoginManager.getLoginById reads it: the columns id, cid,
 * login, pswd, date1, date2, session and status, with status turned into a boolean.
 */
package seltevo.billing.server.call.bean;

import java.time.LocalDate;

/**
 * Логин договора в модуле "call" (строка user_login_&lt;mid&gt;).
 */
public class Login
{
    private int id;
    /**
     * Read from the cid column.
     */
    private int contractId;
    private String login;
    private String pswd;
    /**
     * Read from the date1 column; loginsList treats a null date1 there as no lower bound of the
     * login's period.
     */
    private LocalDate date1;
    /**
     * Read from the date2 column; a null date2 there means no upper bound for loginsList.
     */
    private LocalDate date2;
    /**
     * Read from the session column.
     */
    private int maxSession;
    /** true - вход разрешён (status 0 в таблице). */
    private boolean status;

    public int getId()
    {
        return id;
    }

    public void setId( int id )
    {
        this.id = id;
    }

    public int getContractId()
    {
        return contractId;
    }

    public void setContractId( int contractId )
    {
        this.contractId = contractId;
    }

    public String getLogin()
    {
        return login;
    }

    public void setLogin( String login )
    {
        this.login = login;
    }

    public String getPswd()
    {
        return pswd;
    }

    public void setPswd( String pswd )
    {
        this.pswd = pswd;
    }

    public LocalDate getDate1()
    {
        return date1;
    }

    public void setDate1( LocalDate date1 )
    {
        this.date1 = date1;
    }

    public LocalDate getDate2()
    {
        return date2;
    }

    public void setDate2( LocalDate date2 )
    {
        this.date2 = date2;
    }

    public int getMaxSession()
    {
        return maxSession;
    }

    public void setMaxSession( int maxSession )
    {
        this.maxSession = maxSession;
    }

    public boolean getStatus()
    {
        return status;
    }

    /**
     * Any status value other than 0 in the table arrives here as false.
     */
    public void setStatus( boolean status )
    {
        this.status = status;
    }
}
