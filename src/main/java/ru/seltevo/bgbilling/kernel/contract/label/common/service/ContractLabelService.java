/*
 * Declares the SOAP web service for contract labels: reading and writing the label tree and its
 * items, per user or per contract; reading and setting the label ids of a contract; syncing labels
 * with groups; and counting the contracts that carry a label. @XmlSeeAlso registers
 * ContractLabelItem with the XML binding so tree items can travel in requests and replies. Every
 * operation declares BGException and BGMessageException.
 */
package ru.seltevo.bgbilling.kernel.contract.label.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.label.common.bean.ContractLabelItem;

@WebService
@XmlSeeAlso(ContractLabelItem.class)
public interface ContractLabelService
{

	@WebMethod
	List<ContractLabelItem> getContractLabelTreeItemListForUser(@WebParam(name = "userId") int userId)
		throws BGException, BGMessageException;

	@WebMethod
	List<ContractLabelItem> getContractLabelTreeItemList(@WebParam(name = "contractId") int contractId, boolean arg1)
		throws BGException, BGMessageException;


	@WebMethod
	List<Integer> getContractLabelIds(@WebParam(name = "contractId") int contractId)
		throws BGException, BGMessageException;


	/**
	 * The id list is unnamed as well, so its elements travel as arg1 after contractId.
	 */
	@WebMethod
	void setContractLabelIds(@WebParam(name = "contractId") int contractId, List<Integer> labelIds)
		throws BGException, BGMessageException;


	@WebMethod
	void setContractLabelTreeItemList(@WebParam(name = "contractId") int contractId, List<ContractLabelItem> items)
		throws BGException, BGMessageException;

	@WebMethod
	int updateContractLabelTreeItem(ContractLabelItem contractLabelItem)
		throws BGException, BGMessageException;


	@WebMethod
	void updateContractLabelTreeItems(List<ContractLabelItem> contractLabelItems)
		throws BGException, BGMessageException;


	@WebMethod
	void removeContractLabelTreeItem(int itemId)
		throws BGException, BGMessageException;


	@WebMethod
	ContractLabelItem getContractLabelTree()
		throws BGException, BGMessageException;

	@WebMethod
	void syncLabelAndGroupDirectory()
		throws BGException, BGMessageException;

	@WebMethod
	void syncLabelAndGroupContract(@WebParam(name = "contractId") int contractId)
		throws BGException, BGMessageException;

	/**
	 * Количество контрактов, для которых установлена метка
	 * @param labelId - id метки
	 */
	@WebMethod
	int getContractCountByLabel(@WebParam(name = "labelId") int labelId)
		throws BGException, BGMessageException;
}
