/*
 * Filters by a time type id looked up in TimeTypeCache. As in the time-of-day filter, only the
 * first matching node under each parent is accepted, tracked through a set stored on the request
 * per class.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import seltevo.billing.server.tariff.bean.TimeLimitSet;
import seltevo.billing.server.tariff.bean.TimeTypeCache;

import java.util.Calendar;
import java.util.Set;

import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.worker.ThreadContext;

public class TimeTypeFilterTariffTreeNode extends TariffTreeNode<AbstractTariffRequest<?>, TariffContext, TreeContext, ThreadContext>
{
    private int timeType;

    public TimeTypeFilterTariffTreeNode(int id, ParameterMap parameterMap)
    {
        super(id, parameterMap);

        timeType = parameterMap.getInt("time_type", 0);
    }

    @Override
    protected int executeImpl(final Long treeNodeId, final Long parentTreeNodeId, final AbstractTariffRequest<?> req,
            final TariffContext context, final TreeContext treeContext, final ThreadContext workerContext)
    {
        final Calendar time = req.getTime();
        final Set<Long> acceptedSet = req.getAcceptedSet(TimeTypeFilterTariffTreeNode.class);

        if (!acceptedSet.contains(parentTreeNodeId))
        {
            // Type 0 accepts without adding the parent to the set, so a later sibling of this
            // class can still accept under the same parent.
            if (timeType == 0)
            {
                return RESULT_OK;
            }
            else
            {
                final TimeLimitSet limitSet = TimeTypeCache.getLimitMap().get(timeType);

                // An unknown type id is logged on every call and then falls through to cancel.
                if (limitSet == null)
                    logger.error("Time type with id = " + timeType + " not found!");

                if (time != null && limitSet != null && limitSet.checkTime(time))
                {
                    acceptedSet.add(parentTreeNodeId);
                    return RESULT_OK;
                }
            }
        }

        return RESULT_CANCEL;
    }
}
