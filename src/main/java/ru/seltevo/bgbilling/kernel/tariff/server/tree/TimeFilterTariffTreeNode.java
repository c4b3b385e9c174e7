/*
 * Lets a request through only when its time matches one of the node's TimeLimits, and records the
 * acceptance per parent node in the request. Because of that record, only the first matching
 * filter under a given parent returns OK. When accepting, the node can also set a time range id on
 * the request, which TimeRangeFilterTariffTreeNode nodes compare against.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import seltevo.billing.server.tariff.TimeLimits;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;
import ru.seltevo.common.worker.ThreadContext;

/**
 * Фильтрация по времени суток.
 *
 */
public class TimeFilterTariffTreeNode extends TariffTreeNode<AbstractTariffRequest<?>, TariffContext, TreeContext, ThreadContext>
{
    private final List<TimeLimits> _timeLimits = new ArrayList<TimeLimits>();
    private final int timeRange;

    public TimeFilterTariffTreeNode(int id, ParameterMap parameterMap)
    {
        super(id, parameterMap);
        for (Map.Entry<String, String> values : parameterMap.entrySet())
        {
            // Every parameter whose key parses as a non-negative integer becomes one TimeLimits.
            // Keys such as "time_range" are not turned into limits. For example, keys "0", "1" and
            // "time_range" yield two limits.
            if (Utils.parseInt(values.getKey(), -1) >= 0)
            {
                String limitStr = values.getValue();

                _timeLimits.add(new TimeLimits(limitStr));
            }
        }

        timeRange = parameterMap.getInt("time_range", -1);
    }

    private boolean checkTime(Calendar time)
    {
        boolean result = false;
        int size = _timeLimits.size();
        // A node with no limits accepts any time.
        if (size == 0)
        {
            result = true;
        }
        else
        {
            for (int i = 0; i < size; i++)
            {
                TimeLimits tl = _timeLimits.get(i);
                if ((result = tl.checkDate(time)))
                    break;
            }
        }

        return result;
    }

    @Override
    protected int executeImpl(final Long treeNodeId, final Long parentTreeNodeId, final AbstractTariffRequest<?> req,
            final TariffContext context, final TreeContext treeContext, final ThreadContext workerContext)
    {
        final Calendar time = req.getTime();
        // The set is shared by all nodes of this class for one request and is keyed by parent id.
        // Once a sibling under the same parent has accepted, the later siblings cancel. A null
        // request time always cancels.
        final Set<Long> acceptedSet = req.getAcceptedSet(TimeFilterTariffTreeNode.class);

        if (time != null && !acceptedSet.contains(parentTreeNodeId) && checkTime(time))
        {
            // Only positive values are written, so the default of -1 leaves the request's range id
            // as it was.
            if (timeRange > 0)
                req.setTimeRangeId(timeRange);

            acceptedSet.add(parentTreeNodeId);

            return RESULT_OK;
        }

        return RESULT_CANCEL;
    }
}
