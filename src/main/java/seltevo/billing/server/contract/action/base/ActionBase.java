/*
 * Shared helpers for contract-side actions built on the server action base. One helper changes the
 * current contract's password through the contract DAO and raises an event. The other renders the
 * services, grouped by module, as XML under the response root. Both depend on the connection, user
 * id, contract id and root node that the inherited base supplies, so they can run only after those
 * are set for the request.
 */
package seltevo.billing.server.contract.action.base;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractPasswordChangedEvent;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;

public abstract class ActionBase extends seltevo.billing.server.ActionBase
{
    /**
     * Hands the check and the update to ContractDao for the current contract cid. The
     * password-changed event is queued to fire only after the transaction commits, and only when
     * the DAO reports success. The status attribute is set to ok either way, so callers must read
     * the returned flag to tell the outcomes apart.
     */
    protected boolean updatePassword(String pswd1, String pswd2, boolean isPswdAuto) throws BGException
    {
        try (ContractDao contractDao = new ContractDao(con, userId))
        {
            boolean result = contractDao.updatePassword(cid, pswd1, pswd2, isPswdAuto);
            if (result)
                context.publishAfterCommit(new ContractPasswordChangedEvent(userId, cid, pswd1));
            rootNode.setAttribute("status", "ok");
            return result;
        }
    }

    /**
     * Builds a tree element whose module children each hold their service elements. The module
     * filter applies only when moduleId is positive. A positive onlyUsing keeps only services
     * flagged isusing=1, with or without a module filter.
     */
    protected void treeServices(int moduleId, int onlyUsing) throws SQLException
    {
        Element tree = createElement(rootNode, "tree");

        Map<Integer, Element> moduleElementMap = new HashMap<Integer, Element>();

        // The LEFT JOIN keeps services whose module row is missing; for those rows the module
        // title comes back null.
        String query = "SELECT `service`.`id`, `service`.`title`, `service`.`mid`" +
                ", `module`.`title` FROM `service`" +
                " LEFT JOIN `module` on `module`.`id`=`service`.`mid`";

        // For example, moduleId 5 with onlyUsing 1 gives "WHERE mid=5 AND isusing=1", and moduleId
        // 0 with onlyUsing 1 gives "WHERE isusing=1". moduleId is an int, so concatenating it
        // cannot break the SQL text.
        if (moduleId > 0)
        {
            query += " WHERE `service`.`mid`=" + moduleId;
            if (onlyUsing > 0)
                query += " AND `service`.`isusing`=1 ";
        }
        else if (onlyUsing > 0)
            query += " WHERE `service`.`isusing`=1 ";

        // Sorting by module title sets the order of the module elements. The grouping itself comes
        // from the map keyed by mid, not from the row order.
        query += " ORDER BY `module`.`title`, `service`.`title`";

        PreparedStatement ps = con.prepareStatement(query);
        ResultSet rs = ps.executeQuery();
        while (rs.next())
        {
            int id = rs.getInt(1);
            String titleService = rs.getString(2);
            int mid = rs.getInt(3);
            String titleModule = rs.getString(4);

            // A null title means the join found no module, so a readable placeholder that carries
            // the mid is shown instead.
            if (titleModule == null)
                titleModule = "Неизвестный модуль (mid=" + mid + ")";

            // The map lookup ensures there is one module element per mid, created when that mid
            // first appears.
            Element moduleElement = moduleElementMap.get(mid);

            if (moduleElement == null)
            {
                moduleElement = createElement(tree, "module");
                moduleElement.setAttribute("id", String.valueOf(mid));
                moduleElement.setAttribute("title", titleModule);

                moduleElementMap.put(mid, moduleElement);
            }

            Element serviceElement = createElement(moduleElement, "service");
            serviceElement.setAttribute("id", String.valueOf(id));
            serviceElement.setAttribute("title", titleService);
            serviceElement.setAttribute("mid", String.valueOf(mid));
        }

        rs.close();
        ps.close();
    }
}
