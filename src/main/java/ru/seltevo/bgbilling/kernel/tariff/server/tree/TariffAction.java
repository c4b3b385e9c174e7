/*
 * Single-method contract for running an action against a tariff request and context.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

public interface TariffAction
{
	int executeAction(TariffRequest tariffRequest, TariffContext tariffContext);
}
