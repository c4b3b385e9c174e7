/*
 * Adds phone numbers, parsed from the numbers parameter, to a category starting on a date. It
 * first checks every number against a map of existing resources keyed by number and inserts
 * nothing if any of them conflicts. Otherwise it builds a NumberResource for each number, with
 * only the category, start date and number set, and hands it to updateResource.
 */
package seltevo.billing.server.admin.resource.action;

import seltevo.billing.server.admin.resource.action.base.ActionBase;
import seltevo.billing.server.admin.resource.bean.NumberResource;
import seltevo.billing.server.admin.resource.bean.NumberResourceManager;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * Добавление номеров
 *
 */
public class ActionNumberResourceAdd extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        int categoryId = getIntParameter("category_id", 0);
        String numbers = getParameter("numbers");
        Calendar date = TimeUtils.convertDateToCalendar(getDateParameter("date"));
        // mid must be positive, the category non-negative, numbers non-blank and the date present.
        if(mid <= 0 || categoryId < 0 || Utils.isBlankString(numbers) || date == null)
            throw new BGIllegalArgumentException();

        // A null result from parseNumberResources ends the action quietly with nothing added.
        List<String> numberList = parseNumberResources(numbers);
        if(numberList != null)
        {
            NumberResourceManager resourceManager = new NumberResourceManager(con, mid);
            // The map may hold several periods per number, so each one is checked below.
            Map<String, List<NumberResource>> resourceMap = resourceManager.getNumberResourceMap();

            for(String number : numberList)
            {
                List<NumberResource> existResource = resourceMap.get(number);
                if(existResource != null)
                {
                    // Example: for an existing period of a number from the 1st to the 10th, a new
                    // date on the 5th conflicts; so does any period starting on the 20th, while a
                    // period that ended on the 3rd does not.
                    for(NumberResource res : existResource)
                    {
                        // A conflict arises when the new start date falls inside an existing
                        // period of the same number, or an existing period starts later.
                        if(TimeUtils.dateInRange(date,
                            TimeUtils.convertDateToCalendar(res.getDateFrom()),
                            TimeUtils.convertDateToCalendar(res.getDateTo()))
                            || (res.getDateFrom() != null && res.getDateFrom().after(date.getTime())))
                        {
                            throw new BGMessageException("Номер " + number + " уже существует на указанную дату");
                        }
                    }
                }
            }

            // This loop runs only after every number has passed the checks, so a conflict on the
            // last number prevents all inserts.
            for(String number : numberList)
            {
                NumberResource resource = new NumberResource();
                resource.setCategoryId(categoryId);
                resource.setDateFrom(TimeUtils.convertCalendarToDate(date));
                resource.setNumber(number);
                // No id or end date is set on the new resource; the manager receives only the
                // category, start date and number.
                resourceManager.updateResource(resource);
            }
        }
    }
}
