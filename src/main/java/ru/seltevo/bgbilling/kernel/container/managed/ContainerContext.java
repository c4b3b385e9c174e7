/*
 * Carries what a container gives its code for one call: the JNDI environment, a module-specific
 * naming context, the global and module setup, the connection set passed to DefaultContext, and
 * the module and user ids. The naming context and module setup may arrive as null and are then
 * resolved on first use and kept.
 */
package ru.seltevo.bgbilling.kernel.container.managed;

import javax.naming.Context;

import ru.seltevo.bgbilling.kernel.base.server.DefaultContext;
import ru.seltevo.bgbilling.kernel.container.resource.ResourceManager;
import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.sql.ConnectionSet;

public abstract class ContainerContext
    extends DefaultContext
{
    private final Context environment;
    private Context namingContext;
    private final int moduleId;
    private final int userId;
    protected final Setup setup;

    private ModuleSetup moduleSetup;

    ResourceManager resourceManager;

    public ContainerContext(
    		Context environment,
    		Context namingContext,
    		Setup setup,
    		ModuleSetup moduleSetup,
    		ConnectionSet connectionSet,
    		int moduleId,
    		int userId,
    		ResourceManager resourceManager)
    {
        super( connectionSet );
        this.environment = environment;
        this.namingContext = namingContext;
        this.moduleId = moduleId;
        this.userId = userId;
        this.setup = setup;
        this.moduleSetup = moduleSetup;
        this.resourceManager = resourceManager;
    }

    public Context getNamingContext()
    {
    	if( namingContext == null ) {
	        if( moduleId > 0 ) {
	            try {
	            	// For module 3 the entry named "3" is looked up in the global environment; any
	            	// failure, including a missing entry, falls back to the base environment.
	            	namingContext = (Context) Setup.getEnvironment().lookup( String.valueOf( moduleId ) );
	            } catch( Exception e ) {
	            	namingContext = environment;
	            }
	        } else {
	        	// Module ids of zero or less have no naming context of their own.
	        	namingContext = environment;
	        }
	    }
        return namingContext;
    }

    public ModuleSetup getModuleSetup()
    {
    	if( moduleSetup == null ) {
    		// Loaded from the global setup once and reused by later calls.
    		moduleSetup = setup.getModuleSetup( moduleId );
    	}

    	return moduleSetup;
    }

    public Context getEnvironment()
    {
        return environment;
    }

    public int getModuleId()
    {
        return moduleId;
    }

    public int getUserId()
    {
        return userId;
    }

    public Setup getSetup()
    {
        return setup;
    }
}
