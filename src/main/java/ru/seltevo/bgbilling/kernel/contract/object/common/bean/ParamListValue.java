package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

/**
 * A list value of an object parameter: the id of the chosen item (object_list_value).
 */
public class ParamListValue
    extends ParamValue
{
    /**
     * This holds the id of the chosen list item, not its title.
     */
    private int value;

    public int getValue()
    {
        return value;
    }

    public void setValue( int value )
    {
        this.value = value;
    }
}
