/*
 * Plugs phone numbers into the shared category change of ActionResourceCategoryChange by returning
 * a NumberResourceManager bound to the current connection and module id.
 */
package seltevo.billing.server.admin.resource.action;

import seltevo.billing.server.admin.resource.action.base.ActionResourceCategoryChange;
import seltevo.billing.server.admin.resource.bean.NumberResourceManager;

/**
 * Изменение категории номеров
 */
public class ActionNumberResourceCategoryChange extends ActionResourceCategoryChange
{
    @Override
    protected NumberResourceManager getResourceManager()
    {
        return new NumberResourceManager(con, mid);
    }
}
