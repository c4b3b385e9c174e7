package ru.seltevo.bgbilling.server.util;

import java.sql.Connection;

import ru.seltevo.common.Preferences;

/**
 * Settings of one module: the active config of table module_config for its id.
 */
public class ModuleSetup
    extends Preferences
{
    public ModuleSetup(Connection con, int moduleId)
    {
        // Read once, here; the connection is not kept.
        loadModuleSetup(con, moduleId, data);
    }
}
