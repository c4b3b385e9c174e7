/*
 * Saves a zone map from the id and title request parameters. The title must be non-empty, then a
 * ZoneMap bean holding both values goes to the manager's updateMap.
 */
package seltevo.billing.server.tariff.voice.action;

import seltevo.billing.server.tariff.voice.action.base.ActionBase;
import seltevo.billing.server.tariff.voice.bean.ZoneMap;
import seltevo.billing.server.tariff.voice.bean.ZoneMapManager;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.common.Utils;

public class ActionMapUpdate extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException {
        if (mid <= 0) {
            throw new BGIllegalArgumentException();
        }

        String title = getParameter("title");

        if(Utils.isEmptyString(title)){
            throw new BGMessageException("Введите название!");
        }

        ZoneMapManager man = new ZoneMapManager(con, mid);

        ZoneMap map = new ZoneMap();
        // Unlike in delete and get, the id is not checked here, so the default 0 for a missing
        // parameter reaches updateMap as it is.
        map.setId(getIntParameter("id", 0));
        map.setTitle(title);

        man.updateMap(map);
    }
}
