/*
 * Keeps the parent's checks and its add-then-replace order, but makes both steps use the
 * multi-list calls of ContractParameterManager instead of the list-value ones.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.contract.bean.ContractParameterManager;

import java.sql.SQLException;

/**
 * The same for a multi-list parameter.
 */
public class ActionUpdateMultiListCustomValue extends ActionUpdateListCustomValue
{
    @Override
    protected int addValue(ContractParameterManager man, int pid, String title) throws SQLException
    {
        // A 0 passed as the first argument asks for a new value, as in the parent's addValue. The
        // returned id then goes to replace.
        return man.updateMultiListParameterValue(0, pid, title);
    }

    @Override
    protected void replace(ContractParameterManager man, int id, int pid, String customValue) throws SQLException
    {
        man.replaceMultiListCustomValues(id, pid, customValue);
    }
}
