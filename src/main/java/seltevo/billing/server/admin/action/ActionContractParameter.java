/*
 * Returns the settings of one contract parameter as a parameter element: its numeric type id, its
 * title and its read, write, history and always-visible flags.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPref;
import ru.seltevo.bgbilling.kernel.contract.param.server.bean.ContractParameterPrefDao;

public class ActionContractParameter extends ActionBase {

	public void doAction() throws SQLException, BGException {
		int id = getIntParameter( "id", -1 );

		// Ids of zero or less, including a missing id, are rejected before any database access.
		if( id <= 0 ){
			throw new BGIllegalArgumentException();
		}

		// try-with-resources closes the DAO even when get throws.
		try (ContractParameterPrefDao contractParameterPrefDao = new ContractParameterPrefDao(con)) {
		
			ContractParameterPref parameterPref = contractParameterPrefDao.get(id);
			// An unknown id leaves the response without a parameter element instead of failing.
			if (parameterPref != null) {
				Element parameter = createElement( rootNode, "parameter" );
					parameter.setAttribute( "pt", String.valueOf( parameterPref.getType().getId() ) );
					parameter.setAttribute("title", parameterPref.getTitle());
					parameter.setAttribute("read", String.valueOf( parameterPref.isRead() ));
					parameter.setAttribute("write", String.valueOf( parameterPref.isWrite() ) );
					parameter.setAttribute("history", String.valueOf( parameterPref.isHistory() ) );
					parameter.setAttribute("alwaysVisible", String.valueOf( parameterPref.isAlwaysVisible() ) );
				
			}
		}
	}
}
