/*
 * Queries the tariff module's TariffTreeManager action for information about a tree, sending the
 * requests through the active database entry's TransferData. getTreeInfo sends the command "info"
 * with the tree id and returns the response's root element, or null when no document comes back.
 */
package seltevo.billing.module.tariff;

import seltevo.billing.module.admin.DBInfo;
import seltevo.billing.module.common.DBInfoManager;
import seltevo.billing.module.common.TransferData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.bean.Request;

public class TariffTreeManager
{
	public static final int TREE_FOR_TP = 1;
	public static final int TREE_FOR_CID = 2;
	private TransferData TD;

	public TariffTreeManager()
	{
		DBInfo dbInfo = DBInfoManager.getManager().getActiveDBInfo();
		// TD stays null when there is no active database entry. The call in sendRequestAndGetDoc
		// then throws, its catch swallows the exception, and getTreeInfo returns null.
		TD = dbInfo != null ? dbInfo.getTransferData() : null;
	}

	private Document sendRequestAndGetDoc(Request req)
	{
		Document doc = null;
		try 
		{
			TD.postData(req);
			doc = TD.getDocument();
		} 
		catch (Exception e) {}
		return doc;
	}

	public Element getTreeInfo(int tree_id)
	{
		Element result = null;
		Request req = getRequest();

		req.setAttribute("command", "info");
		req.setAttribute("tree_id", String.valueOf(tree_id));
		
		Document doc = sendRequestAndGetDoc(req);
		if (doc != null)
			result = doc.getDocumentElement();
		return result;
	}

	private Request getRequest()
	{
		Request request = new Request();
		request.setModule("tariff");
		request.setAction("TariffTreeManager");
		return request;
	}


}
