/*
 * Fills three lookup lists for a log view: users, modules and actions. Users and modules each
 * start with an "any" entry ahead of the database rows. Modules also get four fixed names before
 * those read from the module table. Each action is written as an item with its id, a "module +
 * action" title, and the separate module, description and action fields.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;

public class ActionLogViewer
    extends ActionBase
{
    @Override
    public void doAction()
    throws SQLException, BGException
    {
        // Элемент - список пользователей
        Element users = createElement(rootNode, "users");
        // "-2" is the id of the any-user choice; real user ids from the user table follow it.
        addListItem(users, "-2", "Любой");

        // выбираем всех пользователей из базы
        String query = "SELECT id, concat( login, ' [ ', name, ' ]' ) FROM user ORDER BY login";
        PreparedStatement ps = con.prepareStatement(query);

        ResultSet rs = ps.executeQuery();

        // добавляем пользователей в XML
        while (rs.next()) {
            // The title is the login followed by the name in brackets, for example "op [ Operator
            // ]".
            addListItem(users, rs.getString(1), rs.getString(2));
        }

        rs.close();
        ps.close();

        // Элемент - список модулей
        Element modules = createElement(rootNode, "modules");
        // The any-module choice uses "-" as its id, followed by four fixed names, with id equal to
        // title.
        addListItem(modules, "-", "Любой");
        addListItem(modules, "admin", "admin");
        addListItem(modules, "tariff", "tariff");
        addListItem(modules, "service", "service");
        addListItem(modules, "contract", "contract");

        query = "SELECT DISTINCT name, title FROM module ORDER BY title";
        ps = con.prepareStatement(query);

        rs = ps.executeQuery();

        while (rs.next()) {
            // Database modules follow the fixed entries, sorted by title.
            addListItem(modules, rs.getString(1), rs.getString(2));
        }

        rs.close();
        ps.close();

        // элемент - список действий
        query = "SELECT id, description, module, action FROM user_module_action ORDER BY description";
        ps = con.prepareStatement(query);

        rs = ps.executeQuery();

        Element actions = createElement(rootNode, "actions");

        while (rs.next()) {
            Element item = createElement(actions, "item");

            item.setAttribute("id", rs.getString(1));
            // Module "contract" with action "edit" gives the title "contract + edit"; the parts
            // are also kept separately in mod and act.
            item.setAttribute("title", rs.getString(3) + " + " + rs.getString(4));

            item.setAttribute("mod", rs.getString(3));
            item.setAttribute("des", rs.getString(2));
            item.setAttribute("act", rs.getString(4));
        }

        rs.close();
        ps.close();
    }
}
