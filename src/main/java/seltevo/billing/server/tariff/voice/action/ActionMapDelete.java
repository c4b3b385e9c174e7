/*
 * Deletes one zone map by id for module mid. Both values must be positive, so a missing id
 * (default 0) is rejected before any manager is created.
 */
package seltevo.billing.server.tariff.voice.action;

import seltevo.billing.server.tariff.voice.action.base.ActionBase;
import seltevo.billing.server.tariff.voice.bean.ZoneMapManager;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

public class ActionMapDelete extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException {
        int id = getIntParameter("id", 0);
        if (mid <= 0 || id <= 0){
            throw new BGIllegalArgumentException();
        }
        ZoneMapManager man = new ZoneMapManager(con, mid);
        man.deleteMap(id);
    }
}
