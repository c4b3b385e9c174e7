package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

/**
 * A contract card (a printable form): the key of its setup entry and its title.
 */
public class ContractCard
{
    /**
     * The id is a string key, not a numeric id.
     */
    private String id;

    private String title;

    public String getId()
    {
        return id;
    }

    public void setId( String id )
    {
        this.id = id;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }
}
