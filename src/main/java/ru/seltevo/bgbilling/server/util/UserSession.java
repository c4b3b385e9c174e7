/*
 * Stores attributes per user in memory, keyed by the user id of the current ServerContext. The
 * single instance creates a synchronized map for each user on first access and keeps it for the
 * life of the process.
 */
package ru.seltevo.bgbilling.server.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;

public class UserSession
{
    private static UserSession INSTANCE = new UserSession();
    private Map<Integer, Map<String, Object>> map;

    private UserSession()
    {
        map = new HashMap<Integer, Map<String, Object>>();
    }

    public static UserSession getInstance()
    {
        return INSTANCE;
    }

    /**
     * Throws IllegalStateException when there is no ServerContext or its user id is 0 or below, so
     * every accessor throws in those cases too.
     */
    private synchronized Map<String, Object> getUserMap()
    {
        ServerContext ctx = (ServerContext) ServerContext.get();
        if (ctx == null)
            throw new IllegalStateException("not context");
        
        int userID = ctx.getUserId();
        if (userID <= 0)
            throw new IllegalStateException("not userID");

        Map<String, Object> userMap = map.get(userID);
        // Access to the outer map is guarded by this method's lock; each user map is synchronized.
        if (userMap == null)
            map.put(userID, userMap = Collections.synchronizedMap(new HashMap<String, Object>()));
        return userMap;
    }
    
    public void setAttribute(String name, Object value)
    {
        // A null value removes the attribute, so getAttribute afterwards returns null for that
        // name.
        if (value == null)
            removeAttribute(name);
        else
            getUserMap().put(name, value);
    }
    
    public Object getAttribute(String name)
    {
        return getUserMap().get(name);
    }
    
    public void removeAttribute(String name)
    {
        getUserMap().remove(name);
    }
}
