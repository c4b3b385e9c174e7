/*
 * Writes the contacts of one contract phone parameter, chosen by cid and pid, as numbered
 * attributes of a phone element, plus a count and a number length setting.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.util.ArrayList;
import java.util.Optional;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrPhone;

public class ActionGetPhoneInfo extends ActionBase {

	@Override
	public void doAction() throws ru.seltevo.bgbilling.common.BGException {
		int pid = getIntParameter("pid", -1);

		// When either id is missing or not positive, nothing is written, not even the phone
		// element.
		if (cid <= 0 || pid <= 0)
			return;

		Element phone = createElement(rootNode, "phone");

		try (ContractDao contractDao = new ContractDao(con, userId))
		{
			Optional<EntityAttrPhone> contractParameterPhone = contractDao.getContractParameterPhone(cid, pid);
			int i = 0;
			// An absent parameter maps to an empty list, which gives count 0. Numbering starts at
			// 1, so suffixes run from 1 to count.
			for (EntityAttrPhone.PhoneContact phoneContact : contractParameterPhone.map(EntityAttrPhone::getContactList).orElse(new ArrayList<>()))
			{
				i++;

				// The prefix is looked up by parameter and position first, for example
				// phones.prefix.7.2 for the second contact of parameter 7. If that is unset, it
				// falls back to phones.prefix.2, and then to null.
				phone.setAttribute("pref"+i, setup.get("phones.prefix."+pid+"."+i, setup.get("phones.prefix."+i, null)));
				phone.setAttribute("phone"+i, phoneContact.getPhone());
				phone.setAttribute("format"+i, "");
				phone.setAttribute("comment"+i, phoneContact.getComment());
			}

			phone.setAttribute("count",String.valueOf(i));
			phone.setAttribute("customLengthNumber", setup.get("phones.customLengthNumber", "11"));
		}
	}

}
