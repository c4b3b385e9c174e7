/*
 * Creates or edits a contract parameter definition. A positive pt with id at or below 0 creates a
 * new parameter of that type; otherwise the existing one is loaded by id. The title and four
 * boolean flags are copied from the request and saved. Two parameter-group events are then
 * published after commit.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractParameterGroupAttrModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractParameterGroupModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPref;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPrefType;
import ru.seltevo.bgbilling.kernel.contract.param.server.bean.ContractParameterPrefDao;

/**
 * Редактирование параметра договора
 */
@Deprecated
public class ActionUpdateContractParameter extends ActionBase {

    public void doAction() throws SQLException, BGException {
        int id = getIntParameter("id", 0);
        // The default -1 means no type was given, which sends the request down the edit path.
        int pt = getIntParameter("pt", -1);

        String title = getParameter("title");

        if(title == null)
            throw new BGIllegalArgumentException();

        ContractParameterPrefDao dao = new ContractParameterPrefDao(con);
        ContractParameterPref pref = null;

        // создание нового параметра, иначе редактирование существующего
        if(id <= 0 && pt > 0){
            pref = new ContractParameterPref();
            pref.setType(ContractParameterPrefType.getType(pt));
        } else {
            pref = dao.get(id);
        }

        // All four flags are overwritten on every save; any flag absent from the request becomes
        // false.
        pref.setTitle(title);
        pref.setHistory(getBooleanParameter("history", false));
        pref.setWrite(getBooleanParameter("write", false));
        pref.setRead(getBooleanParameter("read", false));
        pref.setAlwaysVisible(getBooleanParameter("alwaysVisible", false));

        // The same update call serves new and existing parameters. dao.close runs only when update
        // returns normally.
        dao.update(pref);

        dao.close();

        // Both events go out after commit, the attribute event first and the group event second.
        context.publishAfterCommit(new ContractParameterGroupAttrModifiedEvent(userId, null, null));
        context.publishAfterCommit(new ContractParameterGroupModifiedEvent(userId, null, null));
    }
}
