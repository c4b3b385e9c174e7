/*
 * Deletes geographic codes of module mid: either the one code named by the "code" parameter, or
 * every code when "deleteAll" is true. Each deletion runs on both the code manager and the zone
 * map item manager, over the same connection and module, so map items follow the codes they refer
 * to.
 */
package seltevo.billing.server.tariff.voice.action;

import seltevo.billing.server.tariff.voice.action.base.ActionBase;
import seltevo.billing.server.tariff.voice.bean.GeographicCodeManager;
import seltevo.billing.server.tariff.voice.bean.ZoneMapItemManager;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.common.Utils;

public class ActionGeographicCodeDelete  extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException {
        String code = getParameter("code");
        boolean isDeleteAll = getBooleanParameter("deleteAll", false);

        // A missing code is allowed only when deleteAll is set. For example, an empty code with
        // deleteAll false fails here, while an empty code with deleteAll true goes on.
        if (mid <= 0 || (Utils.isEmptyString(code) && !isDeleteAll)) {
            throw new BGIllegalArgumentException();
        }

        GeographicCodeManager man = new GeographicCodeManager(con, mid);
        ZoneMapItemManager mapItemManager = new ZoneMapItemManager(con, mid);
        if (!isDeleteAll) {
            man.deleteCode(code);
            mapItemManager.deleteCode(code);
        } else {
            man.deleteAllCodes();
            mapItemManager.deleteAllCodes();
        }
    }
}
