/*
 * Base for processors, holding the application id, module id and server setup they run under, all
 * fixed at construction. The ids are either given directly or read from the setup through
 * SetupParam.
 */
package ru.seltevo.bgbilling.kernel.network.processor;

import ru.seltevo.bgbilling.server.util.DefaultServerSetup;
import ru.seltevo.bgbilling.server.util.SetupParam;

public abstract class Processor
{
    public final int applicationId;
    public final DefaultServerSetup setup;
    public final int moduleId;

    public Processor(final int applicationId, DefaultServerSetup setup, int moduleId)
    {
        this.applicationId = applicationId;
        this.setup = setup;
        this.moduleId = moduleId;
    }
    
    public Processor(DefaultServerSetup setup)
    {
        this.applicationId = SetupParam.getApplicationId(setup);
        this.setup = setup;
        this.moduleId = SetupParam.getModuleId(setup);
    }
}
