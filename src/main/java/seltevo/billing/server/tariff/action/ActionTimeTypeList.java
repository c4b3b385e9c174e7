/*
 * Fills rootNode with the time types read by TimeTypeManger, formatted by the inherited buildList.
 */
package seltevo.billing.server.tariff.action;

import seltevo.billing.server.tariff.action.base.ActionBase;
import seltevo.billing.server.tariff.bean.TimeTypeManger;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Список условий.
 */
public class ActionTimeTypeList extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        buildList(rootNode, new TimeTypeManger(con).getTypeList());
    }
}
