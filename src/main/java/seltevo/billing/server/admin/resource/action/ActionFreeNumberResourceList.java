/*
 * Lists the free phone numbers of a category on a date as items of one "list" element. The
 * from_number and to_number bounds go to the number resource manager unchanged and may be absent.
 * Each number is passed to addListItem as both of its values.
 */
package seltevo.billing.server.admin.resource.action;

import seltevo.billing.server.admin.resource.action.base.ActionBase;
import seltevo.billing.server.admin.resource.bean.NumberResource;
import seltevo.billing.server.admin.resource.bean.NumberResourceManager;

import java.sql.SQLException;
import java.util.Calendar;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.common.TimeUtils;

/**
 * Список свободных телефонных номеров
 */
public class ActionFreeNumberResourceList extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        Calendar date = TimeUtils.convertDateToCalendar(getDateParameter("date"));
        String fromNumber = getParameter("from_number");
        String toNumber = getParameter("to_number");
        int categoryId = getIntParameter("category_id", 0);
        // mid must be positive, the date present and the category id non-negative; an absent
        // category_id becomes 0.
        if(mid <= 0 || date == null || categoryId < 0)
            throw new BGIllegalArgumentException();

        Element list = createElement(rootNode, "list");
        for(NumberResource res : new NumberResourceManager(con, mid)
            .getFreeNumberList(categoryId, date, fromNumber, toNumber, false))
        {
            addListItem(list, res.getNumber(), res.getNumber());
        }
    }
}
