/*
 * Creates one shared instance on the first getInstance call and returns that same instance on
 * every later call; the class holds no other state.
 */
package ru.seltevo.bgbilling.kernel.database.server.bean;

public class SubsystemTables
{
    /** Single obj */
    private static SubsystemTables subsystemTables = null;

    private SubsystemTables() {}

    public static SubsystemTables getInstance()
    {
        if (subsystemTables == null)
        {
            subsystemTables = new SubsystemTables();
        }
        return subsystemTables;
    }
}
