package ru.seltevo.bgbilling.kernel.contract.pattern.client.table;

/**
 * A pattern in the pattern choice table: its id, title and whether it is the one marked.
 */
public class PatternTableModelItem
{
    private final int id;

    private final String title;

    /**
     * Starts false; only this flag changes after construction.
     */
    private boolean selected;

    public PatternTableModelItem( int id, String title )
    {
        this.id = id;
        this.title = title;
    }

    public int getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public boolean isSelected()
    {
        return selected;
    }

    public void setSelected( boolean selected )
    {
        this.selected = selected;
    }
}
