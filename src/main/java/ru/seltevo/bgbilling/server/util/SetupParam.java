/*
 * Reads a few common settings. For the application name, a JVM system property app.name overrides
 * the configuration, and "UNDEF" is used when neither is set or no Setup exists; app.id and
 * moduleId each default to 0.
 */
package ru.seltevo.bgbilling.server.util;

import ru.seltevo.common.ParameterMap;

public class SetupParam
{
    public static final String getApplicationName()
    {
        return getApplicationName( Setup.getSetup() );
    }

    public static final String getApplicationName( Setup setup )
    {
        return System.getProperty( "app.name", setup != null ? setup.get( "app.name", "UNDEF" ) : "UNDEF" );
    }

    public static final int getApplicationId( ParameterMap setup )
    {
        return setup.getInt( "app.id", 0 );
    }

    public static final int getModuleId( ParameterMap setup )
    {
        return setup.getInt( "moduleId", 0 );
    }
}
