package ru.seltevo.bgbilling.kernel.contract.pattern.common.bean;

/**
 * A row of the pattern editor's check lists: an item's id, its title and whether it is checked.
 */
public class RowData
{
    private final int id;

    private final String title;

    /**
     * The checked state; it is the only field that can change, since id and title are final.
     */
    private boolean value;

    public RowData( int id, String title, boolean value )
    {
        this.id = id;
        this.title = title;
        this.value = value;
    }

    public int getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public boolean getValue()
    {
        return value;
    }

    public void setValue( boolean value )
    {
        this.value = value;
    }
}
