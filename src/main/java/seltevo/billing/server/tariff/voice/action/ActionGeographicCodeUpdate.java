/*
 * Saves one geographic code for module mid from request parameters. It checks the code and
 * direction, fills a new GeographicCode bean with code, direction and levels, and hands it to the
 * manager's updateCode.
 */
package seltevo.billing.server.tariff.voice.action;

import seltevo.billing.server.tariff.voice.action.base.ActionBase;
import seltevo.billing.server.tariff.voice.bean.GeographicCode;
import seltevo.billing.server.tariff.voice.bean.GeographicCodeManager;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.common.Utils;

public class ActionGeographicCodeUpdate extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException {
        if (mid <= 0) {
            throw new BGIllegalArgumentException();
        }

        String code = getParameter("code");

        // Missing user input raises a message exception with user-facing text, unlike the plain
        // illegal-argument failure for a bad mid.
        if (Utils.isEmptyString(code)) {
            throw new BGMessageException("Введите код");
        }

        // The -1 default means an absent destId fails the check below, the same as 0 or a negative
        // value.
        int dest = getIntParameter("destId", -1);

        if (dest <= 0) {
            throw new BGMessageException("Выберите направление");
        }

        GeographicCode c = new GeographicCode();
        c.setDestId(dest);
        c.setCode(code);
        // Start and end levels default to 0 when they are not sent.
        c.setStartLevel(getIntParameter("start_level",0));
        c.setEndLevel(getIntParameter("end_level",0));

        new GeographicCodeManager(con, mid).updateCode(c);
    }
}
