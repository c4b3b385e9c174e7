/*
 * Builds an XML "objects" list for the request's contract. One query fetches each object's id and
 * title by contract id, and for every object row a second prepared query adds that object's
 * address parameter values as nested "address" items keyed by parameter id.
 */
package seltevo.billing.server.contract.object.action;

import seltevo.billing.server.contract.object.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Получение списка объектов договора с их адресами.
 * 
 */
public class ActionAddressParamValueList
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException, BGException
    {
        Element list = createElement(rootNode, "objects");

        PreparedStatement ps = con.prepareStatement("SELECT id, title FROM object WHERE cid=?");
        // Prepared once outside the loop and re-bound with each object id, so an object with no
        // address rows gets no nested items.
        PreparedStatement addrPS = con.prepareStatement("SELECT param_id, address FROM object_param_value_address WHERE object_id=?");
        ps.setInt(1, cid);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            int id = rs.getInt(1);
            Element object = addListItem(list, "object", String.valueOf(id), rs.getString(2));
            addrPS.setInt(1, id);
            ResultSet rs2 = addrPS.executeQuery();
            while (rs2.next()) {
                addListItem(object, "address", rs2.getString(1), rs2.getString(2));
            }
        }
        ps.close();
        addrPS.close();
    }
}
