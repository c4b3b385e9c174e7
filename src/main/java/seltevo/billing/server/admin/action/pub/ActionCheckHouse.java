/*
 * Builds the XML for findhouse.xsl: a street_list of every street that has at least one house.
 * When both the street and house parameters are positive, it also adds a house element echoing
 * them. Its connect attribute is "ok" if address_house holds a matching house on that street, and
 * "no" otherwise.
 */
package seltevo.billing.server.admin.action.pub;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Определение и проверка наличия указанного дома в базе адресов
 */
public class ActionCheckHouse
    extends ActionBase
{
    public void doAction() throws SQLException, BGException
    {
        // The -1 defaults keep the house check below from running unless both values are positive.
        int street = getIntParameter("street", -1);
        int house = getIntParameter("house", -1);
        String frac = getParameter("frac");

        StringBuffer query;
        PreparedStatement ps;

        rootNode.setAttribute("xslt", "findhouse.xsl");

        // получение списка улиц
        Element streetList = createElement(rootNode, "street_list");

        String sql = "SELECT DISTINCT t1.id, t1.title FROM address_street AS t1 INNER JOIN address_house AS t2 ON t1.id=t2.streetid ORDER BY t1.title";
        ps = con.prepareStatement(sql);
        ResultSet rs = ps.executeQuery();

        Element item;
        while (rs.next())
        {
            item = createElement(streetList, "item");
            item.setAttribute("id", rs.getString(1));
            item.setAttribute("title", rs.getString(2));
        }
        rs.close();
        ps.close();

        // получение списка домов
        Element houses = createElement(rootNode, "houses");
        if (street > 0 && house > 0)
        {
            Element houseEl = createElement(rootNode, "house");

            // проверка принадлежности дома к улице
            if (frac == null || frac.length() == 0)
                frac = "";

            // House and street are ints and go straight into the SQL, while frac is bound as a
            // parameter. For street 12, house 5 and no frac, the filter reads t1.house=5 AND
            // frac='' AND t1.streetid=12.
            query = new StringBuffer("SELECT * FROM address_house AS t1 ")
                    .append(" INNER JOIN address_street AS t2 ON t1.streetid=t2.id")
                    .append(" WHERE t1.house=").append(house)
                            .append(" AND frac=?")
                            .append(" AND t1.streetid=").append(street);

            ps = con.prepareStatement(query.toString());
            ps.setString(1, frac);

            rs = ps.executeQuery();
            houseEl.setAttribute("street", String.valueOf(street));
            houseEl.setAttribute("house", String.valueOf(house));
            houseEl.setAttribute("frac", frac);
            if (rs.next())
                houseEl.setAttribute("connect", "ok");
            else
                houseEl.setAttribute("connect", "no");
            rs.close();
            ps.close();
        }
    }
}
