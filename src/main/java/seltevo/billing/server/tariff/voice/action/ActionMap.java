/*
 * Lists every zone map of module mid as a table. A "table" element under the root holds a "data"
 * element, which has one "row" per map carrying its id and title.
 */
package seltevo.billing.server.tariff.voice.action;

import seltevo.billing.server.tariff.voice.action.base.ActionBase;
import seltevo.billing.server.tariff.voice.bean.ZoneMap;
import seltevo.billing.server.tariff.voice.bean.ZoneMapManager;

import java.sql.SQLException;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

public class ActionMap extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException {
        if (mid <= 0) {
            throw new BGIllegalArgumentException();
        }

        ZoneMapManager man = new ZoneMapManager(con, mid);
        List<ZoneMap> mapList = man.getZoneMapList();

        Element table = createElement(rootNode, "table");

        Element data = createElement(table,"data");

        // With no maps the loop adds nothing, and the response still holds the table and an empty
        // data element.
        for (ZoneMap map : mapList) {
            Element row = createElement(data,"row");
            row.setAttribute("id", String.valueOf(map.getId()));
            row.setAttribute("title", map.getTitle());
        }
    }
}
