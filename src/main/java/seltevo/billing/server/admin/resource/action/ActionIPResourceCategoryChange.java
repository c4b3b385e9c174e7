/*
 * Plugs IP resources into the shared category change of ActionResourceCategoryChange by returning
 * an IPN resource manager bound to the current connection and module id.
 */
package seltevo.billing.server.admin.resource.action;

import seltevo.billing.server.admin.resource.action.base.ActionResourceCategoryChange;

import ru.seltevo.bgbilling.modules.ipn.server.bean.IPNResourceManager;

/**
 * Изменение категории IP ресурсов
 */
public class ActionIPResourceCategoryChange extends ActionResourceCategoryChange
{
    @Override
    protected IPNResourceManager getResourceManager()
    {
        return new IPNResourceManager(con, mid);
    }
}
