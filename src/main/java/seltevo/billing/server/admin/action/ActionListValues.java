/*
 * Writes the possible values of the parameter given by pid as items of a "values" element. The
 * values come from ContractParameterManager.getListValues and keep its order.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;
import seltevo.billing.server.contract.bean.ContractParameterManager;

import java.sql.SQLException;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.IdTitle;

public class ActionListValues
extends ActionBase
{
    @Override
    public void doAction()
    throws SQLException,
           BGException
    {
        Element values = createElement(rootNode, "values");

        int pid = getIntParameter("pid", -1);

        // The values element already exists, so a missing or non-positive pid returns it empty
        // without creating the manager.
        if (pid <= 0) {
            return;
        }

        ContractParameterManager manager = new ContractParameterManager(con);
        // Метод возвращает список с возможными значениями параметра с указанным ID
        List<IdTitle> list = manager.getListValues(pid);
        for (IdTitle elem : list) {
            // Ids are converted with String.valueOf because addListItem takes string ids here.
            addListItem(values, String.valueOf(elem.getId()), elem.getTitle());
        }
    }
}
