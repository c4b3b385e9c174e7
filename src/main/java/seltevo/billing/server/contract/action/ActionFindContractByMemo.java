/*
 * Finds contracts whose comment records contain the search string in either their text or their
 * subject, and lists each contract once as an item with its id, title and comment. The allRecord
 * attribute holds the number of items written, with no paging.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.w3c.dom.Element;

public class ActionFindContractByMemo extends ActionBase {

    @Override
    public void doAction() throws Exception {
        String searchString = getParameter("searchString");
        Element contracts = this.createElement(this.rootNode, "contracts");

        // DISTINCT keeps a contract that has several matching comment records to a single row.
        String query = "SELECT DISTINCT contract.id, contract.title, contract.comment" +
                " FROM contract JOIN contract_comment on contract.id=contract_comment.cid" +
                " WHERE contract_comment.comment LIKE ?" +
                " OR contract_comment.subject LIKE ? ";

        try (PreparedStatement ps = con.prepareStatement(query)) {
            // Wrapping in % makes LIKE match the string anywhere in the text or subject; the same
            // pattern is bound to both placeholders.
            searchString = "%" + searchString + "%";
            ps.setString(1, searchString);
            ps.setString(2, searchString);

            int records = 0;
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Element itemElement = createElement(contracts, "item");
                    itemElement.setAttribute("id",rs.getString(1));
                    itemElement.setAttribute("title", rs.getString(2));
                    itemElement.setAttribute("comment", rs.getString("comment"));
                    records++;
                }
            }
            contracts.setAttribute("allRecord", String.valueOf(records));
        }
    }
}
