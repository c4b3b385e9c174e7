/*
 * Applies zone and level changes to a list of codes in one zone map. Zone, start level and end
 * level are each optional and applied in separate passes over the codes, all reusing one
 * ZoneMapItem bean. When a positive zone is set, its id and title are returned in a "zone"
 * element.
 */
package seltevo.billing.server.tariff.voice.action;

import seltevo.billing.server.tariff.voice.action.base.ActionBase;
import seltevo.billing.server.tariff.voice.bean.Zone;
import seltevo.billing.server.tariff.voice.bean.ZoneManager;
import seltevo.billing.server.tariff.voice.bean.ZoneMapItem;
import seltevo.billing.server.tariff.voice.bean.ZoneMapItemManager;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.common.Utils;

public class ActionZoneMapItemUpdate extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException {
        String _codes = getParameter("codes");
        int mapId = getIntParameter("map_id", 0);

        if (mid <= 0 || mapId <= 0) {
            throw new BGIllegalArgumentException();
        }

        // An empty codes list ends the action with no changes and no "zone" element. This check
        // comes after the id check, so a bad mid or map_id still fails.
        if(Utils.isEmptyString(_codes)){
            return;
        }

        // The -1 defaults mean "not sent": each of the three passes below runs only when its value
        // is zero or more.
        int zoneId = getIntParameter("zone_id", -1);
        int levelStart = getIntParameter("level_start", -1);
        int levelEnd = getIntParameter("level_end", -1);

        // Splits on commas, absorbing whitespace around them. For example, "495, 812 ,7" gives
        // "495", "812" and "7".
        String[] codes = _codes.split("\\s*,\\s*");

        ZoneMapItemManager man = new ZoneMapItemManager(con, mid);

        Element zoneEl = createElement(rootNode, "zone");

        // The bean is shared by all passes, and only the code changes per iteration. A zone id or
        // start level set earlier stays set on the bean in later passes.
        ZoneMapItem item = new ZoneMapItem();
        item.setMapId(mapId);
        // Zone id 0 is written to the items like any other zone, but the lookup below is skipped
        // for it.
        if (zoneId >= 0) {
            item.setZoneId(zoneId);
            for (String code : codes) {
                item.setGCode(code);
                man.updateItem(item);
            }

            if (zoneId > 0) {
                Zone zone = new ZoneManager(con, mid).getZone(zoneId);
                zoneEl.setAttribute("id", String.valueOf(zone.getId()));
                zoneEl.setAttribute("title", zone.getTitle());
            }
        }

        if(levelStart>=0){
            item.setLevelStart(levelStart);
            for (String code : codes) {
                item.setGCode(code);
                // The boolean picks which level is written: true for the start level here, false
                // for the end level in the next pass.
                man.updateItemLevel(item, true);
            }
        }

        if(levelEnd>=0){
            item.setLevelEnd(levelEnd);
            for (String code : codes) {
                item.setGCode(code);
                man.updateItemLevel(item, false);
            }
        }
    }
}
