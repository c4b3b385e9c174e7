/*
 * Builds a list item on top of IdTitle that also keeps a selection flag and a free-form attribute
 * map. The id and title constructors copy both values into that map under the keys "id" and
 * "title". getIdStr can therefore return the id in the string form it arrived in. The no-argument
 * constructor leaves the map empty.
 */
package ru.seltevo.bgbilling.common.model;

import java.util.HashMap;
import java.util.Map;

import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.ListItem;

/**
 * Элемент списка BGUList - список BGBilling.
 * 
 */
public class BGUListItem extends IdTitle implements ListItem 
{
    /**
     * Items start unselected unless the three-argument constructor sets the flag.
     */
    private boolean selected = false;
    
    /** Атрибуты элемента */
    private final Map<String, Object> attr = new HashMap<>();
    
    public BGUListItem()
    {
    }
    
    public BGUListItem(int id, String title) 
    {
        super(id, title);
        setAttribute("id", String.valueOf(id));
        setAttribute("title", title);
    }
    
    public BGUListItem(IdTitle item) 
    {
        this(item.getId(), item.getTitle());
    }
    
    public BGUListItem(int id, String title, boolean selected) 
    {
        this(id, title);
        this.selected = selected;
    }
    
    public BGUListItem(String id, String title)
    {
        // The raw string is stored as the "id" attribute, so getIdStr returns "007" unchanged even
        // though the numeric id comes from Utils.parseInt.
        super(Utils.parseInt(id), title);
        setAttribute("id", id);
        setAttribute("title", title);
    }
    
    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
    
    public void invertSelected()
    {
        selected = !selected;
    }
    
    public boolean isSelected() 
    {
        return selected; 
    }

    public BGUListItem setAttribute(String name, Object value)
    {
         // Null names and null values are silently ignored, so a null title never puts an entry in
         // the map. The method returns this so that calls can be chained.
         if(name != null && value != null)
         {    
            attr.put(name, value);
         }
         return this;
    }
   
    public Object getAttribute(String name) 
    {
        return name == null ? null : attr.get(name);
    }

    @Override
    public String toString() 
    {
        return title;
    }

    /**
     * Prefers the stored "id" attribute. It falls back to the numeric getId() when that attribute
     * is missing or blank, for example after the no-argument constructor.
     */
    public String getIdStr()
    {
        Object id = getAttribute("id");
        if(id == null || Utils.isBlankString(id.toString()))
        {
            id = getId();
        }
        return id.toString();
    }
}
