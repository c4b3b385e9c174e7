/*
 * Lists the folders of the contract archive through a ContractRemover rooted at "/", adding each
 * folder as a list item.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.ContractRemover;
import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;

//  архив договоров
public class ActionArchiveFoldersList extends ActionBase
{
	@Override
	public void doAction() throws SQLException, BGException
	{

		Element foldersEl = createElement(rootNode, "folder_list");

		ContractRemover cr = new ContractRemover(con, "/");
		for(String folder : cr.getFolders())
		{
			// The folder name serves as both the item id and its title.
			addListItem(foldersEl, folder, folder);
		}
		cr.close();
	}
}
