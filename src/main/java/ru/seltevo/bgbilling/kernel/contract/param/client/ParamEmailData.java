package ru.seltevo.bgbilling.kernel.contract.param.client;

/**
 * A row of the e-mail editors: the address and the name it belongs to.
 */
public class ParamEmailData
{
    private String email;

    private String name;

    /**
     * Both values are kept as given: null is accepted and nothing is trimmed or checked here.
     */
    public ParamEmailData( String email, String name )
    {
        this.email = email;
        this.name = name;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail( String email )
    {
        this.email = email;
    }

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }
}
