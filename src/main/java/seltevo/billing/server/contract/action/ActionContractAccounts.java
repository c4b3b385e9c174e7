/*
 * Computes the account part of the balance for the requested period, using the inherited
 * balanceAccount with a ContractDao opened for user 0.
 */
package seltevo.billing.server.contract.action;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;

//  расчет баланса
public class ActionContractAccounts extends ActionContractBalanceBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{
		ContractDao contractDao = new ContractDao(con, 0);
		balanceAccount(getPeriod(), contractDao);
		contractDao.close();
	}
}
