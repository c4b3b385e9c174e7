/*
 * Removes the module subtree for the request's module id from the tree given by 'tree' and records
 * a tariff tree update event.
 */
package seltevo.billing.server.tariff.action;

import seltevo.billing.server.tariff.TariffTreeBuilder;
import seltevo.billing.server.tariff.action.base.ActionBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.tariff.server.event.TariffTreeModifiedEvent;
import ru.seltevo.common.Utils;

/**
 * Действие для удаления модульного дерева тарифа.
 * События {@link TariffTreeModifiedEvent} собираются до удаления
 * и публикуются после фиксации транзакции.
 */
public class ActionDeleteMtree extends ActionBase
{

    @Override
    public void doAction()
            throws SQLException, BGException
    {
        int treeId = getIntParameter("tree", -1);

        // Both ids must be positive; otherwise the request is rejected as an illegal argument.
        if (treeId > 0 && mid > 0)
        {
            List<TariffTreeModifiedEvent> events = new ArrayList<TariffTreeModifiedEvent>();
            // Event collection uses its own builder instance and must stay ahead of the
            // deleteMtree call.
            new TariffTreeBuilder(con).getMtreeModifiedEvents(treeId, userId, events);

            TariffTreeBuilder ttb = new TariffTreeBuilder(con);
            String error = ttb.deleteMtree(treeId, mid);
            // A non-blank error string from deleteMtree aborts with BGException, so no update
            // event is recorded and no collected event is published.
            if (Utils.notBlankString(error))
            {
                throw new BGException(error);
            }
            ttb.createPersonalTariffTreeUpdateEvent(userId, -1, -1, treeId, context);

            for (TariffTreeModifiedEvent event : events)
            {
                context.publishAfterCommit(event);
            }
        }
        else
        {
            throw new BGIllegalArgumentException();
        }

    }

}
