/*
 * Accepts a request only when it is not yet accepted and its time range id equals this node's
 * "time_range" parameter, which defaults to -1.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import ru.seltevo.common.ParameterMap;

public class TimeRangeFilterTariffTreeNode extends DefaultTariffTreeNode<AbstractTariffRequest<?>, TariffContext>
{
    private final int timeRange;

    public TimeRangeFilterTariffTreeNode(int id, ParameterMap parameterMap)
    {
        super(id, parameterMap);
        timeRange = parameterMap.getInt("time_range", -1);
    }

    @Override
    public int executeImpl(Long treeNodeId, AbstractTariffRequest<?> req, TariffContext context)
    {
        if (!req.isAccepted() && req.getTimeRangeId() == timeRange)
            return RESULT_OK;

        return RESULT_CANCEL;
    }
}
