/*
 * Exports the items of one zone map. The manager writes the result straight into the response root
 * node, so this action only checks mid and map_id.
 */
package seltevo.billing.server.tariff.voice.action;

import seltevo.billing.server.tariff.voice.action.base.ActionBase;
import seltevo.billing.server.tariff.voice.bean.ZoneMapItemManager;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

public class ActionZoneMapItemExport extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException {

        int mapId = getIntParameter("map_id", 0);

        if (mid <= 0 || mapId <= 0) {
            throw new BGIllegalArgumentException();
        }

        ZoneMapItemManager man = new ZoneMapItemManager(con, mid);

        man.exportToFile(mapId, rootNode);
    }
}
