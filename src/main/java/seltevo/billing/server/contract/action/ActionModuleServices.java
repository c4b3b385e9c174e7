/*
 * Answers for one module, given by mid. When treeMode is set, it delegates to the inherited
 * treeServices with the onlyUsing value. Otherwise it appends a flat, title-sorted list of that
 * module's services to rootNode.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Возвращает список услуг указанного модуля или дерево услуг.
 */
public class ActionModuleServices extends ActionBase
{
    @Override
    public void doAction() throws java.sql.SQLException, ru.seltevo.bgbilling.common.BGException
    {
        // An absent mid is passed on as -1 without any check.
        int mid = getIntParameter("mid", -1);
        boolean treeMode = getBooleanParameter("treeMode", false);

        if (treeMode)
        {
            int onlyUsing = getIntParameter("onlyUsing", 0);
            treeServices(mid, onlyUsing);
        }
        else
        {
            // The list is built as a detached element and only attached here.
            rootNode.appendChild(getListServicesFromModule(mid));
        }
    }

    /**
     * Adds one id/title item per service whose mid matches, sorted by title. The services element
     * is still returned, with no items, when nothing matches.
     */
    protected Element getListServicesFromModule(int mid) throws SQLException
    {
        Element services = createElement(null, "services");

        String query = "SELECT id, title FROM service WHERE mid=? ORDER BY title";
        PreparedStatement ps = con.prepareStatement(query);
        ps.setInt(1, mid);
        ResultSet rs = ps.executeQuery();
        while (rs.next())
        {
            addListItem(services, rs.getString(1), rs.getString(2));
        }
        rs.close();
        ps.close();
        return services;
    }
}
