package seltevo.billing.server.util;

import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;

/**
 * Base of the settings objects that {@link Setup#getConfig(int, Class)} builds once per module and keeps until the
 * module config is reloaded; a subclass reads what it needs in its constructor.
 */
public abstract class Config
{
    /**
     * Nothing is read here. Subclasses read their own settings from these arguments.
     */
    protected Config(int moduleId, ParameterMap moduleSetup, Setup setup)
    {
    }
}
