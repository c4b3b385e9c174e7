/*
 * Null search strategy named "empty": it never touches the connection and always returns a new
 * empty list, used for disabled or unknown searches.
 */
package seltevo.billing.server.contract.bean.find;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;

public class SearchContractModuleEmpty extends SearchContractModule
{
	@Override
	public String getName()
	{
		return "empty";
	}

	@Override
	public List<Contract> findContracts(Connection con, SearchContract search, String param, Date date)
	{
		return new ArrayList<Contract>();
	}
}
