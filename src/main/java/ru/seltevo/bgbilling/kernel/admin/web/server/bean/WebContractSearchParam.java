package ru.seltevo.bgbilling.kernel.admin.web.server.bean;

/**
 * A setting of a contract search module: its key, type and current value.
 */
public class WebContractSearchParam
{
    /**
     * Key and type are fixed at construction. Only the value changes, and it is null until
     * setValue is called.
     */
    private final String key;
    private final WebContractSearchParamType type;
    private String value;

    public WebContractSearchParam( String key, WebContractSearchParamType type )
    {
        this.key = key;
        this.type = type;
    }

    public String getKey()
    {
        return key;
    }

    public WebContractSearchParamType getType()
    {
        return type;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue( String value )
    {
        this.value = value;
    }
}
