/*
 * Adds to rootNode one module element per installed module, holding that module's type 2 actions
 * as item children, then a fixed kernel module holding the type 1 actions. Each item carries the
 * action id and description. It gets selected="1" when its id is in the given list, so a form can
 * show which actions are already granted.
 */
package seltevo.billing.server.admin.action.base;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.w3c.dom.Element;

public abstract class ActionBase extends seltevo.billing.server.ActionBase
{
    // добавление к узлу списка возможностей модулей
    protected void getModulesActions(List<String> selectedActions) throws SQLException
    {
        // получение действий модулей
        String query = "SELECT t1.title, t1.name, t2.id, t2.description FROM installed_modules AS t1, user_module_action AS t2"
                + " WHERE t1.name=t2.module AND t2.type=2 ORDER BY t1.name";
        PreparedStatement ps = con.prepareStatement(query);
        ResultSet rs = ps.executeQuery();

        Element module = null;
        Element item;

        // Rows come sorted by module name, so all actions of a module are adjacent. A new module
        // element is opened only when the title differs from the previous row's.
        String lastModule = "";
        while (rs.next())
        {
            if (!lastModule.equals(rs.getString(1))) {
                lastModule = rs.getString(1);
                module = createElement(rootNode, "module");
                module.setAttribute("title", rs.getString(1));
                module.setAttribute("name", rs.getString(2));
            }

            item = createElement(module, "item");
            String actionID = rs.getString(3);
            item.setAttribute("id", actionID);
            item.setAttribute("title", rs.getString(4));
            if (selectedActions.contains(actionID))
                item.setAttribute("selected", "1");
        }

        rs.close();
        ps.close();


        // получение действий ядра
        query = "SELECT id, description FROM user_module_action WHERE type=1";
        ps = con.prepareStatement(query);
        rs = ps.executeQuery();

        // The kernel element is added even when the query returns no rows.
        module = createElement(rootNode, "module");
        module.setAttribute("name", "kernel");
        module.setAttribute("title", "Основной модуль");

        while (rs.next())
        {
            item = createElement(module, "item");
            String actionID = rs.getString(1);
            item.setAttribute("id", actionID);
            item.setAttribute("title", rs.getString(2));

            if (selectedActions.contains(actionID))
                item.setAttribute("selected", "1");
        }

        rs.close();
        ps.close();
    }
}
