/*
 * Handles cost map edit requests. Each public method reads its parameters from req and checks that
 * the map id is positive and that the code or data text is not blank. It then opens a
 * CostMapManager on the action's connection and module id in try-with-resources and makes one call
 * to it. When a check fails, a BGMessageException with a user-facing error text is thrown and
 * nothing is written.
 */
package ru.seltevo.bgbilling.kernel.base.phone.server.action;

import java.math.BigDecimal;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.CostMapItem;
import ru.seltevo.bgbilling.kernel.base.phone.server.bean.CostMapManager;
import ru.seltevo.bgbilling.kernel.container.web.action.AbstractAction;
import ru.seltevo.common.Utils;

public class ActionCostMap
    extends AbstractAction
{
    public ActionCostMap()
    {
        super( null );
    }

    public void updateItem()
        throws BGException
    {
        // A missing costMapId defaults to -1, so the check below rejects it, just as it rejects
        // zero.
        int costMapId = req.getInt("costMapId", -1);
        String code = req.get("code", null);
        BigDecimal cost = req.getBigDecimal("cost", null);

        if (costMapId > 0 && !Utils.isBlankString(code))
        {
            // Only code and cost are set here, but the manager's update also writes the item's
            // title and comment columns from this item.
            CostMapItem item = new CostMapItem();
            item.setCode(code);
            item.setCost(cost);

            try (CostMapManager costMapManager = new CostMapManager(con, moduleId))
            {
                costMapManager.updateItem(costMapId, item);
            }
        }
        else
        {
            throw new BGMessageException("Ошибка параметра запроса!");
        }
    }

    public void deleteItem()
        throws BGException
    {
        int costMapId = req.getInt("costMapId", -1);
        String code = req.get("code", null);

        if (costMapId > 0 && !Utils.isBlankString(code))
        {
            try (CostMapManager costMapManager = new CostMapManager(con, moduleId))
            {
                costMapManager.deleteItem(costMapId, code);
            }
        }
        else
        {
            throw new BGMessageException("Ошибка параметра запроса!");
        }
    }

    public void importMap()
            throws BGException
    {
        int costMapId = req.getInt("costMapId", -1);
        // An absent or non-positive update value gives false, so the manager deletes every item of
        // the map before loading the data; a positive value merges into the existing items
        // instead.
        boolean update = req.getInt("update", -1) > 0;
        String prefix = req.get("prefix", null);
        String data = req.get("data", null);

        if (costMapId > 0 && !Utils.isBlankString(data))
        {
            try (CostMapManager costMapManager = new CostMapManager(con, moduleId))
            {
                costMapManager.importMap(costMapId, data, prefix, update);
            }
        }
        else
        {
            throw new BGMessageException("Ошибка параметра запроса!");
        }
    }
}
