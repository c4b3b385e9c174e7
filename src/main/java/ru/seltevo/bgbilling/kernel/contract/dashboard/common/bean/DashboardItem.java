/*
 * Plain mutable bean for one dashboard entry. It holds display strings, a type and a child list
 * that makes entries into a tree. Nothing here checks or derives values, and every field except
 * the child list starts as null.
 */
package ru.seltevo.bgbilling.kernel.contract.dashboard.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * An item of the subscriber cabinet's dashboard: a folder of items, a page, a link or a master, with
 * its key, title, action, icon and description.
 */
public class DashboardItem
{
    private String key;

    private String title;

    private String action;

    private String icon;

    private String description;

    /**
     * Left null until it is set. The bean never checks it against subItems, so any type can be
     * combined with any number of children.
     */
    private DashboardItemType itemType;

    /**
     * Created eagerly and never replaced, since there is no setter, so getSubItems never returns
     * null. Callers add children by changing the returned list, which is this object's own list,
     * not a copy.
     */
    private List<DashboardItem> subItems = new ArrayList<>();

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

    public String getAction()
    {
        return action;
    }

    public void setAction( String action )
    {
        this.action = action;
    }

    public String getIcon()
    {
        return icon;
    }

    public void setIcon( String icon )
    {
        this.icon = icon;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription( String description )
    {
        this.description = description;
    }

    public DashboardItemType getItemType()
    {
        return itemType;
    }

    public void setItemType( DashboardItemType itemType )
    {
        this.itemType = itemType;
    }

    public List<DashboardItem> getSubItems()
    {
        return subItems;
    }
}
