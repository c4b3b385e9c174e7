/*
 * Identifies a subscription by event class, module id, plugin id and an optional query, for use as
 * a hash key. Two keys match only when all four fields match, and a null query equals only another
 * null query. toString builds and caches a descriptive selector string.
 */
package ru.seltevo.bgbilling.kernel.event;

import ru.seltevo.bgbilling.kernel.event.common.Event;

public class EventKey
{
    public final Class<? extends Event> clazz;
    public final int moduleId;
    public final int pluginId;
    public final String query;
    
    private String toString = null;
    
    public EventKey(Class<? extends Event> clazz, int moduleId, int pluginId, String query)
    {
        this.clazz = clazz;
        this.moduleId = moduleId;
        this.pluginId = pluginId;
        this.query = query;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // clazz must not be null, because both hashCode and equals dereference it.
        result = prime * result + clazz.hashCode();
        result = prime * result + moduleId;
        result = prime * result + pluginId;
        if(query == null) return result;
        result = prime * result + query.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if(this == obj) return true;
        if(obj instanceof EventKey)
        {
            EventKey other = (EventKey)obj;
            return clazz.equals(other.clazz) && moduleId == other.moduleId && pluginId == other.pluginId
                    && ((query == null && other.query == null) || (query != null && other.query != null && query.equals(other.query)));
        }
        return false;
    }

    @Override
    public String toString()
    {
        if(toString == null)
        {
            // Computed once on the first call; if EventProcessor.getQuery returns null, the text
            // is just the class name with no WHERE part.
            String query = EventProcessor.getQuery(moduleId, pluginId, this.query);
            if(query != null) toString = "BG.Event."+clazz.getName()+" WHERE "+query;
            else toString = "BG.Event."+clazz.getName();
        }
        return toString;
    }
}
