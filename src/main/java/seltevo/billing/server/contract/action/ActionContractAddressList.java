/*
 * Lists the address parameters of the current contract as list items keyed by pid with the address
 * text as title. It keeps only parameters in the contract's parameter group, or all of them when
 * the contract's pgid is 0.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;

//  список адресных параметров договора
public class ActionContractAddressList extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        Element list = createElement(rootNode, "list");

        // The contract is joined by the bound id rather than through the parameter row, so cid is
        // bound twice. If no such contract exists, both sides of the OR are NULL and no rows are
        // returned.
        String query = "SELECT " +
                                " param.pid, param.address " +
                             "FROM contract_parameter_type_2 AS param " +
                                "LEFT JOIN contract ON contract.id=? " +
                                "LEFT JOIN contract_parameter_group AS gr ON gr.gid=contract.pgid "+
                             "WHERE " +
                                "param.cid=? " +
                                "AND (gr.pid=param.pid OR contract.pgid=0)";
        PreparedStatement ps = con.prepareStatement(query);
        ps.setInt(1, cid);
        ps.setInt(2, cid);
        ResultSet rs = ps.executeQuery();
        while(rs.next())
        {
            // Item id is the parameter id; item title is the stored address string.
            addListItem(list, rs.getString(1), rs.getString(2));
        }
        rs.close();
        ps.close();
    }
}
