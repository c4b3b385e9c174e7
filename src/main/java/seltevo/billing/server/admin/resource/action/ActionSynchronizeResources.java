/*
 * Resolves the module for mid through ModuleCache, builds a ResourceManager for that module's name
 * with newResourceManager, and runs syncResourceUse.
 */
package seltevo.billing.server.admin.resource.action;

import seltevo.billing.server.admin.resource.action.base.ActionBase;
import seltevo.billing.server.admin.resource.bean.ResourceManager;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;

public class ActionSynchronizeResources extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        BGModule module = ModuleCache.getInstance().getModule( mid );

        // Unlike the other actions, this one has no mid <= 0 check. A mid that ModuleCache cannot
        // resolve is the only case rejected.
        if( module == null )
            throw new BGIllegalArgumentException();

        // The module's name, not mid alone, is what newResourceManager uses to choose the manager.
        // mid and con are passed along with it.
        ResourceManager.newResourceManager( module.getName(), con, mid ).syncResourceUse();
    }
}
