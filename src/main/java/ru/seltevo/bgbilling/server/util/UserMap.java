/*
 * Keeps a process-wide map of users by id, loaded through UserManager. initUserMap replaces the
 * whole map with a fresh load, either over a given connection or over a pooled one from the global
 * Setup that it closes afterwards. If loading fails, the stack trace is printed and the previous
 * map stays. Every lookup reads whichever map was loaded last.
 */
package ru.seltevo.bgbilling.server.util;

import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.kernel.module.server.bean.UserManager;

public class UserMap
{    
    private Map<Integer, User> map;

    private UserMap()
    {
        map = new HashMap<Integer, User>();
    }

    private static UserMap userMap = null;

    public static void initUserMap()
    {
        if (userMap == null)
            userMap = new UserMap();
 
        Setup setup = Setup.getSetup();
        Connection con = setup.getDBConnectionFromPool();

        try
        {
            initUserMap(con);
        }
        finally
        {
            ServerUtils.closeConnection(con);
        }
    }

    public static void initUserMap(Connection con)
    {
        if (userMap == null)
            userMap = new UserMap();

        try(UserManager userManager = new UserManager(con))
        {
            userMap.map = userManager.getUsersMap();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns null before any initialisation. After it, an unknown id yields a placeholder User
     * named "??? (id)" with title "???", for example "??? (42)"; for a null id the name is "???
     * (null)" and no id is set.
     */
    public static User getUser(Integer id)
    {
        User result = null;
        if (userMap != null)
        {
            result = userMap.map.get(id);
            if (result == null)
            {
                result = new User();
                if(id != null)
                    result.setId(id);
                result.setName("??? ("+id+")");
                result.setTitle("???");
            }
        }
        return result;
    }

    /**
     * Compares logins case-insensitively and skips users whose id is 0 or below; returns null when
     * nothing matches.
     */
    public static User getUserByLogin(String login)
    {
        for(User user : getMap().values())
        {
            if(user.getId() > 0 && user.getLogin().equalsIgnoreCase(login))
                return user;
        }

        return null;
    }

    public static Map<Integer, User> getMap()
    {
        // A read-only view of the current map, or an empty map before initialisation.
        return userMap != null ? Collections.unmodifiableMap(userMap.map) : Collections.<Integer, User> emptyMap();
    }

    /**
     * Builds a new id-to-name map on each call; it is empty before initialisation.
     */
    public static Map<Integer, String> getNameMap()
    {
        Map<Integer, String> nameMap = new HashMap<Integer, String>();
        if (userMap != null)
            for (Map.Entry<Integer, User>  entry : userMap.map.entrySet())
                 nameMap.put(entry.getKey(), entry.getValue().getName());
        return nameMap;
    }
}
