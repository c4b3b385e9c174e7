/*
 * Web action behind the contract payment page: execute fills the result parameters the page needs,
 * namely title, view path, sum limits, customer address and payment methods, and, when the request
 * asks for the body, forwards to the payment view.
 */
package ru.seltevo.bgbilling.kernel.contract.basic.server.action.web;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.WebAction;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.WebOperation;
import ru.seltevo.bgbilling.kernel.container.web.action.AbstractAction;
import ru.seltevo.bgbilling.kernel.contract.basic.server.bean.Constants;

@WebAction(title="Оплата")
public class ActionPayment
	extends AbstractAction
{
	public ActionPayment()
	{
		super( "contract");
	}

	@Override
	@WebOperation(title = "Основная страница")
	public void execute()
		throws BGException
	{
		setResultParam("pageTitle", getPageTitle(1, moduleName));
		setResultParam("jspPage", "contract/contract_payment.jsp");

		setMinMaxSum( moduleName, Constants.class);
		setCustomerAddress(moduleName, Constants.class);
		setModulePaymentMethods();

		// The getBody flag defaults to false, so the forward happens only when the request sets it
		// explicitly.
		if (req.getBoolean("getBody", false)) {
			requestDispatcher(moduleName, "../contract/contract_payment");
		}
	}

	@WebOperation(title = "Оплата")
	public void pay()
		throws BGException
	{

	}
}
