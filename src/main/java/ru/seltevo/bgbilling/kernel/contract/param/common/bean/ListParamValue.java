package ru.seltevo.bgbilling.kernel.contract.param.common.bean;

/**
 * One item of a list parameter's value: the item's id (-1 for free text), its title and the free
 * text the user typed.
 */
public class ListParamValue
{
    /**
     * The id starts at 0, not -1, so a value built without setId does not count as free text.
     */
    private int id;

    /**
     * The item's title; the text the user typed is kept apart in customValue.
     */
    private String value;

    private String customValue;

    public int getId()
    {
        return id;
    }

    public void setId( int id )
    {
        this.id = id;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue( String value )
    {
        this.value = value;
    }

    public String getCustomValue()
    {
        return customValue;
    }

    public void setCustomValue( String customValue )
    {
        this.customValue = customValue;
    }
}
