/*
 * Imports zone map items for map_id from the text in "data". A non-positive mid, empty data or a
 * missing map_id is rejected before the manager is created, and the manager does all parsing and
 * storing.
 */
package seltevo.billing.server.tariff.voice.action;

import seltevo.billing.server.tariff.voice.action.base.ActionBase;
import seltevo.billing.server.tariff.voice.bean.ZoneMapItemManager;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.common.Utils;

public class ActionZoneMapItemImport extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException {
        String data = getParameter("data");
        int mapId = getIntParameter("map_id", 0);

        if (mid <= 0 || Utils.isEmptyString(data) || mapId <= 0) {
            throw new BGIllegalArgumentException();
        }

        ZoneMapItemManager man = new ZoneMapItemManager(con, mid);

        man.importFromFile(mapId, data);
    }
}
