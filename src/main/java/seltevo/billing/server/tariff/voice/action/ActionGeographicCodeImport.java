/*
 * Imports geographic code text from the "data" parameter into module mid. The add and update
 * request flags and the compact module setting are passed through to the manager's importFromFile,
 * which does the parsing and storing.
 */
package seltevo.billing.server.tariff.voice.action;

import seltevo.billing.server.tariff.voice.action.base.ActionBase;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.base.phone.server.bean.GeographicCodeManager;

public class ActionGeographicCodeImport extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException {

        String data = getParameter("data");
        // Each flag is true only when its parameter equals exactly 1. A missing parameter (default
        // 0) or any other number leaves it false.
        boolean addNew = getIntParameter("add", 0) == 1;
        boolean updateExist = getIntParameter("update", 0) == 1;

        if (mid <= 0 || (data == null || data.trim().length() < 0)) {
            throw new BGIllegalArgumentException();
        }

        // When the prefix parameter is absent, the empty string is passed on.
        String prefix = getParameter("prefix", "");

        // Compact mode comes from the module setting geocode.import.compact: any value above zero
        // turns it on, and the default 0 leaves it off.
        boolean compact = moduleSetup.getInt("geocode.import.compact", 0) > 0;

        GeographicCodeManager man = new GeographicCodeManager(con, mid);
        man.importFromFile(data, prefix, addNew, updateExist, compact);
    }
}
