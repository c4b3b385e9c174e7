/*
 * Returns one time type as a type element under rootNode, with its title and data as attributes.
 */
package seltevo.billing.server.tariff.action;

import seltevo.billing.server.tariff.action.base.ActionBase;
import seltevo.billing.server.tariff.bean.TimeType;
import seltevo.billing.server.tariff.bean.TimeTypeManger;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

/**
 * Описание условия.
 */
public class ActionTimeTypeGet extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        int id = getIntParameter("id", -1);

        // A missing id defaults to -1 and is rejected along with 0.
        if (id <= 0)
        {
            throw new BGIllegalArgumentException();
        }

        // The element is created before the lookup, so an unknown id yields an empty type element
        // rather than an error.
        Element typeEl = createElement(rootNode, "type");

        TimeType type = new TimeTypeManger(con).getType(id);

        if (type != null)
        {
            typeEl.setAttribute("title", type.getTitle());
            typeEl.setAttribute("data", type.getData());
        }
    }
}
