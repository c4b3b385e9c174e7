/*
 * Accepts or rejects a tariff tree branch by the tariff options the contract has at the request
 * time, using option lists cached in the tariff context. An accepting node records its parent id
 * in a per-request set shared by every node of this class.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import java.util.HashSet;
import java.util.Set;

import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.ContractTariffOptionList;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.worker.ThreadContext;

public class OptionTariffTreeNode
	extends TariffTreeNode<AbstractTariffRequest<?>, TariffContext, TreeContext, ThreadContext>
{
	private final Set<Integer> options;
	private final boolean modeOr;

	public OptionTariffTreeNode(int id, ParameterMap conf)
	{
		super(id, conf);

		options = new HashSet<>(Utils.toIntegerList(conf.get("options", "")));

		modeOr = conf.getInt("mode", 0) == 0;
	}

	@Override
	protected int executeImpl(Long treeNodeId, Long parentTreeNodeId, AbstractTariffRequest<?> req, TariffContext ctx, TreeContext treeContext, ThreadContext workerContext)
	{
		// With no options configured, the node passes only the first time it runs under a given
		// parent in a request, and fails if a sibling of this class already recorded that parent.
		if (options.size() == 0)
		{
			Set<Long> acceptedSet = req.getAcceptedSet(OptionTariffTreeNode.class);
			if (!acceptedSet.contains(parentTreeNodeId))
			{
				acceptedSet.add(parentTreeNodeId);
				return 1;
			}
			return 0;
		}

		ContractTariffOptionList options = ctx.getContractTariffOptionList(req.getConnectionSet(), req.contractId);
		// A null list, as after a failed load, rejects the branch.
		if (options == null)
			return 0;

		if (modeOr)
		{
			// Mode 0, the default, checks with contains against the time in milliseconds; any
			// other mode uses containsAll with a Date.
			if (!options.contains(TimeUtils.convertCalendarToDate(req.getTime()).getTime(), this.options))
				return 0;
		}
		else
		{
			if (!options.containsAll(TimeUtils.convertCalendarToDate(req.getTime()), this.options))
				return 0;
		}

		Set<Long> acceptedSet = req.getAcceptedSet(OptionTariffTreeNode.class);
		acceptedSet.add(parentTreeNodeId);

		return 1;
	}
}
