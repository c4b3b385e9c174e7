/*
 * Serves contract groups as a web service. Reads and saves go through a Directory obtained once at
 * startup, while filtered lists and deletion use ContractGroupDao.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.service;

import jakarta.annotation.PostConstruct;
import jakarta.jws.WebService;

import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractGroupService;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractGroupDao;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractGroupService")
public class ContractGroupServiceImpl
	extends AbstractService
	implements ContractGroupService
{
	private Directory<ContractGroup> groupDirectory;

	@PostConstruct
	void init() throws BGException
	{
		groupDirectory = context.getDirectory(ContractGroup.class, 0);
	}

	@Override
	public List<ContractGroup> contractGroupList(boolean all, String order)
		throws BGException
	{
		// When all is set, the order argument is ignored and the directory's full list is
		// returned. Otherwise ContractGroupDao.list gets all=false and the requested order.
		if (all)
		{
			return groupDirectory.list();
		}

		try(ContractGroupDao groupDao = new ContractGroupDao(getConnection()))
		{
			return groupDao.list(all, order);
		}
	}

	@Override
	public void contractGroupUpdate(ContractGroup contractGroup)
		throws BGException
	{
		groupDirectory.update(contractGroup);
	}

	@Override
	public ContractGroup contractGroupGet(int id)
		throws BGException
	{
		return groupDirectory.get(id);
	}

	@Override
	public void contractGroupDelete(Set<Integer> ids)
		throws BGException
	{
		// A null or empty set is rejected rather than treated as a no-op.
		if (ids == null || ids.size() == 0)
			throw new BGIllegalArgumentException();

		try(ContractGroupDao groupDao = new ContractGroupDao(getConnection()))
		{
			// Ids are deleted one at a time through a single DAO in the set's iteration order. An
			// exception stops the loop at that id.
			for(Integer id : ids)
			{
				groupDao.delete(id);
			}
		}
	}
}
