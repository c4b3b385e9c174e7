/*
 * Matches the caller number against the node's prefix ranges, strips the matched prefix and passes
 * the remainder to the children, so nested nodes can match further digits.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import java.util.Map;

import ru.seltevo.bgbilling.common.bean.RangeParser;
import ru.seltevo.common.Utils;

public class NFromPrefixTariffTreeNode extends DefaultTariffTreeNode
{
	private RangeParser rangeParser;

	@Override
	public void init(String data, int deep, int nodeId)
	{
		super.init(data, deep, nodeId);
		Map<String, String> dataHash = getDataInHash();
		try
		{
			// A parse failure leaves rangeParser null, and then processRequest forwards only reset
			// requests.
			rangeParser = new RangeParser(Utils.maskNull(dataHash.get("prefix")));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void processRequest(TariffRequest request)
	{
		String phone = (String) request.getRequestParam("phone_from");
		String action = (String) request.getRequestParam("action");
		if (action != null && action.equals("reset"))
		{
			processForChilds(request);
		}
		else

		if (phone != null && rangeParser != null && !request.wasAccepted())
		{
			// A remainder left by an outer prefix node is matched first; the full phone_from is
			// used only when no remainder exists yet.
			String phoneRest = (String) request.getRequestParam("phone_from_rest");
			if (phoneRest == null)
			{
				phoneRest = phone;
			}

			RangeParser.CheckResult result = rangeParser.checkPrefixWithResult(phoneRest);
			if (result.result == true)
			{
				phoneRest = phoneRest.substring(result.length);
				request.setRequestParam("phone_from_rest", phoneRest);
				processForChilds(request);
				// Accepted is set only after the children have run, so the children still see the
				// request as unaccepted. For example, prefix 495 on phone_from 4951234567 leaves
				// phone_from_rest 1234567.
				request.setAccepted();
			}
		}
	}
}
