/*
 * A deprecated mutable bean, identified through its Id superclass, describing a contract
 * parameter. It holds a title, a type, a sort position and four boolean flags. Every field stays
 * at its Java default (null, 0 or false) until its setter runs.
 */
package ru.seltevo.bgbilling.kernel.contract.param.common.bean;

import ru.seltevo.common.model.Id;

/**
 * The old description of a contract parameter (contract_parameters_pref): its type, title, place in
 * the list and the flags history, write, read and always visible.
 */
@Deprecated
public class ContractParameterPref
    extends Id
{
    private String title;

    /**
     * Null until setType is called, so readers must allow for a missing type.
     */
    private ContractParameterPrefType type;

    private int sort;

    /**
     * The four flags are independent: nothing here ties them together, so write may be true while
     * read is false.
     */
    private boolean read;

    private boolean write;

    private boolean history;

    private boolean alwaysVisible;

    public String getTitle()
    {
        return title;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    public ContractParameterPrefType getType()
    {
        return type;
    }

    public void setType( ContractParameterPrefType type )
    {
        this.type = type;
    }

    public int getSort()
    {
        return sort;
    }

    public void setSort( int sort )
    {
        this.sort = sort;
    }

    public boolean isRead()
    {
        return read;
    }

    public void setRead( boolean read )
    {
        this.read = read;
    }

    public boolean isWrite()
    {
        return write;
    }

    public void setWrite( boolean write )
    {
        this.write = write;
    }

    public boolean isHistory()
    {
        return history;
    }

    public void setHistory( boolean history )
    {
        this.history = history;
    }

    public boolean isAlwaysVisible()
    {
        return alwaysVisible;
    }

    public void setAlwaysVisible( boolean alwaysVisible )
    {
        this.alwaysVisible = alwaysVisible;
    }
}
