package ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer;

/**
 * One property of a customer: its key under /customer/properties, the title shown and its value.
 */
public class CustomerPropertyParam
{
    /**
     * The key identifies the property; the title is only for display.
     */
    private String key;

    private String title;

    /**
     * Held as a string whatever the property's kind, and null until set.
     */
    private String value;

    public String getKey()
    {
        return key;
    }

    public void setKey( String key )
    {
        this.key = key;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle( String title )
    {
        this.title = title;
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
