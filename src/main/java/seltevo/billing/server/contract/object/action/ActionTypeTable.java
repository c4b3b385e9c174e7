/*
 * Writes a "table" element with one "row" per object type from ObjectTypeManager, carrying its id,
 * hidden flag, title, name macro and comment. The "onlyVisible" request flag is passed to the type
 * query.
 */
package seltevo.billing.server.contract.object.action;

import seltevo.billing.server.contract.object.action.base.ActionBase;
import seltevo.billing.server.contract.object.bean.ObjectTypeManager;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectType;

/**
 * Получение списка типов объектов.
 */
public class ActionTypeTable
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException, BGException
    {
        Element table = createElement(rootNode, "table");

        Element data = createElement(table, "data");

        // Defaults to false when the request does not send it.
        boolean onlyVisible = getBooleanParameter("onlyVisible", false);

        ObjectTypeManager typeManager = new ObjectTypeManager(con);
        for (ObjectType type : typeManager.getTypeList(onlyVisible)) {
            Element row = createElement(data, "row");
            row.setAttribute("id", String.valueOf(type.getId()));
            // Booleans are written as the strings "true" or "false".
            row.setAttribute("hidden", String.valueOf(type.isHidden()));
            row.setAttribute("title", type.getTitle());
            row.setAttribute("macros", type.getNameMakros());
            row.setAttribute("comment", type.getComment());
        }
    }
}
