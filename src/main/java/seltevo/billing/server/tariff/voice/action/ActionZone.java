/*
 * Lists the zones of module mid as "zone" items under a "zones" element, each item holding the
 * zone id and title.
 */
package seltevo.billing.server.tariff.voice.action;

import seltevo.billing.server.tariff.voice.action.base.ActionBase;
import seltevo.billing.server.tariff.voice.bean.Zone;
import seltevo.billing.server.tariff.voice.bean.ZoneManager;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

public class ActionZone extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException {
        if (mid <= 0) {
            throw new BGIllegalArgumentException();
        }

        Element zones = createElement(rootNode, "zones");

        // A fixed item with id 0 comes before the stored zones. It stands for "no zone", and
        // ActionZoneMapItemUpdate likewise accepts zone_id 0 without looking up a zone.
        addListItem(zones, "zone", "0", "Без зоны");

        for (Zone zone : new ZoneManager(con, mid).getZoneList()) {
            addListItem(zones, "zone", String.valueOf(zone.getId()), zone.getTitle());
        }
    }
}
