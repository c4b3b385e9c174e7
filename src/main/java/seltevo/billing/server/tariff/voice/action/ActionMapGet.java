/*
 * Looks up one zone map by id and returns it as a "map" element with title and id attributes under
 * the response root.
 */
package seltevo.billing.server.tariff.voice.action;

import seltevo.billing.server.tariff.voice.action.base.ActionBase;
import seltevo.billing.server.tariff.voice.bean.ZoneMap;
import seltevo.billing.server.tariff.voice.bean.ZoneMapManager;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

public class ActionMapGet extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException {
        int id = getIntParameter("id", 0);

        if (mid <= 0 || id<=0) {
            throw new BGIllegalArgumentException();
        }

        ZoneMapManager man = new ZoneMapManager(con, mid);
        ZoneMap map = man.getZoneMap(id);
        
        // When the manager returns null for the id, no element is added, and the caller gets an
        // empty response instead of an error.
        if(map!=null){
            Element zoneMap = createElement(rootNode, "map");
            zoneMap.setAttribute("title", map.getTitle());
            zoneMap.setAttribute("id", String.valueOf(map.getId()));
        }
    }
}
