/*
 * Sets a contract's password, either from "value" or, when "set_pswd" is non-blank, from one
 * generated from setup. When updatePassword returns true, it logs the change with the time,
 * contract and user. cid is the field inherited from ActionBase and is not read from this request.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.util.Date;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPasswordLogItem;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractPasswordLogDao;
import ru.seltevo.bgbilling.server.util.PswdGen;
import ru.seltevo.common.Utils;

public class ActionUpdateContractPassword extends ActionBase
{

	@Override
	public void doAction() throws BGException
	{
		String value = getParameter("value", "");
		// Any non-blank set_pswd switches to generation, and the generated password replaces
		// whatever "value" held.
		boolean isPswdAuto = Utils.notBlankString(getParameter("set_pswd"));

		if (isPswdAuto)
		{
			value = PswdGen.generatePassword(setup);
		}

		// This check comes after generation, so a rejected request has already generated a
		// password that is then discarded.
		if (cid < 0)
			throw new BGIllegalArgumentException();

		if (updatePassword(value, value, isPswdAuto))
		{
			try (ContractPasswordLogDao dao = new ContractPasswordLogDao(con))
			{
				dao.addContractPasswordLogItem(ContractPasswordLogItem.builder()
							.setDatetime(new Date())
							.setContractId(cid)
							.setUserId(userId)
							.build());
			}
		}
	}
}
