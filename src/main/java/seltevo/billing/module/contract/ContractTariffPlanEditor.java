/*
 * Tariff editor for contract tariff plans: it asks the base editor to show a module box and adds
 * no parameters to requests.
 */
package seltevo.billing.module.contract;

import seltevo.billing.module.tariff.TariffEditor;

import ru.seltevo.bgbilling.common.bean.Request;

/**
 * Редактор тарифных планов договора.
 */
public class ContractTariffPlanEditor extends TariffEditor
{
	@Override
	protected boolean needModuleBox()
	{
		return true;
	}
	
	@Override
	protected void addParamsToRequest( Request r )
	{
		
	}
}
