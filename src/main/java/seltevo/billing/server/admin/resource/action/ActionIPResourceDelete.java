/*
 * Deletes the IP resource given by the id parameter. It first asks the resource manager whether
 * the resource was ever used, and refuses with a user message when it was.
 */
package seltevo.billing.server.admin.resource.action;

import seltevo.billing.server.admin.resource.action.base.ActionBase;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.modules.ipn.server.bean.IPNResourceManager;
import ru.seltevo.common.Utils;

/**
 * Удаление IP ресурсов
 */
public class ActionIPResourceDelete extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        // The id is kept as a string and passed to the manager as is; only a blank value is
        // rejected.
        String id = getParameter("id");
        if(Utils.isBlankString(id) || mid <= 0)
            throw new BGIllegalArgumentException();

        // The usage check runs before the delete, so a resource with recorded uses is never
        // removed here.
        boolean wasUsed = new IPNResourceManager(con, mid).wasResourceUsed(id);
        if(wasUsed)
            throw new BGMessageException(
                "Ресурс был использован, можно удалить только после удаления использований");

        new IPNResourceManager(con, mid).deleteResource(id);
    }
}
