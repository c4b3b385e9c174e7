/*
 * Manages contract notes as a web service over one ContractNoteDao. Delete, update and get are
 * tied to the contract id the caller passes, so a note belonging to another contract is rejected
 * instead of being read, changed or deleted.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.service;

import jakarta.annotation.PostConstruct;
import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractNote;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractNoteService;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractNoteDao;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractNoteService")
public class ContractNoteServiceImpl
	extends AbstractService
	implements ContractNoteService
{
	private ContractNoteDao contractNoteDao;

	@PostConstruct
	void init()
	{
		// The DAO, and the connection obtained here, are kept for the life of this service
		// instance and shared by every call.
		contractNoteDao = new ContractNoteDao(getConnection());
	}

	@Override
	public List<ContractNote> contractNoteList(int contractId, boolean customer)
		throws BGException
	{
		return contractNoteDao.list(contractId, customer);
	}

	@Override
	public void contractNoteDelete(int contractId, int id)
		throws BGException
	{
		ContractNote cn = contractNoteDao.get(id);
		// Deletion requires the note to exist and to belong to contractId; a missing note, or one
		// belonging to another contract, gives BGIllegalArgumentException.
		if (cn != null && cn.getContractId() == contractId)
			contractNoteDao.delete(id);
		else
			throw new BGIllegalArgumentException();
	}

	@Override
	public int contractNoteUpdate(int contractId, ContractNote contractNote)
		throws BGException
	{
		if (contractNote == null)
		{
			throw new BGIllegalArgumentException("contractNotification");
		}
		else if (contractNote.getContractId() <= 0 || contractNote.getContractId() != contractId)
		{
			throw new BGIllegalArgumentException("contractId");
		}

		// The author is always set to the calling user, whatever the bean carried.
		contractNote.setUserId(userId);
		contractNoteDao.update(contractNote);
		// The id is read after update, so the caller gets the bean's id as it stands once update
		// returns.
		return contractNote.getId();
	}

	@Override
	public ContractNote contractNoteGet(int contractId, int contractNoteId)
		throws BGException
	{
		ContractNote cn = contractNoteDao.get(contractNoteId);
		// A missing note is returned as null; only a note belonging to another contract throws.
		if (cn != null && cn.getContractId() != contractId)
			throw new BGIllegalArgumentException();

		return cn;
	}
}
