/*
 * Validates "pid" and "customValue", turns the "id" parameter into a list value id, then replaces
 * the custom value with it. The two steps, addValue and replace, are protected hooks, so a
 * subclass can point them at another parameter type and keep the checks and their order.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;
import seltevo.billing.server.contract.bean.ContractParameterManager;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

/**
 * Replaces a custom value of a list-type contract parameter ("pid", "customValue") on all contracts by the list value
 * "id"; id 0 first adds "title" to the list.
 */
public class ActionUpdateListCustomValue extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        int pid = getIntParameter("pid", -1);
        String customValue = getParameter("customValue", null);
        if(pid <= 0 || customValue == null)
            throw new BGIllegalArgumentException();

        ContractParameterManager man = new ContractParameterManager(con);
        int id = getIntParameter("id", -1);
        // An id of exactly 0 means "make a new list value first". The id returned by
        // updateListValue then replaces the custom value.
        if(id == 0)
            id = addValue(man, pid, getParameter("title", ""));
        // A missing id (default -1), or an add that returns 0 or less, ends without replacing
        // anything and without an error.
        if(id > 0)
            replace(man, id, pid, customValue);
    }

    protected int addValue(ContractParameterManager man, int pid, String title) throws SQLException
    {
        return man.updateListValue(0, pid, title);
    }

    protected void replace(ContractParameterManager man, int id, int pid, String customValue) throws SQLException
    {
        man.replaceCustomListValue(id, pid, customValue);
    }
}
