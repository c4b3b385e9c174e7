/*
 * Plain mutable holder for four string fields (name, data, comment and period) whose setters
 * return the same instance, so calls can be chained.
 */
package seltevo.billing.server.contract.object.bean;

public class ModuleEntity
{
    private String name;
    private String data;
    private String comment;
    private String period;

    public String getPeriod()
    {
        return period;
    }

    /**
     * Each setter stores the value unchanged, null included, and returns this, as in new
     * ModuleEntity().setName(a).setPeriod(b).
     */
    public ModuleEntity setPeriod(String period)
    {
        this.period = period;
        return this;
    }

    public String getComment()
    {
        return comment;
    }

    public ModuleEntity setComment( String comment )
    {
        this.comment = comment;
        return this;
    }

    public String getData()
    {
        return data;
    }

    public ModuleEntity setData( String data )
    {
        this.data = data;
        return this;
    }

    public String getName()
    {
        return name;
    }

    public ModuleEntity setName( String name )
    {
        this.name = name;
        return this;
    }

}
