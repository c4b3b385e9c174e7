/*
 * Deletes one directory item chosen by the request's id and mode. Mode 3 is a contract parameter
 * group: the delete is refused with a message while any contract or contract pattern still counts
 * the group, and otherwise the group is removed through its DAO. Every other mode is mapped to a
 * table by getTable from ActionDirectoryBase, and the row with that id is deleted. A mode with no
 * table deletes nothing and reports no error.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.contract.bean.ContractManager;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractParameterGroupNameDao;
import ru.seltevo.bgbilling.kernel.contract.pattern.server.bean.ContractPatternDao;

public class ActionDeleteDirectoryItem extends ActionDirectoryBase
{
	@Override
    public void doAction()
			throws SQLException, BGException
    {
    	int id = getIntParameter("id", -1);
    	
    	if(id < 0){
    		throw new BGIllegalArgumentException();
    	}
    	int mode = getIntParameter("mode", -1);
    	
    	if(mode == 3)
    	{
    		ContractManager contractManager = new ContractManager(con);
            Map<Integer, Integer> contractMap = contractManager.getContractParameterGroupCountMap();
            contractManager.close();
            
            ContractPatternDao contractPatternManager = new ContractPatternDao(con);
            Map<Integer, Integer> patternMap = contractPatternManager.getPatternParameterGroupCountMap();
            
            // Both usage maps are checked before anything is deleted, so a group in use is kept.
            // For example, a contract count of 2 stops here, and the message shows that count.
            if (contractMap.containsKey(id) && contractMap.get(id) > 0) {
                throw new BGMessageException("Удаление не возможно, группа используется в договорах (" + contractMap.get(id) + ")");
            }
            
            if (patternMap.containsKey(id) && patternMap.get(id) > 0) {
                throw new BGMessageException("Удаление не возможно, группа используется в шаблонах (" + patternMap.get(id) + ")");
            }
            
            ContractParameterGroupNameDao contractParameterGroupNameDao = new ContractParameterGroupNameDao(con);
    		contractParameterGroupNameDao.delete(id);
    		contractParameterGroupNameDao.close();
    	}
    	else
    	{
            String table = getTable(mode);
            
            if (table != null) {
                // Only the table name is joined into the SQL, and it comes from getTable, not from
                // request text; the id is bound as a parameter.
                PreparedStatement ps = con.prepareStatement("DELETE FROM " + table + " WHERE id=?");
                ps.setInt(1, id);
                ps.executeUpdate();
                ps.close();
            }
    	}
    }
}
