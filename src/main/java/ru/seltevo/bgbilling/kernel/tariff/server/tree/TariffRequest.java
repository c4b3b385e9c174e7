package ru.seltevo.bgbilling.kernel.tariff.server.tree;

/**
 * Запрос для законченной реализации на основе дерева тарифных планов.
 */
public class TariffRequest
	extends AbstractTariffRequest<ServiceCost>
{
	/**
	 * Fixes the request's cost type to ServiceCost.
	 */
	public TariffRequest( int moduleId, int contractId, int sessionId )
	{
		super( moduleId, contractId, sessionId );
	}
}
