/*
 * Sets the closing date of a period type from the "date" parameter through the shared
 * ClosedDateChecker; typeId defaults to 1 when absent.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.server.util.ClosedDateChecker;
import ru.seltevo.common.TimeUtils;

/**
 * Установка даты закрытия периода
 *
 */
public class ActionSetClosedDate extends ActionBase {

    @Override
    public void doAction() throws SQLException,BGException {
        String date = getParameter("date");
        int typeId = getIntParameter("typeId", 1);

        // Only a missing date is rejected here. The string's format is left to
        // TimeUtils.convertStringToDate.
        if(date == null){
            throw new BGIllegalArgumentException();
        }

        ClosedDateChecker.getInstance().setClosePeriodDate(typeId, TimeUtils.convertStringToDate(date));
    }

}
