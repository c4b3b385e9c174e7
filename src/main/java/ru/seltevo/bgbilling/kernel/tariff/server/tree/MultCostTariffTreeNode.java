/*
 * Scales the cost already set on a tariff request by a multiplier, as one node of a tariff tree.
 * The multiplier comes from the node settings or, in "var" mode, from a contract tariff variable
 * fetched by id from the request. The product replaces serviceCost.cost in place, so any node run
 * later sees the scaled figure.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import java.math.BigDecimal;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffVar;
import ru.seltevo.common.ParameterMap;

public class MultCostTariffTreeNode
	extends DefaultTariffTreeNode<AbstractTariffRequest<?>, TariffContext>
{
	private static final Logger logger = LogManager.getLogger();

	private final BigDecimal multiplicand;
	/* "const" - множитель из конфигурации, "var" - множитель из тарифной переменной договора */
	protected final String multMode;
	protected final int tariffVarId;

	public MultCostTariffTreeNode(int id, ParameterMap conf)
	{
		super(id, conf);

		// A missing "value" gives 1, so a node without it leaves the cost as it is.
		this.multiplicand = conf.getBigDecimal("value", BigDecimal.ONE);
		this.multMode = conf.get("multMode", "const");
		this.tariffVarId = conf.getInt("tariffVarId", 0);

		if (logger.isDebugEnabled())
			logger.debug("multiplicand = " + multiplicand + "; multMode = " + multMode + "; tariffVarId = " + tariffVarId);
	}

	@Override
	public int executeImpl(Long treeNodeId, AbstractTariffRequest<?> tariffRequest, TariffContext tariffContext)
	{
		// A null cost is left null and the node returns 0.
		if (tariffRequest.serviceCost.cost != null)
		{
			BigDecimal inMultiplicand = multiplicand;
			if ("var".equals(multMode))
			{
				ContractTariffVar contractTariffVar = tariffRequest.getContractTariffVar(tariffVarId);
				// With no such variable on the contract, the configured multiplier is kept; a null
				// variable value falls back to its default.
				if (contractTariffVar != null)
				{
					String value = contractTariffVar.getValue();
					inMultiplicand = new BigDecimal(value == null ? contractTariffVar.getDefaultValue() : value);
				}
			}

			if (logger.isDebugEnabled())
				logger.debug("tariffRequest.serviceCost.cost(before) = " + tariffRequest.serviceCost.cost);

			// Rounded to the context precision; for example, cost 100 times multiplier 1.5 gives
			// 150.
			tariffRequest.serviceCost.cost = tariffRequest.serviceCost.cost.multiply(inMultiplicand, tariffContext.mc);

			if (logger.isDebugEnabled())
				logger.debug("tariffRequest.serviceCost.cost(after) = " + tariffRequest.serviceCost.cost);

			return 1;
		}
		else
			return 0;

	}
}
